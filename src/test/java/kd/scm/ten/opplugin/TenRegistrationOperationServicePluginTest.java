/*
 * Runs the register operation through the operation runner on data from RegisterExample.saveData,
 * then checks what is stored and sent. The checks cover enrol rows per ticked section, one
 * my-tender record with its entries, one message to project members, and one supplier statistic
 * reused across registrations. Refused forms must save nothing. Each test uses its own base so
 * data saved by other tests in the same process does not match its filters.
 */
package kd.scm.ten.opplugin;

import static kd.scm.ten.opplugin.RegisterExample.object;
import static kd.scm.ten.opplugin.RegisterExample.saveData;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.scm.bid.common.enums.MyTenderStatus;

public class TenRegistrationOperationServicePluginTest {

    /**
     * One day ahead, so the enrolment deadline has not passed.
     */
    private static final Date TOMORROW = new Date(System.currentTimeMillis() + 86400000L);
    /**
     * The refusal text for missing fields or no ticked section.
     */
    private static final String INCOMPLETE = "您的报名信息未填写完全，请填写完成后再报名。";

    /** Signs the user in and runs the operation as the platform does. */
    private static List<String> register(DynamicObject form, long userId) {
        // The signed-in user is process-wide and persists, so every call sets it before running
        // the operation.
        RequestContext.get().setUserId(userId);
        return OperationServiceHelper.executeOperate("register", new TenRegistrationOperationServicePlugin(), form);
    }

    /** The example's data with the first and third invitation sections ticked. */
    private static DynamicObject ticked(long base) {
        DynamicObject form = saveData(base, true, TOMORROW);
        form.set("section" + (base + 21), Boolean.TRUE);
        form.set("section" + (base + 23), Boolean.TRUE);
        return form;
    }

    /** The enrol rows of each invitation section, as stored. */
    private static List<DynamicObjectCollection> enrolRows(long base) {
        // Reloads invitation base+1, so the rows are what was saved, not what is in memory.
        return BusinessDataServiceHelper.loadSingle(base + 1, "bid_supplierinvitation").getDynamicObjectCollection("bidenrollsection")
                .stream().map(section -> section.getDynamicObjectCollection("supplierenrollentry")).collect(Collectors.toList());
    }

    private static DynamicObject[] myTenders(long base) {
        // Every my-tender record of project base; refusals must leave none.
        return BusinessDataServiceHelper.load("ten_mytender", "id", new QFilter[] { new QFilter("bidproject", "=", base) });
    }

    @Test
    public void multiSectionRegistrationEnrolsTheTickedSections() {
        long base = 2000;
        // An empty error list means the registration was accepted.
        assertEquals(Collections.emptyList(), register(ticked(base), base + 50));

        List<DynamicObjectCollection> rows = enrolRows(base);
        // With sections 1 and 3 ticked, section 1 holds the earlier row plus the new one (2),
        // section 2 none (0) and section 3 the new one (1).
        assertEquals(Arrays.asList(2, 0, 1), rows.stream().map(List::size).collect(Collectors.toList()));
        // Index 1 is the new row; index 0 is the earlier enrolment.
        DynamicObject row = rows.get(0).get(1);
        assertEquals(base + 3, row.getDynamicObject("enrollsupplier").getLong("id"));
        // The contact fields are copied as entered and the status is ENROLLED. The seq is 2 after
        // the existing 1, the announcement is base+2, the applying user is base+50 and
        // registerfile is 2 for the two attachments.
        assertEquals(Arrays.asList("张三", "13800138000", "上海市浦东新区", "", "zhangsan@example.com", "ENROLLED", 2, base + 2, base + 50, 2),
                Arrays.asList(row.get("enrollsuppliercontact"), row.get("enrollcontactphone"), row.get("enrolladdress"), row.get("enrollfax"),
                        row.get("enrollemail"), row.get("enrollstatus"), row.get("seq"), row.get("announcement"), row.get("applyuser"),
                        row.get("registerfile")));
        assertEquals(base + 3, row.getDynamicObject("enrollsupplierstatistic").getDynamicObject("supplier").getLong("id"));
        // The new row is first in section 3, so seq counts within each section and starts at 1.
        assertEquals(1, rows.get(2).get(0).get("seq"));
    }

