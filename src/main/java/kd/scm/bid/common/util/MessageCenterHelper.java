/*
 * Builds one message-center message from a parameter map plus the given recipients and notify
 * type, then sends it. When a link is asked for, the link is a query string made from the map
 * entries whose keys the map itself lists under urlParams.
 */
package kd.scm.bid.common.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 消息中心
 */
public class MessageCenterHelper {

    /**
     * 给操作人发消息
     *
     * @param msgParam       消息参数: title, content, msgentity, id, operation, tplScene, urlParams
     * @param withUrl        是否带链接, 链接由 urlParams 所列的参数组成
     * @param receiveUserIds 接收人
     * @param notifyType     通知方式
     */
    @SuppressWarnings("unchecked")
    public static void sendMessagesToOpetator(Map<String, Object> msgParam, boolean withUrl, List<Long> receiveUserIds, String notifyType) {
        MessageInfo message = new MessageInfo();
        message.setTitle((String) msgParam.get("title"));
        message.setContent((String) msgParam.get("content"));
        message.setEntityNumber((String) msgParam.get("msgentity"));
        // The cast needs a Long under "id"; an Integer or String there throws ClassCastException.
        message.setBizDataId((Long) msgParam.get("id"));
        message.setOperation((String) msgParam.get("operation"));
        message.setTag((String) msgParam.get("tplScene"));
        message.setNotifyType(notifyType);
        message.setUserIds(receiveUserIds);
        if (withUrl) {
            // With withUrl true and no urlParams list in the map, the stream call on the next line
            // throws NullPointerException.
            List<String> urlParams = (List<String>) msgParam.get("urlParams");
            // Each listed key becomes key=value from the same map, joined by &: keys [formId,
            // pkId] with bid_supplierinvitation and 5001 give
            // formId=bid_supplierinvitation&pkId=5001, and a key absent from the map gives
            // key=null.
            message.setContentUrl(urlParams.stream().map(key -> key + "=" + msgParam.get(key)).collect(Collectors.joining("&")));
        }
        MessageCenterServiceHelper.sendMessage(message);
    }
}
