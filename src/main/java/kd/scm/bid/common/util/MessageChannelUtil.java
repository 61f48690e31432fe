/*
 * Looks up the notify type set in the message channel form for one pair of message scene and
 * business object.
 */
package kd.scm.bid.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 消息渠道设置
 */
public class MessageChannelUtil {

    /**
     * 取消息场景与业务对象设置的通知方式
     *
     * @param tplScene     消息场景
     * @param entityNumber 业务对象标识
     * @return 通知方式, 未设置则为 null
     */
    public static String getNotifyType(String tplScene, String entityNumber) {
        // Both filters must match, so a row for the same scene but another business object is not
        // used.
        DynamicObject channel = BusinessDataServiceHelper.loadSingle("bid_messagechannel", "notifytype",
                new QFilter[] { new QFilter("tplscene", "=", tplScene), new QFilter("msgentity", "=", entityNumber) });
        // With no matching row the result is null, not a default type.
        return channel == null ? null : channel.getString("notifytype");
    }
}