    @Test
    public void singleSectionRegistrationEnrolsTheFirstSection() {
        long base = 3000;
        // With multi-section off the form has no section keys, yet the first section is enrolled.
        assertEquals(Collections.emptyList(), register(saveData(base, false, TOMORROW), base + 50));

        List<DynamicObjectCollection> rows = enrolRows(base);
        // The first section gains the new row beside the earlier one, and the others stay empty.
        assertEquals(Arrays.asList(2, 0, 0), rows.stream().map(List::size).collect(Collectors.toList()));
        assertEquals(base + 3, rows.get(0).get(1).getDynamicObject("enrollsupplier").getLong("id"));
    }

    @Test
    public void registrationRecordsMyTender() {
        long base = 4000;
        register(ticked(base), base + 50);

        DynamicObject[] myTenders = myTenders(base);
        // One record covers both ticked sections.
        assertEquals(1, myTenders.length);
        DynamicObject myTender = myTenders[0];
        // The name is the announcement title saved in ten_apply, not the project name.
        assertEquals(Arrays.asList("办公楼装修项目招标公告", "C", MyTenderStatus.APPLIED),
                Arrays.asList(myTender.get("name"), myTender.get("billstatus"), myTender.get("tenderstatus")));
        assertEquals(base + 3, myTender.getDynamicObject("supplier").getLong("id"));
        assertEquals(base, myTender.getDynamicObject("bidproject").getLong("id"));
        // Entries are sorted by seq, so the checks below do not depend on stored order.
        List<DynamicObject> entries = myTender.getDynamicObjectCollection("entry").stream()
                .sorted((a, b) -> (Integer) a.get("seq") - (Integer) b.get("seq")).collect(Collectors.toList());
        assertEquals(Arrays.asList(1, 2), entries.stream().map(entry -> entry.get("seq")).collect(Collectors.toList()));
        for (DynamicObject entry : entries) {
            DynamicObject projectSection = entry.getDynamicObject("projectSection");
            assertEquals(projectSection.get("sectionname"), entry.get("sectionname"));
            // Project section ids follow from the shared names: 一标段 is base+11 and 三标段 is base+13.
            assertEquals("一标段".equals(entry.get("sectionname")) ? base + 11 : base + 13, projectSection.getLong("id"));
        }
    }

    @Test
    public void tickedSectionThatNoProjectSectionNamesKeepsItsName() {
        long base = 4100;
        DynamicObject form = ticked(base);
        DynamicObject project = BusinessDataServiceHelper.loadSingle(base, "bid_project");
        // Renaming the third project section leaves no project section named like the ticked
        // invitation section 三标段.
        project.getDynamicObjectCollection("bidsection").get(2).set("sectionname", "三标段(变更)");
        SaveServiceHelper.save(new DynamicObject[] { project });
        assertEquals(Collections.emptyList(), register(form, base + 50));

        DynamicObjectCollection entries = myTenders(base)[0].getDynamicObjectCollection("entry");
        // The entry still carries the invitation section's name 三标段.
        assertEquals(new HashSet<>(Arrays.asList("一标段", "三标段")),
                entries.stream().map(entry -> entry.get("sectionname")).collect(Collectors.toSet()));
    }

    @Test
    public void registrationMessagesTheBidRepresentatives() {
        long base = 5000;
        // Messages accumulate across tests, so the count before registering is the baseline.
        int sent = MessageCenterServiceHelper.getMessages().size();
        register(ticked(base), base + 50);

        List<MessageInfo> messages = MessageCenterServiceHelper.getMessages();
        assertEquals(sent + 1, messages.size());
        MessageInfo message = messages.get(sent);
        // Only base+60 and base+61 receive it; base+62 is a member but is left out.
        assertEquals(new HashSet<>(Arrays.asList(base + 60, base + 61)), new HashSet<>(message.getUserIds()));
        assertEquals("您好，您有一条<办公楼装修项目>报名消息，请及时处理。", message.getTitle());
        // The content lists the ticked section names joined by 、 in any order.
        assertEquals(new HashSet<>(Arrays.asList("一标段", "三标段")), new HashSet<>(Arrays.asList(message.getContent().split("、"))));
        assertEquals("email", message.getNotifyType());
        // The link opens invitation base+1 in its form.
        assertEquals("formId=bid_supplierinvitation&pkId=" + (base + 1), message.getContentUrl());
    }

