/*
 * Returns the statistic row of one supplier in the given form, creating, filling and saving a new
 * row when none exists. Because the new row is saved before it is returned, a later call for the
 * same supplier finds that row and does not make a second one.
 */
package kd.scm.bid.business.basedata.serviceImpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.bid.business.basedata.ISupplierStatisticService;

/**
 * 供应商统计服务实现
 */
public class SupplierStatisticServiceImpl implements ISupplierStatisticService {

    @Override
    public DynamicObject getSupplierStatistic(Long supplierId, String entityName) {
        // Only id and supplier are selected, and the single filter matches on the supplier id.
        DynamicObject supplierStatistic = BusinessDataServiceHelper.loadSingle(entityName, "id,supplier",
                new QFilter[] { new QFilter("supplier", "=", supplierId) });
        if (supplierStatistic == null) {
            // The new row takes the form's metadata from the cache by the same entityName that the
            // lookup used.
            supplierStatistic = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
            supplierStatistic.set("supplier", BusinessDataServiceHelper.loadSingle(supplierId, "bd_supplier"));
            // The save is what makes the row findable; the tests expect one statistic per supplier
            // after two registrations.
            SaveServiceHelper.save(new DynamicObject[] { supplierStatistic });
        }
        return supplierStatistic;
    }
}
