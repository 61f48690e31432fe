package kd.scm.bid.business.basedata;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 供应商统计服务
 */
public interface ISupplierStatisticService {

    /**
     * 取供应商的统计行, 没有则新建并保存
     *
     * @param supplierId 供应商id
     * @param entityName 统计表单标识
     * @return 统计行
     */
    DynamicObject getSupplierStatistic(Long supplierId, String entityName);
}
