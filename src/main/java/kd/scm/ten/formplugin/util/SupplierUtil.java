/*
 * Reads supplier data for the signed-in user: the supplier bound to that user, either in one
 * organization or without that limit, and the enrol sections of a project's supplier invitation.
 * Each lookup is a single loadSingle with equality filters. The invitation form name depends on
 * this class's package.
 */
package kd.scm.ten.formplugin.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.bid.common.constant.FormTypeConstants;

/**
 * 供应商工具
 */
public class SupplierUtil {

    /**
     * 取当前用户在项目组织下的供应商
     *
     * @param bidProjectId 项目id
     * @param orgPk        项目组织id
     * @return 供应商, 没有则为 null
     */
    public static DynamicObject getSupplierByOrg(Object bidProjectId, Object orgPk) {
        // The user and organization filters both apply, so a supplier of this user that belongs to
        // another organization is not returned.
        return BusinessDataServiceHelper.loadSingle("bd_supplier", "id,name,user,org", new QFilter[] {
                new QFilter("user", "=", RequestContext.get().getUserId()), new QFilter("org", "=", orgPk) });
    }

    /**
     * 取当前用户的供应商
     *
     * @return 供应商, 没有则为 null
     */
    public static DynamicObject getRESMSupplier() {
        // Only the user filter applies, so the supplier may belong to any organization.
        return BusinessDataServiceHelper.loadSingle("bd_supplier", "id,name,user,org",
                new QFilter[] { new QFilter("user", "=", RequestContext.get().getUserId()) });
    }

    /**
     * 取项目供应商邀请的报名标段
     *
     * @param bidProjectId 项目id
     * @return 报名标段集合
     */
    public static DynamicObjectCollection getSupplierInvitation(String bidProjectId) {
        // SupplierUtil lies under kd.scm.ten, not kd.scm.rebm, so this resolves to
        // bid_supplierinvitation. Long.parseLong throws NumberFormatException for an id that is
        // not a decimal number.
        DynamicObject supplierInvitation = BusinessDataServiceHelper.loadSingle(
                FormTypeConstants.getFormConstant("supplierinvitation", SupplierUtil.class),
                "bidenrollsection,bidenrollsection.entrysectionname",
                new QFilter[] { new QFilter("bidproject", "=", Long.parseLong(bidProjectId)) });
        // Each returned row is an invitation section carrying its entrysectionname.
        return supplierInvitation.getDynamicObjectCollection("bidenrollsection");
    }
}