    @Test
    public void refusedRegistrationsSaveNothing() {
        long base = 6000;
        DynamicObject form = saveData(base, true, TOMORROW);
        form.set("section" + (base + 21), Boolean.TRUE);
        // Each check changes one field of an otherwise valid form, and assertRefused puts the old
        // value back.
        assertRefused(form, base, "enrollemail", "", INCOMPLETE);
        assertRefused(form, base, "enrollemail", "zhangsan@example", "“邮箱”格式不正确。");
        // 23800138000 is refused where 13800138000 passes.
        assertRefused(form, base, "enrollcontactphone", "23800138000", "“联系电话”格式不正确。");
        // Unticking the only ticked section counts as incomplete.
        assertRefused(form, base, "section" + (base + 21), Boolean.FALSE, INCOMPLETE);
        // the two refusals below come of the stored data; "note" keeps its value
        object("ten_supplierenrollentry", "enrollsupplier", base + 3, "announcement", base + 2);
        assertRefused(form, base, "note", Boolean.TRUE, "该招标公告已经处理，请刷新列表后重新操作。");

        long closed = 6100;
        // A separate base with a single section and a deadline one minute (60000 ms) past gets
        // only the deadline refusal.
        assertRefused(saveData(closed, false, new Date(System.currentTimeMillis() - 60000L)), closed, "note", Boolean.TRUE, "本次招标报名已截止。");
    }

    /** With one field set, the form is refused with that message alone and nothing is saved. */
    private static void assertRefused(DynamicObject form, long base, String key, Object value, String message) {
        Object before = form.get(key);
        form.set(key, value);
        // Exactly one message must come back, so a form that breaks two rules fails here.
        assertEquals(Collections.singletonList(message), register(form, base + 50));
        assertEquals(0, myTenders(base).length);
        // The first section still holds only the earlier enrolment.
        assertEquals(1, enrolRows(base).get(0).size());
        // The shared form is restored so the next check starts from a valid form.
        form.set(key, before);
    }

    @Test
    public void supplierStatisticIsMadeOnceAndFoundAgain() {
        long base = 7000;
        DynamicObject form = ticked(base);
        register(form, base + 50);
        form.set("section" + (base + 21), Boolean.FALSE);
        form.set("section" + (base + 22), Boolean.TRUE);
        form.set("section" + (base + 23), Boolean.FALSE);
        // The second registration ticks only section 2.
        register(form, base + 50);

        DynamicObject[] statistics = BusinessDataServiceHelper.load("bid_supplierstatistic", "id",
                new QFilter[] { new QFilter("supplier", "=", base + 3) });
        // Two registrations yield one statistic row, since the second finds the row the first
        // created.
        assertEquals(1, statistics.length);
        List<DynamicObjectCollection> rows = enrolRows(base);
        assertEquals(statistics[0].getPkValue(), rows.get(0).get(1).getDynamicObject("enrollsupplierstatistic").getPkValue());
        // The new rows in sections 1 and 2 both reference that same row.
        assertEquals(statistics[0].getPkValue(), rows.get(1).get(0).getDynamicObject("enrollsupplierstatistic").getPkValue());
    }

    @Test
    public void registerFileIsZeroWithoutAttachments() {
        long base = 8000;
        DynamicObject form = ticked(base);
        // Supplier base+7 belongs to user base+51 and has no register file record, hence no
        // attachments.
        object("bd_supplier", "id", base + 7, "user", base + 51, "org", base + 5);
        assertEquals(Collections.emptyList(), register(form, base + 51));
        // With no attachments the count stored on the row is 0.
        assertEquals(0, enrolRows(base).get(0).get(1).get("registerfile"));
    }
}
