/*
 * Runs one registration end to end on sample data. saveData stores a three-section project and the
 * records the register operation reads; main then ticks two invitation sections, signs in the
 * supplier's user and executes the operation. It prints the stored enrol rows, the my-tender
 * record with its entries, and the newest message. object saves a form object at once, while row
 * only builds an unsaved entry row or reference; all ids are offsets from one base.
 */
package kd.scm.ten.opplugin;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 报名示例: 代平台保存数据, 登录供应商用户, 执行 "register" 操作并打印结果
 */
public class RegisterExample {

    public static void main(String[] args) {
        long base = 1000L;
        // The deadline lies one day (86400000 ms) ahead, so enrolment is still open.
        DynamicObject form = saveData(base, true, new Date(System.currentTimeMillis() + 86400000L));
        // Ticks invitation sections base+21 and base+23 (1021 and 1023 here); section 1022 stays
        // false from saveData.
        form.set("section" + (base + 21), Boolean.TRUE);
        form.set("section" + (base + 23), Boolean.TRUE);
        // User base+50 is bound to supplier base+3, so the operation runs as that supplier.
        RequestContext.get().setUserId(base + 50);
        List<String> errors = OperationServiceHelper.executeOperate("register", new TenRegistrationOperationServicePlugin(), form);
        // Any error means the registration was refused, so there is nothing stored to print.
        if (!errors.isEmpty()) {
            System.out.println("errors: " + errors);
            return;
        }
        DynamicObject invitation = BusinessDataServiceHelper.loadSingle(base + 1, "bid_supplierinvitation");
        for (DynamicObject section : invitation.getDynamicObjectCollection("bidenrollsection")) {
            for (DynamicObject row : section.getDynamicObjectCollection("supplierenrollentry")) {
                // Only rows of supplier base+3 are printed; the first section also holds an
                // earlier row of supplier base+40.
                if (row.getDynamicObject("enrollsupplier").getLong("id") == base + 3) {
                    System.out.println("enrolled in " + section.getString("entrysectionname") + ": seq " + row.get("seq")
                            + ", contact " + row.get("enrollsuppliercontact") + ", status " + row.get("enrollstatus")
                            + ", register file attachments " + row.get("registerfile"));
                }
            }
        }
        // The my-tender record is found by project id alone; the test expects one per
        // registration.
        DynamicObject myTender = BusinessDataServiceHelper.loadSingle("ten_mytender", "id",
                new QFilter[] { new QFilter("bidproject", "=", base) });
        System.out.println("my tender: " + myTender.get("name") + ", billstatus " + myTender.get("billstatus")
                + ", tenderstatus " + myTender.get("tenderstatus"));
        for (DynamicObject entry : myTender.getDynamicObjectCollection("entry")) {
            System.out.println("  entry " + entry.get("seq") + ": " + entry.get("sectionname"));
        }
        List<MessageInfo> messages = MessageCenterServiceHelper.getMessages();
        // The newest message is read, since nothing later in this run sends one.
        MessageInfo message = messages.get(messages.size() - 1);
        System.out.println("message to " + message.getUserIds() + ": " + message.getTitle() + " / " + message.getContent()
                + " (" + message.getNotifyType() + ", " + message.getContentUrl() + ")");
    }

