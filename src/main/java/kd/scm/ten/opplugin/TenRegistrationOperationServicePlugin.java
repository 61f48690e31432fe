/*
 * Registers a supplier for one or more sections of a tender project's announcement when the
 * "register" operation runs. A validator checks the request first. It rejects a repeat
 * registration for the same announcement, a passed deadline, missing contact fields, a malformed
 * email or phone, and an empty section choice, and while doing so it fills the plugin's shared
 * section maps and chosen-section set. The transaction step reads that state to append one
 * enrolment row per chosen section to the supplier invitation and save it. It then saves a "my
 * tender" record with one entry per chosen section and notifies project members through the
 * message center.
 */
package kd.scm.ten.opplugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.bid.business.basedata.ISupplierStatisticService;
import kd.scm.bid.business.basedata.serviceImpl.SupplierStatisticServiceImpl;
import kd.scm.bid.common.constant.FormTypeConstants;
import kd.scm.bid.common.enums.MyTenderStatus;
import kd.scm.bid.common.util.MessageCenterHelper;
import kd.scm.bid.common.util.MessageChannelUtil;
import kd.scm.ten.common.constant.TenFormTypeConstants;
import kd.scm.ten.formplugin.util.SupplierUtil;

/** 
 * 供应商报名服务插件
 */
public class TenRegistrationOperationServicePlugin extends AbstractOperationServicePlugIn{

