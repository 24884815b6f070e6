/*
 * Drives the list of tax-declaration drafts. It limits rows and the template-type filter to
 * templates resolved from the app id and the "drafttype" custom parameter, and shows each template
 * code as its caption and the period as one start-to-end range. Every fetched page gets an extra
 * "taxrefundable" value loaded from five source bill types, keyed by draft id. A hyperlink click
 * opens the row's draft page. A successful "createsbb" opens the declare page for one selected row
 * or dispatches a realtime background job for several, and "tblnew" opens a modal confirm dialog
 * in draft mode.
 */
package kd.taxc.tam.formplugin.draft;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.taxdeclare.enums.DraftTypeEnum;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;

/**
 * @Description: 申报表草稿列表插件
 */
public class TamDraftListPlugin extends AbstractListPlugin {
    /**
     * Traces which app id was resolved, from the form parameter or the custom parameter, when the
     * template list is built.
     */
    private static Log LOGGER = LogFactory.getLog(TamDraftListPlugin.class);
    private static final String ORGID_KEY = "orgid";
    private static final String ORGNAME_KEY = "orgname";

    /**
     * Sorts by org descending and then by start date descending, so each org's drafts sit together
     * with the latest period first.
     */
    @Override
    public void initialize() {
        BillList billlist = this.getControl("billlistap");
        billlist.setOrderBy("org desc,startdate desc");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Opens the confirm dialog modally with type "draft". The dialog plugin reads that value
        // to show and require its draft-type field. Closing the dialog calls back to this plugin
        // under the key "addDraft".
        if ("tblnew".equals(itemKey)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("tam_add_confirm");
            parameter.setCloseCallBack(new CloseCallBack(this, "addDraft"));
            parameter.setCustomParam("type", "draft");
            this.getView().showForm(parameter);
        }
    }

    /**
     * Builds one combo item per resolved template, captioned from the template-type map, and puts
     * them only on the first "templatetype" scheme column. The same list is then set as the list's
     * base filter, so rows of other template types stay out whatever the user picks in the scheme.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> schemeColumnList = args.getSchemeFilterColumns();
        List<String> templates = getTemplateTypeList();
        List<ComboItem> combos = new ArrayList<>(templates.size());
        for (String template : templates) {
            ComboItem item = new ComboItem();
            item.setValue(template);
            item.setCaption(new LocaleString(TemplateTypeConstant.getNsrtypemap().get(template)));
            combos.add(item);
        }
        for (FilterColumn column : schemeColumnList) {
            if ("templatetype".equals(column.getFieldName())) {
                SchemeFilterColumn typeColumn = (SchemeFilterColumn) column;
                typeColumn.setComboItems(combos);
                break;
            }
        }
        QFilter typeFilter = new QFilter("templatetype", "in", templates);
        BillList billlist = this.getControl("billlistap");
        billlist.getFilterParameter().setFilter(typeFilter);
    }

    /**
     * Resolves templates in this order: the DraftTypeEnum entry for app id plus draft type, then
     * the itp quarterly special case, then every key of the template-type map. The app id comes
     * from the form parameter, or from the "appid" custom parameter when that is empty. The itp
     * case is reached only when the first lookup returns null.
     */
    private List<String> getTemplateTypeList() {
        String appId = this.getView().getFormShowParameter().getAppId();
        LOGGER.info("DraftQueryListPlugin --- system_appid: {}", appId);
        if (EmptyCheckUtils.isEmpty(appId)) {
            appId = (String) this.getView().getFormShowParameter().getCustomParam("appid");
            LOGGER.info("DraftQueryListPlugin --- custom_appid: {}", appId);
        }
        String draftType = (String) this.getView().getFormShowParameter().getCustomParam("drafttype");
        DraftTypeEnum taxTypeEnum = DraftTypeEnum.valueOfAppId(appId, draftType);
        if (taxTypeEnum != null) {
            return Stream.of(taxTypeEnum.getTemplates()).collect(Collectors.toList());
        }
        //itp 应用的企业所得税季报沿用 tccit 的模板
        if ("itp".equals(appId) && "qysdsjb".equals(draftType)) {
            return Stream.of(DraftTypeEnum.valueOfAppId("tccit", "qysdsjb").getTemplates()).collect(Collectors.toList());
        }

        // Copying the key set gives the caller a list it can use without touching the map itself.
        return new ArrayList<>(TemplateTypeConstant.getNsrtypemap().keySet());
    }