    /**
     * 保存一个三标段项目及其供应商邀请、招标公告、供应商(用户 base+50)、报名文件(两个附件)和消息渠道,
     * id 均由 base 起; 一标段已有另一供应商报名
     *
     * @return 报名表单, 多标段时每个邀请标段一个未勾选的 "section" + 行id
     */
    static DynamicObject saveData(long base, boolean multiSection, Date enrollDeadline) {
        // The organization is an unsaved reference with id base+5, the same org stored on the
        // supplier below.
        DynamicObject org = row("id", base + 5);
        DynamicObject project = object("bid_project", "id", base, "name", "办公楼装修项目", "org", org,
                "enablemultisection", multiSection, "enrolldeadline", enrollDeadline, "purtype", row("name", "工程"));
        DynamicObject invitation = object("bid_supplierinvitation", "id", base + 1, "bidproject", project);
        String[] names = { "一标段", "二标段", "三标段" };
        // Pairs by index: project sections get ids base+11 to base+13 and invitation sections get
        // base+21 to base+23, with the same names; the form's section keys use the invitation ids.
        for (int i = 0; i < names.length; i++) {
            project.getDynamicObjectCollection("bidsection").add(row("id", base + 11 + i, "sectionname", names[i]));
            invitation.getDynamicObjectCollection("bidenrollsection").add(row("id", base + 21 + i, "entrysectionname", names[i]));
        }
        // Another supplier's earlier enrolment with seq 1 in the first section means a new row
        // there is expected at seq 2.
        invitation.getDynamicObjectCollection("bidenrollsection").get(0).getDynamicObjectCollection("supplierenrollentry")
                .add(row("enrollsupplier", row("id", base + 40), "seq", 1));
        // Three members; the registration message is expected to reach base+60 and base+61 but not
        // base+62.
        DynamicObjectCollection members = project.getDynamicObjectCollection("memberentity");
        members.add(row("user", row("id", base + 60), "respbusiness", "01", "isdirector", true));
        members.add(row("user", row("id", base + 61), "respbusiness", "01,02", "isdirector", false));
        members.add(row("user", row("id", base + 62), "respbusiness", "01,03", "isdirector", false));
        object("ten_apply", "id", base + 2, "annotitle", "办公楼装修项目招标公告", "publishdate", new Date());
        object("bd_supplier", "id", base + 3, "name", "华东建设有限公司", "user", base + 50, "org", base + 5);
        // Links supplier base+3, project base and announcement base+2 to the register file record
        // whose attachments the enrol row counts.
        object("ten_register_invite_file", "id", base + 4, "type", "register", "supplierId", base + 3,
                "bidprojectid", base, "announcementid", base + 2);
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("name", "营业执照.pdf");
        // The same attachment map is passed twice, giving two attachments, which the test expects
        // as registerfile 2.
        AttachmentServiceHelper.upload("ten_register_invite_file", base + 4, "attachmentpanelap", Arrays.asList(attachment, attachment));
        // Scene tenregister and form ten_mytender are the pair whose notify type, email, the
        // message is expected to carry.
        object("bid_messagechannel", "id", base + 6, "tplscene", "tenregister", "msgentity", "ten_mytender", "notifytype", "email");
        // Project and invitation are saved again because object() saved them before any section,
        // member or enrol row was added.
        SaveServiceHelper.save(new DynamicObject[] { project, invitation });

        // The form is an unsaved row with project and announcement ids as strings, and note and
        // instruction already ticked. The fax is empty, yet registration succeeds in the tests.
        DynamicObject form = row("announcement", String.valueOf(base + 2), "bidproject", String.valueOf(base),
                "enrollsuppliercontact", "张三", "enrollcontactphone", "13800138000", "enrolladdress", "上海市浦东新区",
                "enrollfax", "", "enrollemail", "zhangsan@example.com", "note", Boolean.TRUE, "instruction", Boolean.TRUE);
        // Single-section forms get no section keys; multi-section forms start with every
        // invitation section unticked.
        if (multiSection) {
            for (int i = 0; i < names.length; i++) {
                form.set("section" + (base + 21 + i), Boolean.FALSE);
            }
        }
        return form;
    }

    /** 保存一个表单对象 */
    static DynamicObject object(String entityName, Object... properties) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        // Properties alternate key and value; with an odd count, properties[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < properties.length; i += 2) {
            object.set((String) properties[i], properties[i + 1]);
        }
        // Each object is saved as soon as it is built, so later lookups by id or filter find it.
        SaveServiceHelper.save(new DynamicObject[] { object });
        return object;
    }

    /** 分录行或引用对象 */
    static DynamicObject row(Object... properties) {
        // Made without a type, because entry rows and references here need only their values.
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < properties.length; i += 2) {
            row.set((String) properties[i], properties[i + 1]);
        }
        return row;
    }
}