    /**
     * Operation key that both the validator and beginOperationTransaction compare against; any
     * other operation key makes both of them do nothing.
     */
    private static final String ITEM_REGISTER = "register";
    /**
     * Field keys on the registration form and on each supplier enrolment row; the same names are
     * used for reading the form and for writing the new enrolment rows.
     */
    private static final String ENROLLSUPPLIER = "enrollsupplier";
    private static final String ENROLLSUPPLIERCONTACT = "enrollsuppliercontact";
    private static final String ENROLLCONTACTPHONE = "enrollcontactphone";
    private static final String ENROLLADDRESS = "enrolladdress";
    private static final String ENROLLFAX = "enrollfax";
    private static final String ENROLLEMAIL = "enrollemail";
    private static final String BIDPROJECT = "bidproject";
    private static final String ANNOUNCEMENT = "announcement";
    /**
     * Entry collection of sections on the supplier invitation; each section row holds its own
     * supplierenrollentry collection of enrolled suppliers.
     */
    private static final String BIDENROLLSECTION = "bidenrollsection";
    private static final String SUPPLIERENROLLENTRY = "supplierenrollentry";
    private static final String NOTE = "note";
    private static final String INSTRUCTION = "instruction";
    /**
     * Attachment panel key on the register-invite-file form, used to count the uploaded
     * registration files.
     */
    private static final String ATTACHMENT_PANEL_AP = "attachmentpanelap";
    /**
     * These three fields carry state from ValidatorRegister into beginOperationTransaction, so the
     * validator must run first in the same plugin instance. projectSectionNameMap maps a project
     * section name to its bidsection row. projectSectionMap maps a supplier-invitation section pk
     * to that same project row. isCheckList holds the chosen invitation section pks as strings.
     * This class never clears them.
     */
    private HashMap<String, DynamicObject> projectSectionNameMap = new HashMap<>();
    private HashMap<Long, DynamicObject> projectSectionMap = new HashMap<>();
    Set<String> isCheckList = new HashSet<>(16);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The validator runs before beginOperationTransaction and must succeed, because it is the
        // only code here that fills isCheckList and the section maps.
        e.addValidator(new ValidatorRegister());
    }

    /** 
     * 初始化数据准备属性 
     *    
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the contact fields to the loaded field list so that beginOperationTransaction can
        // read them from the data entities.
        super.onPreparePropertys(e);
        List<String> keys = e.getFieldKeys();
        keys.add(ENROLLSUPPLIER);
        keys.add(ENROLLSUPPLIERCONTACT);
        keys.add(ENROLLCONTACTPHONE);
        keys.add(ENROLLADDRESS);
        keys.add(ENROLLFAX);
        keys.add(ENROLLEMAIL);
    }

    /** 
     * 开启整个操作事务 
     *    
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String key = e.getOperationKey();
        DynamicObject[] datas = e.getDataEntities();
        // Only the first data entity is processed, so one registration is handled per operation.
        if (StringUtils.equals(ITEM_REGISTER, key)) {
            // 获取表单控件属性
            DynamicObject data = datas[0];
            Object announcementId = data.get(ANNOUNCEMENT);
            Object enrollsuppliercontact = data.get(ENROLLSUPPLIERCONTACT);
            Object enrollcontactphone = data.get(ENROLLCONTACTPHONE);
            Object enrolladdress = data.get(ENROLLADDRESS);
            Object enrollfax = data.get(ENROLLFAX);
            Object enrollemail = data.get(ENROLLEMAIL);
            Object bidprojectid = data.get(BIDPROJECT);
            Object note = data.get(NOTE);
            Object instruction = data.get(INSTRUCTION);
            // Placeholder only; both branches below replace it with the resolved supplier.
            DynamicObject supplier = new DynamicObject();
            // getAppId returns the third segment of the package name. In the "ten" app the
            // supplier is resolved through the project's org, and in any other app the current
            // supplier is used.
            if ("ten".equals(getAppId())) {
                Object orgPk = BusinessDataServiceHelper.loadSingle(bidprojectid, "bid_project")
                                                        .getDynamicObject("org")
                                                        .getPkValue();
                supplier = SupplierUtil.getSupplierByOrg(bidprojectid, orgPk);
            } else {
                supplier = SupplierUtil.getRESMSupplier();// 获取当前供应商
            }
            // The invitation is looked up by project id, so the project id must be numeric text.
            // Only the listed fields are loaded, and these are the only ones the new enrolment
            // rows may set.
            QFilter filter = new QFilter("bidproject", "=", Long.parseLong(bidprojectid.toString()));
            DynamicObject supplierinvitation = BusinessDataServiceHelper.loadSingle(
                    FormTypeConstants.getFormConstant("supplierinvitation", this.getClass()),
                    "bidsection,supplierentry,"
                    + BIDENROLLSECTION
                    + ",supplierenrollentry." + ENROLLSUPPLIER
                    + ",supplierenrollentry." + ENROLLSUPPLIERCONTACT
                    + ",supplierenrollentry." + ENROLLCONTACTPHONE
                    + ",supplierenrollentry." + ENROLLEMAIL
                    + ",supplierenrollentry." + ENROLLADDRESS
                    + ",supplierenrollentry." + ENROLLFAX
                    + ",supplierenrollentry.enrollstatus,supplierenrollentry.seq"
                    + ",supplierenrollentry." + ANNOUNCEMENT
                    + ",supplierenrollentry." + "enrollsupplierstatistic"
                    + ",supplierenrollentry." + "applyuser"
                    + ",supplierenrollentry." + "applydate"
                    + ",supplierenrollentry." + "instructionsign"
                    + ",supplierenrollentry." + NOTE + "sign"
                    + ",supplierenrollentry." + "attachmentsign"
                    + ",supplierenrollentry." + "registerfile",
                    new QFilter[] { filter });
            // The invitation's sections; each one keeps the suppliers enrolled in it.
            DynamicObjectCollection bidsectioncoll = supplierinvitation.getDynamicObjectCollection(BIDENROLLSECTION);// 报名标段集合
            MainEntityType mainType = (MainEntityType) supplierinvitation.getDataEntityType();
            // The metadata for enrolment rows, needed to build new rows that fit the invitation's
            // nested entry.
            EntityType type = mainType.getAllEntities().get(SUPPLIERENROLLENTRY);
            DynamicObject bid_project = BusinessDataServiceHelper.loadSingle(bidprojectid, "bid_project");
            // Form id built from the app id; for the "ten" app this gives
            // "ten_register_invite_file".
            String registerInviteFileFormId = getAppId() + "_register_invite_file";
            // 按类型、供应商、项目和公告查询报名文件
            DynamicObject registerInviteFile = BusinessDataServiceHelper.loadSingle(registerInviteFileFormId,
                    "id", new QFilter[] { new QFilter("type", "=", "register"),
                            new QFilter("supplierId", "=", supplier.getPkValue()),
                            new QFilter("bidprojectid", "=", bid_project.getPkValue()),
                            new QFilter("announcementid", "=", Long.valueOf(announcementId.toString()))});
            // Stays 0 when no invite file matches the type, supplier, project and announcement, or
            // when its panel has no attachments. With three attachments, each new enrolment row
            // gets registerfile = 3.
            int attachmentCount = 0;
            if(registerInviteFile != null){
                List<Map<String, Object>> attachmentList=AttachmentServiceHelper.getAttachments(registerInviteFileFormId, registerInviteFile.getPkValue(), ATTACHMENT_PANEL_AP);
                if(!CollectionUtils.isEmpty(attachmentList)){
                    attachmentCount=attachmentList.size();
                }
            }
            //获取报名供应商统计表
            ISupplierStatisticService suppStatService = new SupplierStatisticServiceImpl();  //创建供应商统计实体操作对象
            String entityName = FormTypeConstants.getFormConstant("supplierstatistic", this.getClass());
            // The service returns the supplier's statistic record, and it is reloaded by id so
            // that a full object with all its fields is linked to the rows.
            DynamicObject supplierStatistic = suppStatService.getSupplierStatistic((Long) supplier.getPkValue(), entityName);
            supplierStatistic = BusinessDataServiceHelper.loadSingle(supplierStatistic.get("id"), entityName);
            // Only sections whose pk is in isCheckList get a new row. Pks are compared as strings
            // because the validator stored them with toString.
            for (int i = 0; i < bidsectioncoll.size(); i++) {
                Object pkValue = bidsectioncoll.get(i).getPkValue();
                if (null != pkValue && isCheckList.contains(pkValue.toString())) {
                    DynamicObjectCollection dataEntities = bidsectioncoll.get(i).getDynamicObjectCollection("supplierenrollentry");// 报名供应商集合
                    DynamicObject obj = new DynamicObject(type);
                    obj.set(ENROLLSUPPLIER, supplier);// 所选供应商
                    obj.set(ENROLLSUPPLIERCONTACT, enrollsuppliercontact);// 联系人
                    obj.set(ENROLLCONTACTPHONE, enrollcontactphone);// 联系电话
                    obj.set(ENROLLEMAIL, enrollemail);// 邮箱
                    obj.set(ENROLLADDRESS, enrolladdress);// 地址
                    obj.set(ENROLLFAX, enrollfax);// 传真
                    obj.set("enrollstatus", "ENROLLED");// 报名状态：已报名
                    // The row is numbered after the existing rows; with two suppliers already
                    // enrolled in this section, the new row gets seq 3.
                    obj.set("seq", dataEntities.size() + 1);// 序号
                    obj.set(ANNOUNCEMENT, Long.parseLong(announcementId.toString()));// 招标公告
                    obj.set("enrollsupplierstatistic", supplierStatistic);
                    obj.set("applyuser", RequestContext.get().getUserId());// 报名人
                    obj.set("instructionsign", instruction);// 须知
                    obj.set(NOTE + "sign", note);// 须知确认
                    obj.set("registerfile", attachmentCount);// 报名文件
                    dataEntities.add(obj);
                    // The collection is set back on the section, and the sections are set back on
                    // the invitation, before the single save below.
                    bidsectioncoll.get(i).set("supplierenrollentry", dataEntities);// 报名供应商
                }
            }
            supplierinvitation.set(BIDENROLLSECTION, bidsectioncoll);// 报名标段
            // The invitation is saved before the tender record is built, so a failure after this
            // point leaves the enrolment saved within the same operation transaction.
            SaveServiceHelper.save(new DynamicObject[] { supplierinvitation });
            // 保存后，记录"我的标书"
            DynamicObject announcement = BusinessDataServiceHelper.loadSingle(
                    TenFormTypeConstants.getFormConstant("apply", getClass()),
                    "publishdate, annotitle",
                    new QFilter[]{new QFilter("id", "=", Long.valueOf(announcementId.toString()))});

            // A new "my tender" record that marks this supplier as applied for the announcement;
            // sendMessage later reads it back by project, supplier and announcement.
            DynamicObject myTender = new DynamicObject(EntityMetadataCache.getDataEntityType(
                    TenFormTypeConstants.getFormConstant("mytender", this.getClass())));
            myTender.set("name", announcement.getString("annotitle"));
            myTender.set("billstatus", "C");
            myTender.set("org", bid_project.getDynamicObject("org"));
            myTender.set("bidproject", bid_project);
            myTender.set("ispublicbid", Boolean.TRUE);
            myTender.set("tenderstatus", MyTenderStatus.APPLIED);
            myTender.set("publishdate", announcement.getDate("publishdate"));
            myTender.set("announcement", announcement);
            myTender.set("tenderer", RequestContext.get().getUserId());
            myTender.set("supplier", supplier);
            myTender.set("createtime", new Date());
            myTender.set("entitytypeid", TenFormTypeConstants.getFormConstant("mytender", this.getClass()));

            EntityType myTenderEntryEntityType = EntityMetadataCache.getDataEntityType(
                    TenFormTypeConstants.getFormConstant("mytender", this.getClass())).getAllEntities().get("entry");
            EntityType myTenderSupplierDetailType = EntityMetadataCache.getDataEntityType(
                    TenFormTypeConstants.getFormConstant("mytender", this.getClass())).getAllEntities().get("supplierdetail");
            // The entry collection is created with myTender as its parent so that the entries are
            // saved along with it.
            DynamicObjectCollection myTenderEntryColl = new DynamicObjectCollection(myTenderEntryEntityType, myTender);

            // One tender entry is made per chosen invitation section, in the same set the
            // enrolment loop used.
            Iterator<String> iterator = isCheckList.iterator();
            int index = 1;
            while (iterator.hasNext()) {
                String next = iterator.next();
                DynamicObject myTenderEntry = new DynamicObject(myTenderEntryEntityType);
                // The key is the invitation section pk that the validator stored in isCheckList.
                // Its value is the project section matched by name, or null when no name matched.
                DynamicObject projectSection = this.projectSectionMap.get(Long.parseLong(next));
                myTenderEntry.set("projectSection", projectSection);
                // This sequence starts at 1 and follows HashSet iteration order, so it does not
                // reflect the order in which sections were ticked.
                myTenderEntry.set("seq", index);
                // With no matching project section, the invitation section's own name is kept.
                myTenderEntry.set("sectionname", projectSection != null ? projectSection.get("sectionname")
                        : bidsectioncoll.stream().filter(section -> next.equals(String.valueOf(section.getPkValue())))
                                .findFirst().get().get("entrysectionname"));
                myTenderEntry.set("sectionstatus", MyTenderStatus.APPLIED);

                myTenderEntryColl.add(myTenderEntry);
                index++;
            }
            myTender.set("entry", myTenderEntryColl);
            // Saved before sendMessage, which queries this record and uses its entries for the
            // message content.
            SaveServiceHelper.save(new DynamicObject[]{myTender});

            // 给招标代表发消息
            sendMessage(announcementId, supplier, bid_project);
        }

    }

    /**
     * Checks one registration request in a fixed order: already registered, deadline, required
     * fields, email, phone, then section choice. Each failure adds one error and returns, so at
     * most one message is shown. Once every check passes, it leaves the chosen section pks and the
     * section maps in the outer plugin's fields for beginOperationTransaction.
     */
    private class ValidatorRegister extends AbstractValidator {
        @Override
        public void validate() {
            String key = this.getOperateKey();
            // 校验表单控件属性
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            if (StringUtils.equals(ITEM_REGISTER, key)) {
                ExtendedDataEntity dataEntity = dataEntities[0];
                Object enrollemail = dataEntity.getValue(ENROLLEMAIL);
                Object enrollcontactphone = dataEntity.getValue(ENROLLCONTACTPHONE);
                Object enrollsuppliercontact = dataEntity.getValue(ENROLLSUPPLIERCONTACT);
                Object enrolladdress = dataEntity.getValue(ENROLLADDRESS);
                Object bidprojectid = dataEntity.getValue(BIDPROJECT);
                Object announcementId = dataEntity.getValue(ANNOUNCEMENT);
                // The supplier here is always resolved through the project's org, whatever the app
                // id.
                Object orgPk = BusinessDataServiceHelper.loadSingle(bidprojectid, "bid_project")
                                                        .getDynamicObject("org")
                                                        .getPkValue();
                DynamicObject supplier = SupplierUtil.getSupplierByOrg(bidprojectid, orgPk);// 获取报名供应商id
                String supplierId = supplier.getPkValue().toString();
                // Loads every enrolment row of this supplier across invitations, reading only the
                // announcement field.
                QFilter filter1 = new QFilter(ENROLLSUPPLIER, "=", Long.parseLong(supplierId));
                DynamicObject[] supplierenrollentry = BusinessDataServiceHelper.load(
                        TenFormTypeConstants.getFormConstant("supplierenrollentry", this.getClass()),
                        ANNOUNCEMENT,
                        new QFilter[] { filter1 });
                // 该供应商所有报名公告列表
                Set<String> announcementIds = new HashSet <>();
                // Rows with a blank announcement are skipped so that they do not count as a
                // registration.
                for (int i = 0; i < supplierenrollentry.length; i++) {
                    if (!StringUtils.isBlank(supplierenrollentry[i].getString(ANNOUNCEMENT))) {
                        announcementIds.add(supplierenrollentry[i].getString(ANNOUNCEMENT));
                    }
                }
                // 如果该报名公告已报名，不能再次报名
                if (announcementIds.contains(announcementId)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString(
                                    "该招标公告已经处理，请刷新列表后重新操作。",
                                    "TenRegistrationOperationServicePlugin_0",
                                    "scm-ten-opplugin",
                                    new Object[0]));
                    return;
                }
                // 报名过期校验
                DynamicObject bidProject = BusinessDataServiceHelper.loadSingle(bidprojectid,
                        FormTypeConstants.getFormConstant("project", this.getClass()), "enrolldeadline");
                Object enrollDeadline = bidProject.get("enrolldeadline");
                // Formatting to seconds and parsing back drops milliseconds; a deadline of
                // 10:00:00.700 is compared as 10:00:00.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String endTime = format.format(enrollDeadline);
                // The deadline date is formatted and parsed back as "yyyy-MM-dd HH:mm:ss". If
                // the text does not parse, only the stack trace is printed and validation goes on
                // to the next checks. A deadline equal to the current instant still passes,
                // because only compareTo > 0 rejects.
                try {
                    Date date = format.parse(endTime);
                    if (new Date().compareTo(date) > 0) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString(
                                        "本次招标报名已截止。",
                                        "TenRegistrationOperationServicePlugin_1",
                                        "scm-ten-opplugin",
                                        new Object[0]));
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Contact person, phone, address and email are required; fax and note are not
                // checked.
                if (!(StringUtils.isNotBlank(enrollsuppliercontact.toString())
                        && StringUtils.isNotBlank(enrollcontactphone.toString())
                        && StringUtils.isNotBlank(enrolladdress.toString())
                        && StringUtils.isNotBlank(enrollemail.toString()))) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString(
                                    "您的报名信息未填写完全，请填写完成后再报名。",
                                    "TenRegistrationOperationServicePlugin_2",
                                    "scm-ten-opplugin",
                                    new Object[0]));
                    return;
                }
                String emailRegexRule = "@";
                String emailRegexRule1 = ".";
                String[] split = enrollemail.toString().split(emailRegexRule);
                // The phone must be exactly 11 digits with a leading 1, matched against the whole
                // string.
                String phoneRegex = "^1[0-9]{10}$";
                if (!(split != null
                        && split.length > 1
                        && !split[1].startsWith(emailRegexRule1)
                        && !split[1].endsWith(emailRegexRule1)
                        && split[1].contains(emailRegexRule1))) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString(
                                    "“邮箱”格式不正确。",
                                    "TenRegistrationOperationServicePlugin_3",
                                    "scm-ten-opplugin",
                                    new Object[0]));
                    return;
                }

                if (!enrollcontactphone.toString().matches(phoneRegex)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString(
                                    "“联系电话”格式不正确。",
                                    "TenRegistrationOperationServicePlugin_4",
                                    "scm-ten-opplugin",
                                    new Object[0]));
                    return;
                }

                // 加载项目标段, 按标段名称建立映射
                DynamicObject bid_project = BusinessDataServiceHelper.loadSingle(bidprojectid,
                        FormTypeConstants.getFormConstant("project", this.getClass()),
                        "enablemultisection, org, bidsection, bidsection.sectionname");
                // Project sections are keyed by name; if two share a name, the later one
                // overwrites the earlier.
                for (DynamicObject projectSection : bid_project.getDynamicObjectCollection("bidsection")) {
                    projectSectionNameMap.put(projectSection.getString("sectionname"), projectSection);
                }
                Boolean enablemultisection = (Boolean)bid_project.get("enablemultisection");
                // 校验勾选标段是否为空
                DynamicObjectCollection colls = SupplierUtil.getSupplierInvitation(bidprojectid.toString());
                // In multi-section mode each invitation section has a checkbox field named
                // "section" plus its pk, for example "section1001". Ticked sections are recorded,
                // and those whose name matches a project section are mapped to it.
                if (enablemultisection) {// 多标段
                    //判断至少勾选了一个标段
                    for (DynamicObject invitationSection : colls) {
                        Boolean isCheck = (Boolean)dataEntity.getValue("section" + invitationSection.getPkValue());
                        if (isCheck) {
                            isCheckList.add(invitationSection.getPkValue().toString());
                            if (projectSectionNameMap.containsKey(invitationSection.getString("entrysectionname"))) {
                                projectSectionMap.put((Long)invitationSection.getPkValue(), projectSectionNameMap.get(invitationSection.getString("entrysectionname")));
                            }
                        }
                    }
                    // Nothing ticked reuses the "incomplete information" message.
                    if (isCheckList.isEmpty()) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString(
                                        "您的报名信息未填写完全，请填写完成后再报名。",
                                        "TenRegistrationOperationServicePlugin_2",
                                        "scm-ten-opplugin",
                                        new Object[0]));
                        return;
                    }
                }
                // 单标段默认取第一条标段
                else {
                    // In single-section mode the first invitation section is taken without asking.
                    // If its name matches no project section, the map stores null for it.
                    Long sectionId = (Long)colls.get(0).getPkValue();
                    isCheckList.add(sectionId.toString());
                    projectSectionMap.put(sectionId, projectSectionNameMap.get(colls.get(0).getString("entrysectionname")));
                }
            }

        }
    }

    /**
     * 给招标代表发消息
     * 
     * @param announcementId 公告id
     * @param supplier       供应商
     * @param bid_project    标讯
     */
    private void sendMessage(Object announcementId, DynamicObject supplier, DynamicObject bid_project) {
        // The title inserts the project name into the localized template.
        String title = String.format(
                ResManager.loadKDString("您好，您有一条<%s>报名消息，请及时处理。", "TenRegistrationOperationServicePlugin_5", "scm-ten-opplugin", new Object[0]), bid_project.getString("name"));
        HashMap<String, Object> msgParam = new HashMap<>();
        String purTypeName = "";
        // The project is loaded only for its purchase type name; purTypeName stays empty when the
        // project or its purchase type is missing.
        DynamicObject project = BusinessDataServiceHelper.loadSingle(bid_project.getPkValue(),
                FormTypeConstants.getFormConstant("project", this.getClass())); // 采购类型
        // The invitation pk becomes the pkId url parameter of the message.
        DynamicObject supplierInvi = BusinessDataServiceHelper.loadSingle(
                FormTypeConstants.getFormConstant("supplierinvitation", this.getClass()), "id",
                new QFilter[] { new QFilter("bidproject.id", "=", bid_project.getPkValue()) });
        if (project != null) {
            DynamicObject purTypeObj = project.getDynamicObject("purtype");
            if (purTypeObj != null) {
                purTypeName = purTypeObj.getString("name");
            }
        }
        // 设置其他参数，供消息使用
        DynamicObject[] tender = BusinessDataServiceHelper.load(
                TenFormTypeConstants.getFormConstant("mytender", this.getClass()),
                "id,entry,entry.sectionname,supplier,entry.projectsection",
                new QFilter[] { new QFilter("bidproject.id", "=", bid_project.getPkValue()).and(
                        new QFilter("supplier", "=", supplier.getPkValue())).and(
                        new QFilter("announcement", "=", Long.parseLong(announcementId.toString()))) });
        // tender[0] is the "my tender" row for this project, supplier and announcement, the one
        // saved just before this call.
        DynamicObjectCollection entry = tender[0].getDynamicObjectCollection("entry");
        msgParam.put("id", tender[0].getPkValue());
        msgParam.put("pkId", supplierInvi.getPkValue());
        msgParam.put("projectId", bid_project.getPkValue());
        msgParam.put("message", "message");
        msgParam.put("purtype", purTypeName);
        msgParam.put("title", title);
        msgParam.put("msgentity", "ten_mytender");
        msgParam.put("operation", "btn_tender");
        msgParam.put("urlParams", Arrays.asList("formId", "pkId"));
        // formId and appId follow the configured invitation form: "bid_supplierinvitation" gives
        // the bid app, and any other value gives "rebm_supplierinvitation" with the rebm app.
        if ("bid_supplierinvitation"
                .equals(FormTypeConstants.getFormConstant("supplierinvitation", this.getClass()))) {
            msgParam.put("formId", "bid_supplierinvitation");
            msgParam.put("appId", "bid");
        } else {
            msgParam.put("formId", "rebm_supplierinvitation");
            msgParam.put("appId", "rebm");
        }
        msgParam.put("tplScene", "tenregister");
        // The notification channel is looked up for the "tenregister" scene on the "ten_mytender"
        // entity.
        String notifyType = MessageChannelUtil.getNotifyType("tenregister", "ten_mytender");
        // 需要接收消息的用户: 负责业务含"02"的成员及负责人
        DynamicObjectCollection memberColl = bid_project.getDynamicObjectCollection("memberentity");
        HashSet<DynamicObject> memberSet = new HashSet<>();
        // A member's user is added when its comma-separated respbusiness contains the value "02",
        // or when the member is a director. For example, "01,02" qualifies and "01,03" does not
        // unless isdirector is set.
        for (DynamicObject member : memberColl) {
            String[] values = member.getString("respbusiness").split(",");
            if (values != null && values.length > 0) {
                for (int m = 0; m < values.length; m++) {
                    if ("02".equals(values[m])) {
                        memberSet.add(member.getDynamicObject("user"));
                    }
                }
            }
            if (member.getBoolean("isdirector")) {
                memberSet.add(member.getDynamicObject("user"));
            }
        }
        List<Long> receiveUserIds = memberSet.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
        // The section names of the tender entries are joined with "、"; sections A and B give
        // "A、B", and this text becomes the message content.
        String sectionName = entry.stream().map(entryRow -> entryRow.getString("sectionname")).collect(Collectors.joining("、"));
        msgParam.put("content", sectionName);
        MessageCenterHelper.sendMessagesToOpetator(msgParam, true, receiveUserIds, notifyType);
    }

    /**
     * 获取应用ID
     *
     * @return 应用ID
     */
    private String getAppId() {
        // The package name is split on dots and its third segment is returned; for
        // kd.scm.ten.opplugin this is "ten", which decides the supplier lookup and the invite-file
        // form id.
        return this.getClass().getPackage().getName().split("\\.")[2];
    }
}