    /**
     * Changes only display text. A template code shows its mapped caption, or an empty string when
     * unmapped. The startdate cell shows the row's start and end dates joined, in the current
     * user's date format.
     */
    @Override
    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        if ("templatetype".equals(columnDesc.getKey())) {
            String templatetype = data.getString("templatetype");
            e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(templatetype, ""));
        } else if ("startdate".equals(columnDesc.getKey())) {
            String date = DateUtils.getStartToEndDate(data.getDate("startdate"), data.getDate("enddate"), InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
            e.setFormatValue(date);
        }
    }

    /**
     * Wraps the default provider so every page it returns, first or later, carries the refundable
     * amount for each row.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection data = super.getData(start, limit);
                Map<String, BigDecimal> taxrefundableMap = getTaxrefundable(data);
                for (DynamicObject datum : data) {
                    DynamicObjectType dynamicObjectType = datum.getDynamicObjectType();
                    DataEntityPropertyCollection properties = dynamicObjectType.getProperties();
                    // The property is added to the row's type only when absent, so later rows and
                    // pages sharing that type do not add it again.
                    if (!properties.containsKey("taxrefundable")) {
                        dynamicObjectType.addProperty(new DynamicSimpleProperty("taxrefundable", BigDecimal.class, BigDecimal.ZERO));
                    }
                    // A row whose id has no entry in the map gets null here, not the property's
                    // zero default.
                    datum.set("taxrefundable", taxrefundableMap.get(datum.getString("id")));
                }
                return data;
            }
        });
    }

    /**
     * Splits the page's row ids into five groups by template type and loads each group from its
     * source bill, reading only one entry field. The summary group matches by wrapping the type in
     * "#" before the contains check. For example, "draft_zzsybnsr" becomes "#draft_zzsybnsr#",
     * which is not in the list string, because there that prefix is followed by "_yz" and not by
     * "#". Plain general-taxpayer drafts therefore fall only in their own group.
     */
    private Map<String, BigDecimal> getTaxrefundable(DynamicObjectCollection data) {
        // 季度申报
        List<Long> qysdsjbIds = data.stream().filter(e -> "draft_qysdsjb".equals(e.getString("templatetype"))).map(e -> e.getLong("id")).collect(Collectors.toList());
        // 年度申报
        List<Long> qysdsnbIds = data.stream().filter(e -> "draft_qysdsnb".equals(e.getString("templatetype"))).map(e -> e.getLong("id")).collect(Collectors.toList());
        //一般纳税人申报表
        List<Long> zzsybnsrIds = data.stream().filter(e -> "draft_zzsybnsr".equals(e.getString("templatetype"))).map(e -> e.getLong("id")).collect(Collectors.toList());
        //小规模纳税人申报表
        List<Long> zzsxgmnsrIds = data.stream().filter(e -> "draft_zzsxgmnsr".equals(e.getString("templatetype"))).map(e -> e.getLong("id")).collect(Collectors.toList());
        //一般纳税人申报汇总
        List<Long> zzsybnsrYbhzIds = data.stream().filter(e -> "#draft_zzsybnsr_yz_zjg#draft_zzsybnsr_ybhz#draft_zzsybnsr_hz_zjg#".contains("#" + e.getString("templatetype") + "#")).map(e -> e.getLong("id")).collect(Collectors.toList());
        // Each load fetches just the id plus the one amount field. The three VAT groups read
        // different entry collections of the same entity.
        DynamicObject[] qysdsjb = BusinessDataServiceHelper.load("tccit_seasonal_dg_bill", "entryentity.bqybtse", new QFilter[]{new QFilter("id", "in", qysdsjbIds)});
        DynamicObject[] qysdsnb = BusinessDataServiceHelper.load("tccit_year_dg_bill", "entryentity.bnybtsdse", new QFilter[]{new QFilter("id", "in", qysdsnbIds)});
        //一般纳税人申报表
        DynamicObject[] zzsybnsr = BusinessDataServiceHelper.load("tcvat_query_ybnsr", "entryentity.ybtse", new QFilter[]{new QFilter("id", "in", zzsybnsrIds)});
        //小规模纳税人申报表
        DynamicObject[] zzsxgmnsr = BusinessDataServiceHelper.load("tcvat_query_ybnsr", "xgmnsrentryentity.xgmnsrybtse", new QFilter[]{new QFilter("id", "in", zzsxgmnsrIds)});
        //一般纳税人申报汇总
        DynamicObject[] zzsybnsrYbhz = BusinessDataServiceHelper.load("tcvat_query_ybnsr", "ybhzentryentity.ybhzybtse", new QFilter[]{new QFilter("id", "in", zzsybnsrYbhzIds)});
        // Maps bill id as a string to the amount on the first entry row. A bill with no entry rows
        // maps to zero.
        Map<String, BigDecimal> qysdsjbMap = Arrays.stream(qysdsjb).collect(Collectors.toMap(e -> e.getString("id"), e -> e.getDynamicObjectCollection("entryentity").size() > 0 ? e.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("bqybtse") : BigDecimal.ZERO));
        Map<String, BigDecimal> qysdsnbMap = Arrays.stream(qysdsnb).collect(Collectors.toMap(e -> e.getString("id"), e -> e.getDynamicObjectCollection("entryentity").size() > 0 ? e.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("bnybtsdse") : BigDecimal.ZERO));
        //一般纳税人申报表
        Map<String, BigDecimal> zzsybnsrMap = Arrays.stream(zzsybnsr).collect(Collectors.toMap(e -> e.getString("id"), e -> e.getDynamicObjectCollection("entryentity").size() > 0 ? e.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("ybtse") : BigDecimal.ZERO));
        //小规模纳税人申报表
        Map<String, BigDecimal> zzsxgmnsrMap = Arrays.stream(zzsxgmnsr).collect(Collectors.toMap(e -> e.getString("id"), e -> e.getDynamicObjectCollection("xgmnsrentryentity").size() > 0 ? e.getDynamicObjectCollection("xgmnsrentryentity").get(0).getBigDecimal("xgmnsrybtse") : BigDecimal.ZERO));
        //一般纳税人申报汇总
        Map<String, BigDecimal> zzsybnsrYbhzMap = Arrays.stream(zzsybnsrYbhz).collect(Collectors.toMap(e -> e.getString("id"), e -> e.getDynamicObjectCollection("ybhzentryentity").size() > 0 ? e.getDynamicObjectCollection("ybhzentryentity").get(0).getBigDecimal("ybhzybtse") : BigDecimal.ZERO));
        // Merging into one map is safe from overwrites because each row id falls into at most one
        // group, given that the five type tests do not overlap.
        qysdsjbMap.putAll(qysdsnbMap);
        qysdsjbMap.putAll(zzsybnsrMap);
        qysdsjbMap.putAll(zzsxgmnsrMap);
        qysdsjbMap.putAll(zzsybnsrYbhzMap);
        return qysdsjbMap;
    }

    /**
     * Cancels the platform's default link handling so the click always opens the configured draft
     * page for the current row.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        openDraftPageOrDeclarePage(list, true);
    }

    /**
     * Flattens every incoming filter with recombine. A "startdate <" condition becomes "enddate
     * <=" on the same value, so the upper bound applies to the end of the period. Other startdate
     * conditions pass through unchanged.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> resultFilter = new ArrayList<>();
        for (QFilter eQFilter : e.getQFilters()) {
            for (QFilter filter : eQFilter.recombine()) {
                if ("startdate".equals(filter.getProperty())) {
                    if ("<".equals(filter.getCP())) {
                        resultFilter.add(new QFilter("enddate", "<=", filter.getValue()));
                    } else {
                        resultFilter.add(filter);
                    }
                } else {
                    resultFilter.add(filter);
                }
            }
        }
        // Always limits the list to drafts whose purpose is "nssb". The template restriction below
        // uses the app id alone, with a null draft type.
        resultFilter.add(new QFilter("draftpurpose", "=", "nssb"));
        String appId = this.getView().getFormShowParameter().getAppId();
        DraftTypeEnum taxTypeEnum = DraftTypeEnum.valueOfAppId(appId, null);
        if (taxTypeEnum != null) {
            List<String> filterList = Stream.of(taxTypeEnum.getTemplates()).collect(Collectors.toList());
            resultFilter.add(new QFilter("templatetype", "in", filterList));
        }
        // The event's own filter list is emptied and refilled in place, because that list is what
        // the query uses.
        e.getQFilters().clear();
        e.getQFilters().addAll(resultFilter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Runs only after a successful "createsbb". No selection shows a tip, several rows go to
        // the background job, and a single row opens its declare page.
        if ("createsbb".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            BillList billlist = this.getControl("billlistap");
            ListSelectedRowCollection list = billlist.getSelectedRows();
            if (list == null || list.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据", "TamDraftListPlugin_0", "taxc-tam", new Object[0]));
            } else {
                if (list.size() > 1) {
                    //多条数据时产生的动作
                    batchGeneration(list.getPrimaryKeyValues());
                } else {
                    // The single-row path reads the list's current selected row, not the selection
                    // collection checked above.
                    openDraftPageOrDeclarePage(billlist, false);
                }
            }
        }
    }


    /**
     * Joins the primary keys into one comma-separated string; for example, keys 101 and 102 become
     * "101,102". The job receives this string and gets a fresh UUID as its id. The dispatch does
     * not wait: the task list opens and a message says to check it later.
     */
    private void batchGeneration(Object[] primaryKeyValues) {
        String collect = Arrays.stream(primaryKeyValues).map(s->s.toString()).collect(Collectors.joining(","));
        // 构建任务信息
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("tam");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName("BatchDeclareTask");
        jobInfo.setId(UUID.randomUUID().toString());
        //指定依赖的业务代码类
        jobInfo.setTaskClassname("kd.taxc.tam.business.mq.declare.BatchDeclareTask");
        Map<String, Object> businessParams = new HashMap<>();
        //指定在Task类的schedule方法中通过jobInfo.getParams()能获取的内容
        businessParams.put("tamDraftBillIds", collect);
        businessParams.put("executeType", "2");
        businessParams.put("combinedeclare", false);
        // Records the id of the current request user in the job parameters.
        businessParams.put("userid", RequestContext.get().getUserId());
        jobInfo.setParams(businessParams);
        // 触发调度任务
        ScheduleServiceHelper.dispatch(jobInfo);
        PageShowCommon.showBillList(ShowType.MainNewTabPage,
                "tam_declare_bill",
                this.getView(),      // 当前视图
                null,
                ResManager.loadKDString("申报表任务列表","TamDraftListPlugin_1","taxc-tam"),        // 弹出 form 页面的 title
                null);
        this.getView()
                .showMessage(ResManager.loadKDString("系统自动新增程序已执行，请稍后查询申报表任务列表","TamDraftListPlugin_2","taxc-tam"));
    }

    /**
     * Loads the full draft record for the list's current row and passes org id and name, template
     * type, period bounds as yyyy-MM-dd strings and draft purpose as custom parameters.
     * TemplateEnum maps the template type to two form ids, and the flag chooses the draft page
     * (true) or the declare page (false), opened in a new main tab.
     */
    private void openDraftPageOrDeclarePage(BillList list, boolean openDraftPage) {
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        DynamicObject object = BusinessDataServiceHelper.loadSingle(currentSelectedRowInfo.getPrimaryKeyValue(), "tctb_draft_main");
        String templatetype = object.getString("templatetype");
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put(ORGID_KEY, object.getDynamicObject("org").getString("id"));
        customParams.put(ORGNAME_KEY, object.getDynamicObject("org").getString("name"));
        Date skssqq = object.getDate("startdate");
        Date skssqz = object.getDate("enddate");
        customParams.put("templatetype", templatetype);
        customParams.put("skssqq", DateUtils.format(skssqq, "yyyy-MM-dd"));
        customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
        customParams.put("draftpurpose", object.getString("draftpurpose"));
        TemplateEnum draftEnum = TemplateEnum.getEnumByDraftType(templatetype);
        FormShowParameter param = new FormShowParameter();
        if (openDraftPage) {
            param.setFormId(draftEnum.getDraftPage());
        } else {
            param.setFormId(draftEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }
}
