// Stand-in of the host platform (kd.bos API), not the platform: a message for the message center.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

/**
 * Holder of a message's fields, each with a getter and setter; nothing is checked or defaulted, so
 * unset fields stay null.
 */
public class MessageInfo {

    private String title;
    private String content;
    private String entityNumber;
    private Long bizDataId;
    private String operation;
    private String tag;
    private String notifyType;
    private List<Long> userIds;
    private String contentUrl;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public Long getBizDataId() { return bizDataId; }
    public void setBizDataId(Long bizDataId) { this.bizDataId = bizDataId; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getNotifyType() { return notifyType; }
    public void setNotifyType(String notifyType) { this.notifyType = notifyType; }
    public List<Long> getUserIds() { return userIds; }
    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
    public String getContentUrl() { return contentUrl; }
    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }
}
