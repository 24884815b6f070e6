/*
 * Runs a tax-task center form with a declaration half (declaration drafts and returns by month)
 * and an accrual half, each shown as a row of sub-tabs over bill lists plus a panel of counters
 * and progress bars. initialize wires listeners to six tab controls, nine bill lists, the org
 * picker, two toolbars and two buttons. Every list load passes through setFilter, which narrows
 * rows to the org set from getOrgList and the month taken from the declare or accrual date.
 * Toolbar operations are routed in beforeDoOperation by the active inner tab and sub-tab, and
 * successful work posts the client callback "aysnrefreshbtn" so clientCallBack recomputes the
 * counters. The page cache key "lastDate" carries the last loaded declaration month between
 * afterCreateNewData and propertyChanged.
 */
package kd.taxc.tam.formplugin.task;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleFetchConstant;
import kd.taxc.bdtaxr.common.constant.TaxAppEnum;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.helper.DeclareCustomParamsHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.ProvisionHyperlinkParamsEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.helper.bos.view.ViewDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.draft.CalcTaskClick;
import kd.taxc.bdtaxr.common.taxdeclare.dto.TaxableListDto;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.DeclareUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.exception.ThrowableHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.tam.business.job.JobDispatchFormHelper;
import kd.taxc.tam.business.task.TaskCenterFormRecalTask;
import kd.taxc.tam.business.task.TaskCenterService;
import kd.taxc.tam.common.util.DeclareCommonUtil;
import kd.taxc.tam.formplugin.draft.TamDraftListPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 申报任务中心
 */
public class TaskCenterFormPlugin extends AbstractFormPlugin implements TabSelectListener, BeforeF7SelectListener, HyperLinkClickListener {
    /**
     * Used only for failures to open a flowchart and for drafts that have no template type.
     */
    private static Log log = LogFactory.getLog(TaskCenterFormPlugin.class);

    /**
     * 缴款
     */
    private static final String PAY = "pay";

    //Nssb,Ssjt
    private static final Map<String, String> TAP_MAP = new HashMap<String, String>() {
        {
            // Maps an outer tab control to the inner tab control that tabSelected should switch
            // together with it.
            put("tabap1", "tabap2");
            put("tabap3", "tabap4");
            put("tabap5", "tabap6");
        }
    };

    /**
     * Maps a page key that has just been selected to the page that tabSelected activates in the
     * paired tab; for example selecting "nssb1" in "tabap1" activates "nssb2" in "tabap2".
     */
    private static final Map<String, String> TAP_PAGE_MAP = new HashMap<String, String>() {
        {
            put("nssb1", "nssb2");
            put("wsstabpageap", "wsstabpageap1");
            put("ssdgtabpageap", "ssdgtabpageap1");
            put("wsbtabpageap", "wsbtabpageap1");
            put("wjktabpageap", "wjktabpageap1");
            put("ywctabpageap", "ywctabpageap1");
            put("sjjt1", "sjjt2");
            put("wsstabpageap2", "wsstabpageap11");
            put("wsbtabpageap2", "wsbtabpageap11");
            put("wjktabpageap2", "wjktabpageap11");
            put("ywctabpageap2", "ywctabpageap11");
        }
    };
    /**
     * Holds the declaration sub-pages only; setFilter uses its values to tell declaration lists,
     * which are filtered by declare date, from accrual lists, which are filtered by accrual date.
     */
    private static final Map<String, String> NSSB_TAP_PAGE_LIST_MAP = new HashMap<String, String>() {
        {
            put("wsstabpageap1", "billlistap");
            put("ssdgtabpageap1", "billlistap8");
            put("wsbtabpageap1", "billlistap1");
            put("wjktabpageap1", "billlistap2");
            put("ywctabpageap1", "billlistap3");
        }
    };
    /**
     * Every sub-page that has a list, declaration and accrual alike; refreshList looks the list up
     * here, and a page with no entry, such as "nssb2", refreshes nothing.
     */
    private static final Map<String, String> TAP_PAGE_LIST_MAP = new HashMap<String, String>() {
        {
            put("wsstabpageap1", "billlistap");
            put("ssdgtabpageap1", "billlistap8");
            put("wsbtabpageap1", "billlistap1");
            put("wjktabpageap1", "billlistap2");
            put("ywctabpageap1", "billlistap3");
            put("wsstabpageap11", "billlistap4");
            put("wsbtabpageap11", "billlistap5");
            put("wjktabpageap11", "billlistap6");
            put("ywctabpageap11", "billlistap7");
        }
    };

    /**
     * These keys serve both as toolbar operation keys and as close-callback action ids, which lets
     * closedCallBack tell which dialog returned.
     */
    private static final String SJJS = "sjjs";
    private static final String AYSNREFRESHBTN = "aysnrefreshbtn";
    private static final String WSSSJTB = "wsssjtb";
    private static final String WJTSJTB = "wjtsjtb";

    /**
     * Used as operation keys and, through beforeDoInvalid, as confirm callback ids that
     * confirmCallBack checks.
     */
    private static final String INVALID = "invalid";
    private static final String RECTIFY = "rectify";

    /**
     * Routed to doRecalDeclareBtn, which starts a background job rather than a direct operation.
     */
    private static final String RECALDECLARE = "recaldeclare";

    private static final String DIRECTDECLARE = "btn_directdeclare";

    private static final String DIRECTPAY = "btn_directpay";

    /**
     * Buttons shown for each sub-page, accrual pages included; changeNssbBtnShow hides the union
     * of all arrays and then shows only the current page's array.
     */
    private static final Map<String, String[]> NSSB_TAP_PAGE_BTN_MAP = new HashMap<String, String[]>() {
        {
            put("wsstabpageap1", new String[]{"sjjs", "wsssjtb", "declaredate"});
            put("ssdgtabpageap1", new String[]{"submit", "unsubmit", "audit", "unaudit", "viewflowchart", "recaldeclare", "declaredate"});
            put("wsbtabpageap1", new String[]{"submit", "unsubmit", "audit", "unaudit", "viewflowchart", "btn_directdeclare", "apply","declaredate"});
            put("wjktabpageap1", new String[]{"viewflowchart", "cancelapply", "pay", "btn_directpay", "declaredate","invalid", "rectify"});
            put("ywctabpageap1", new String[]{"viewflowchart", "cancelpay", "declaredate","invalid", "rectify"});
            put("wsstabpageap11", new String[]{"sjjt", "wjtsjtb", "accrualdate"});
            put("wsbtabpageap11", new String[]{"submit1", "unsubmit", "audit1", "unaudit", "viewflowchart1", "baritemap", "accrualdate"});
            put("wjktabpageap11", new String[]{"submit1", "unsubmit", "audit1", "unaudit", "viewflowchart1", "generatevoucher", "accrualdate"});
            put("ywctabpageap11", new String[]{"deletevoucher", "accrualdate"});
        }
    };

    /**
     * An operation key must be in this set for beforeDoOperation to handle it on the declaration
     * tab; other keys pass through untouched.
     */
    private static final Set<String> NSSB_ALL_ITEM_KEY = Sets.newHashSet("sjjs", "wsssjtb", "submit",
            "unsubmit", "audit", "unaudit", "viewflowchart", "recaldeclare", "btn_directdeclare", "btn_directpay", "apply", "cancelapply", "pay", "cancelpay","invalid", "rectify");

    /**
     * Keys that run as a plain entity operation, on draft bills or on declaration bills depending
     * on the current sub-page.
     */
    private static final Set<String> NSSB_OPER_KEY = Sets.newHashSet("sjjs",
            "submit", "unsubmit", "audit", "unaudit", "apply", "cancelapply", "pay", "cancelpay","invalid", "rectify");

    /**
     * Same gate as the declaration set, applied when the inner tab shows the accrual half.
     */
    private static final Set<String> SJJT_ALL_ITEM_KEY = Sets.newHashSet("sjjt", "wjtsjtb",
            "submit", "unsubmit", "audit", "unaudit", "newjtd", "generatevoucher", "viewflowchart", "deletevoucher");

    /**
     * Keys that run through OperationServiceHelper against accrual drafts or accrual bills.
     */
    private static final Set<String> SJJT_OPER_KEY = Sets.newHashSet("submit",
            "unsubmit", "audit", "unaudit", "newjtd", "generatevoucher", "deletevoucher");

    /**
     * Every key must be a Tab on the form, because addControlListeners casts each one to add the
     * select listener.
     */
    private static final Set<String> TABAP_LIST = Sets.newHashSet("tabap1", "tabap2", "tabap3", "tabap4", "tabap5", "tabap6");
    /**
     * Each list here gets package-data, hyperlink and filter listeners; only "billlistap8" also
     * gets a data-provider listener.
     */
    private static final Set<String> BILLLISTAP_LIST = Sets.newHashSet("billlistap", "billlistap1", "billlistap2",
            "billlistap3", "billlistap4", "billlistap5", "billlistap6", "billlistap7", "billlistap8");

    /**
     * Query entity that links each org and month to its declaration number and draft number.
     */
    private static final String BDTAXR_TAXABLE_LISTING = "bdtaxr_taxable_listing";
    private static final String DECLARE_MAIN_TSD = "tpo_declare_main_tsd";


    /**
     * Listeners must be attached here, before the controls raise any events.
     */
    @Override
    public void initialize() {
        super.initialize();
        addControlListeners();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    /**
     * Called once from initialize; the order in which the groups are registered does not matter
     * because each is independent.
     */
    private void addControlListeners() {
        // Each key in TABAP_LIST is cast to Tab, so a key that is not a tab control throws
        // ClassCastException here.
        TABAP_LIST.forEach(e -> ((Tab) getControl(e)).addTabSelectListener(this));
        BILLLISTAP_LIST.forEach(e -> {
            BillList billlistap = getView().getControl(e);
            billlistap.addPackageDataListener(this::packageData);
            // The draft list borrows its data provider from TamDraftListPlugin, so its rows are
            // produced the same way the draft list form produces them.
            if ("billlistap8".equals(e)) {
                billlistap.addCreateListDataProviderListener(this::beforeCreateListDataProvider);
            }
            billlistap.addHyperClickListener(this);
            billlistap.addSetFilterListener(this::setFilter);
        });
        // The org picker's F7 list is narrowed in beforeF7Select.
        MulBasedataEdit control = getControl("org");
        control.addBeforeF7SelectListener(this);
        // Toolbar item clicks reach beforeDoOperation as entity operations.
        addItemClickListeners("toolbarap");
        addItemClickListeners("toolbarap1");
        // click reacts only to "refreshbtn".
        addClickListeners("refreshbtn", AYSNREFRESHBTN);
    }

    /**
     * 报表查询条件
     */
    public void setFilter(SetFilterEvent e) {
        // Runs as the set-filter listener of each of the nine lists and adds conditions to the
        // list's own filter list; lists outside TAP_PAGE_LIST_MAP get nothing added.
        BillList billList = (BillList) e.getSource();
        // Both dates are first days of a month or null, so they can be compared by equality
        // against the month fields.
        Date declareDate = getDeclareDate();
        Date startDate = getJtDate();
        Date endDate = DateUtils.getLastDateOfMonth(startDate);
        String listKey = billList.getKey();
        // Values of TAP_PAGE_LIST_MAP cover every list that this method filters.
        if (TAP_PAGE_LIST_MAP.values().contains(listKey)) {
            List<Long> orgList = getOrgList();
            List<QFilter> qFilters = e.getQFilters();
            //是否申报
            if (NSSB_TAP_PAGE_LIST_MAP.values().contains(listKey)) {
                // Without a declare date, the else branch adds a condition that matches no row, so
                // the declaration lists show empty.
                if (declareDate != null) {
                    //本期&未生成
                    if ("billlistap".equals(listKey)) {
                        // "Not generated" list: listing rows of the month whose declaration status
                        // is still nodata, restricted to the default tax system and area group.
                        QFilter qFilter = new QFilter("org", QCP.in, orgList)
                                .and("month", QCP.equals, declareDate)
                                .and("declarestatus", "=", "nodata")
                                .and("taxationsys", QCP.equals, RuleFetchConstant.DEFALUT_TAXSYSTEM)
                                .and("taxareagroup", QCP.equals, RuleFetchConstant.DEFALUT_TAXAREAGROUP)
                                .and("sbbcategory", "!=", "xfsjfj");
                        qFilters.add(qFilter);
                    } else if ("billlistap8".equals(listKey)) {
                        // The draft list takes the separate draft-number route in doAddSsdgFilter.
                        doAddSsdgFilter(declareDate, orgList, qFilters);
                    } else {
                        // The remaining three declaration lists are built in two steps: find this
                        // month's listing rows that have a declaration number, then filter the
                        // list's own bills by those numbers.
                        QFilter qFilter = new QFilter("org", QCP.in, orgList)
                                .and("month", QCP.equals, declareDate)
                                .and(QFilter.isNotNull("sbbno"))
                                .and("taxationsys", QCP.equals, RuleFetchConstant.DEFALUT_TAXSYSTEM)
                                .and("taxareagroup", QCP.equals, RuleFetchConstant.DEFALUT_TAXAREAGROUP)
                                .and("sbbcategory", "!=", "xfsjfj");
                        DynamicObjectCollection taxableListing = QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING,
                                "org,skssqq,skssqz,id,templatetype,sbbno", qFilter.toArray());
                        // Blank numbers are dropped; for listing rows numbered A, B and blank the
                        // set is {A, B}.
                        Set<String> sbbnos = taxableListing.stream()
                                .filter(a -> StringUtil.isNotBlank(a.getString("sbbno")))
                                .map(a -> a.getString("sbbno"))
                                .collect(Collectors.toSet());
                        //本期&未申报
                        if ("billlistap1".equals(listKey)) {
                            // Not declared: any status except declared.
                            QFilter sbQFilter = new QFilter("org", QCP.in, orgList)
                                    .and("billno", QCP.in, sbbnos)
                                    .and("declarestatus", "!=", "declared");
                            qFilters.add(sbQFilter);
                        }
                        //本期&未缴款
                        if ("billlistap2".equals(listKey)) {
                            // Declared but with a pay status outside the three settled values.
                            QFilter sbQFilter = new QFilter("org", QCP.in, orgList)
                                    .and("declarestatus", QCP.equals, "declared")
                                    .and("billno", QCP.in, sbbnos)
                                    .and("paystatus", "not in", new String[]{"paid", "nopay", "partpaid"});
                            qFilters.add(sbQFilter);
                        }
                        //本期&已缴款 (已缴纳+无需缴纳+部分缴纳)
                        if ("billlistap3".equals(listKey)) {
                            // Settled, meaning paid, nopay or partpaid; the declaration status is
                            // not checked here.
                            QFilter sbQFilter = new QFilter("org", QCP.in, orgList)
                                    .and("billno", QCP.in, sbbnos)
                                    .and("paystatus", "in", new String[]{"paid", "nopay", "partpaid"});
                            qFilters.add(sbQFilter);
                        }
                    }
                } else {
                    //报表不显示
                    qFilters.add(QFilter.of("1 != 1"));
                }
                // Declaration lists end here and never reach the accrual filter below.
                return;
            }

            //是否计提
            if (startDate != null) {
                // Accrual conditions come from TaskCenterService for the month running from
                // startDate to its last day.
                TaskCenterService.setSjjtListFilter(listKey, orgList, startDate, endDate, qFilters);
            } else {
                // Without an accrual date, the accrual lists show no rows.
                qFilters.add(QFilter.of("1 != 1"));
            }
        }

    }

    /**
     * Keeps drafts whose listing row for the month has a draft status other than noneed or nodata,
     * matched to the list by draft number.
     */
    private void doAddSsdgFilter(Date declareDate, List<Long> orgList, List<QFilter> qFilters) {
        QFilter qFilter = new QFilter("org", QCP.in, orgList)
                .and("month", QCP.equals, declareDate)
                .and("draftstatus", "not in", Arrays.asList("noneed", "nodata"))
                .and("taxationsys", QCP.equals, RuleFetchConstant.DEFALUT_TAXSYSTEM)
                .and("taxareagroup", QCP.equals, RuleFetchConstant.DEFALUT_TAXAREAGROUP);
        DynamicObjectCollection taxableListing = QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING,
                "org,skssqq,skssqz,id,templatetype,draftno", qFilter.toArray());
        // Blank draft numbers are left out of the set before it is used as an "in" condition.
        Set<String> draftnos = taxableListing.stream()
                .filter(a -> StringUtil.isNotBlank(a.getString("draftno")))
                .map(a -> a.getString("draftno"))
                .collect(Collectors.toSet());
        QFilter draftnoQFilter = new QFilter("billno", QCP.in, draftnos);
        qFilters.add(draftnoQFilter);
    }

    /**
     * Sets the declaration defaults once when the form is created and loads every list and
     * counter.
     */
    public void afterCreateNewData(EventObject e) {
        //默认日期为当前日期
        getModel().setValue("declaredate", new Date());
        // The cached month must match the date just set, so that propertyChanged can later tell a
        // real month change from a change of day within the same month.
        getPageCache().put("lastDate", DateUtils.format(getDeclareDate()));
        // An empty key makes getNssbCurListTab read "tabap4", the declaration sub-tab row.
        String nssbCurTab = getNssbCurListTab("");
        changeNssbBtnShow(nssbCurTab);
        updateNssbShow();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        Tab source = (Tab) tabSelectEvent.getSource();
        String tabKey = source.getKey();
        String tabPageKey = tabSelectEvent.getTabKey();
        //点一级标签时，默认选中候选
        String targetKey = TAP_MAP.get(tabKey);
        // Both lookups must hit before a paired page is activated; a page or tab that has no pair
        // changes nothing.
        String targetPageKey = TAP_PAGE_MAP.get(tabPageKey);
        if (StringUtil.isNotEmpty(targetKey) && StringUtil.isNotEmpty(targetPageKey)) {
            ((Tab) getControl(targetKey)).activeTab(targetPageKey);
        }
        //申报分页面
        if ("nssb2".equals(tabPageKey) || "tabap4".equals(tabKey)) {
            // Selecting on "tabap2" means the declaration half itself was chosen, so the current
            // sub-page has to be read from "tabap4".
            if ("tabap2".equals(tabKey)) {
                tabKey = "tabap4";
            }
            // A declare date cleared earlier is restored to today so the lists and buttons have a
            // month to work with.
            if (getModel().getValue("declaredate") == null) {
                getModel().setValue("declaredate", new Date());
            }
            // Example: selecting "nssb2" while "tabap4" is on "wsbtabpageap1" shows that page's
            // buttons and reloads "billlistap1".
            tabPageKey = getNssbCurListTab(tabKey);
            changeNssbBtnShow(tabPageKey);
            refreshList(tabPageKey);
        }
        //计提分页面
        if ("sjjt2".equals(tabPageKey) || "tabap6".equals(tabKey)) {
            // The accrual date gets its default only when the whole accrual half is selected, not
            // when a sub-page changes.
            if ("tabap2".equals(tabKey)) {
                if (getModel().getValue("accrualdate") == null) {
                    getModel().setValue("accrualdate", new Date());
                }
                tabKey = "tabap6";
            }
            // The accrual sub-tab row is "tabap6"; an empty key resolves to the same row.
            tabPageKey = getSjjtCurListTab(tabKey);
            //更换按钮状态
            changeNssbBtnShow(tabPageKey);
            // The counters and the list share the same month range, from the first day given by
            // getJtDate to the month's last day.
            List<Long> orgList = getOrgList();
            Date startDate = this.getJtDate();
            Date endDate = DateUtils.getLastDateOfMonth(startDate);
            //统计指标值
            calcSjjtStat(orgList, startDate, endDate);
            //刷新列表
            refreshList(tabPageKey);

        }
    }

    /**
     * Returns the key of the page currently active in the given tab control, defaulting to the
     * declaration sub-tab row "tabap4".
     */
    public String getNssbCurListTab(String tabKey) {
        if (StringUtil.isBlank(tabKey)) {
            tabKey = "tabap4";
        }
        Tab source = getView().getControl(tabKey);
        return source.getCurrentTab();
    }

    /**
     * Same as getNssbCurListTab but defaulting to the accrual sub-tab row "tabap6".
     */
    public String getSjjtCurListTab(String tabKey) {
        if (StringUtil.isBlank(tabKey)) {
            tabKey = "tabap6";
        }
        Tab source = getView().getControl(tabKey);
        return source.getCurrentTab();
    }

    /**
     * Formats cells in all nine lists; column keys share a base name and carry a list-specific
     * suffix, and each branch reads the row fields that have the same suffix.
     */
    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String columnDescKey = columnDesc.getKey();
        // The checks run in order, so a column starting with "type" is handled before any later
        // branch is considered.
        if (columnDescKey.startsWith("type")) {
            // The suffix is whatever remains after "type" is removed; column "type4" reads field
            // "type4", column "type" reads field "type".
            String suffix = columnDescKey.replace("type", "");
            //申报表类型
            String type = data.getString("type" + suffix);
            // Unknown type codes are shown as an empty cell rather than the raw code.
            e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(type, ""));
        } else if (columnDescKey.contains("skssqq")) {
            // 申报所属期/计提所属期
            String suffix = columnDescKey.replace("skssqq", "");
            // Example: column "skssqq2" shows the range from fields "skssqq2" to "skssqz2" in the
            // current user's date format.
            String date = DateUtils.getStartToEndDate(data.getDate("skssqq" + suffix),
                    data.getDate("skssqz" + suffix),
                    InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
            e.setFormatValue(date);
        } else if (columnDescKey.contains("riskcontent")) {
            // 风险信息
            String suffix = columnDescKey.replace("riskcontent", "");
            // A risk cell reading "normal" loses its hyperlink, so only rows with risk content
            // open the risk dialog.
            if ("normal".equals(e.getFormatValue())) {
                e.getNoLinkKey().add("riskcontent" + suffix);
            }
        } else if (columnDescKey.startsWith("startdate")) {
            // 时间范围
            String suffix = columnDescKey.replace("startdate", "");
            // Accrual ranges use start and end date fields with the same suffix.
            String date = DateUtils.getStartToEndDate(data.getDate("startdate" + suffix),
                    data.getDate("enddate" + suffix),
                    InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
            e.setFormatValue(date);
        }
    }

    /**
     * Delegates to a new TamDraftListPlugin on each call; that instance holds no state from this
     * form.
     */
    private void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        new TamDraftListPlugin().beforeCreateListDataProvider(args);
    }

    /**
     * Shared by declaration and accrual pages because NSSB_TAP_PAGE_BTN_MAP holds entries for
     * both.
     */
    private void changeNssbBtnShow(String tabPageKey) {
        String[] keys = NSSB_TAP_PAGE_BTN_MAP.values().stream().flatMap(a -> Arrays.stream(a)).toArray(String[]::new);
        // Hiding the full union first makes sure no button from the previous page stays visible.
        getView().setVisible(Boolean.FALSE, keys);
        // A page missing from the map, such as "nssb2", leaves every mapped button hidden.
        if (NSSB_TAP_PAGE_BTN_MAP.containsKey(tabPageKey)) {
            getView().setVisible(Boolean.TRUE, NSSB_TAP_PAGE_BTN_MAP.get(tabPageKey));
        }
        //币别
        getView().setVisible(Boolean.FALSE, "currencyfield");
    }

    /**
     * Clearing the selection before the reload makes sure no stale row stays selected after the
     * filter changes.
     */
    private void refreshList(String tabPageKey) {
        String listKey = TAP_PAGE_LIST_MAP.get(tabPageKey);
        if (StringUtil.isNotEmpty(listKey)) {
            BillList billlistap = getView().getControl(listKey);
            billlistap.clearSelection();
            billlistap.refresh();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Field changes are ignored while "tabap1" is on a page other than "nssb1" or "sjjt1".
        String tabap1 = ((Tab) getControl("tabap1")).getCurrentTab();
        if ("nssb1".equals(tabap1)) {
            if ("org".equals(key)) {
                updateNssbShow();
                //申报月份变更
            } else if ("declaredate".equals(key)) {
                // "lastDate" holds the formatted first day of the month that was last loaded.
                String lastDate = getPageCache().get("lastDate");
                Date declareDate = getDeclareDate();
                // Dates are normalized to the first of the month, so moving from the 5th to the
                // 20th of the same month compares equal and skips the reload.
                if (!Objects.equals(DateUtils.format(declareDate), lastDate)) {
                    // A cleared date is cached as the text "null", so clearing it a second time
                    // does not reload again.
                    getPageCache().put("lastDate", declareDate!=null?DateUtils.format(declareDate):"null");
                    updateNssbShow();
                }
            }
        }
        // On the accrual page any field change, not just the accrual date, recomputes the accrual
        // counters and reloads the current accrual list.
        if ("sjjt1".equals(tabap1)) {
            List<Long> orgList = getOrgList();
            Date startDate = this.getJtDate();
            Date endDate = DateUtils.getLastDateOfMonth(startDate);
            calcSjjtStat(orgList, startDate, endDate);
            refreshList(((Tab) getControl("tabap6")).getCurrentTab());
        }
    }


    /**
     * Full reload: all nine lists, each of which passes through setFilter, then the declaration
     * counters, then the accrual counters.
     */
    private void updateNssbShow() {
        for (String tabPageKey : TAP_PAGE_LIST_MAP.keySet()) {
            refreshList(tabPageKey);
        }
        calcNssbStat();
        List<Long> orgList = getOrgList();
        Date startDate = this.getJtDate();
        Date endDate = DateUtils.getLastDateOfMonth(startDate);
        calcSjjtStat(orgList, startDate, endDate);
    }

    /**
     * 指标统计
     */
    private void calcNssbStat() {
        // Fills the declaration counters and both progress bars for the current month and org set;
        // with no declare date all values stay zero except the org count.
        Date declareDate = getDeclareDate();
        List<Long> orgList = getOrgList();
        //纳税组织数量
        long nsztsl = orgList.size();
        //申报表数量
        long sbbsl = 0L;
        //未生成
        long wss = 0L;
        //已生成
        long yss = 0L;
        //未缴款
        long wjk = 0L;
        //已缴款
        long ywc = 0L;
        //应缴纳税金
        BigDecimal yjnsj = BigDecimal.ZERO;
        //申报完成率
        BigDecimal sswcl = BigDecimal.ZERO;
        //缴款完成率
        BigDecimal jkwcl = BigDecimal.ZERO;
        // Two sources are read here: the listing rows give the generated and not-generated counts,
        // and the declaration bills give the tax and payment counts.
        if (declareDate != null) {
            // Every listing row of the month is counted, including rows that have no declaration
            // number yet.
            DynamicObjectCollection taxableList = getTaxableListByCondition(orgList, declareDate);
            QFilter qFilter = new QFilter("org", QCP.in, orgList)
                    .and("month", QCP.equals, declareDate)
                    .and(QFilter.isNotNull("sbbno"))
                    .and("taxationsys", QCP.equals, RuleFetchConstant.DEFALUT_TAXSYSTEM)
                    .and("taxareagroup", QCP.equals, RuleFetchConstant.DEFALUT_TAXAREAGROUP)
                    .and("sbbcategory", "!=", "xfsjfj");
            DynamicObjectCollection taxableListing = QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING,
                    "sbbno", qFilter.toArray());
            Set<String> sbbnos = taxableListing.stream()
                    .filter(a->StringUtil.isNotBlank(a.getString("sbbno")))
                    .map(a -> a.getString("sbbno"))
                    .collect(Collectors.toSet());
            // Declaration bills are matched through the numbers collected from listing rows, as in
            // setFilter.
            QFilter sbQFilter = new QFilter("org", QCP.in, orgList).and("billno", QCP.in, sbbnos);
            DynamicObjectCollection sbbs = QueryServiceHelper.query("tcvat_nsrxx", "billno,org,skssqq,skssqz,declarestatus,type,paystatus,bqybtse", sbQFilter.toArray());
            //申报表数量
            sbbsl = taxableList.size();
            // Example: nine listing rows of which two are nodata gives wss 2 and yss 7.
            wss = taxableList.stream().filter(a -> Objects.equals(a.getString("declarestatus"), "nodata")).count();
            yss = sbbsl - wss;
            // Scale 10 keeps the sum's precision until it is rounded to 2 places when written to
            // the model.
            yjnsj = BigDecimal.ZERO.setScale(10);
            for (DynamicObject sbb : sbbs) {
                BigDecimal bqybtse = sbb.getBigDecimal("bqybtse");
                // Only positive amounts add to the tax payable; refunds and zero rows leave the
                // sum unchanged.
                if (bqybtse.compareTo(BigDecimal.ZERO) > 0) {
                    yjnsj = yjnsj.add(bqybtse);
                }
                String declarestatus = sbb.getString("declarestatus");
                String paystatus = sbb.getString("paystatus");
                //已缴款状态
                HashSet<String> payStatSet = Sets.newHashSet("paid", "nopay", "partpaid");
                // A settled pay status counts as completed whatever the declaration status is.
                if (payStatSet.contains(paystatus)) {
                    ywc += 1;
                } else {
                    //申报过的才计入未缴款
                    if ("declared".equalsIgnoreCase(declarestatus)) {
                        // Unsettled bills count as unpaid only once they are declared; undeclared
                        // ones count in neither bucket.
                        wjk += 1;
                    }
                }
            }
            // The ratio is rounded to 2 decimals before scaling: 7/9 gives 0.78, then 78.00, and
            // the bar shows 78.
            sswcl = sbbsl == 0 ? BigDecimal.ZERO : new BigDecimal(yss).divide(new BigDecimal(sbbsl), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            // Paid count is divided by the listing row count, not by the number of declaration
            // bills.
            jkwcl = sbbsl == 0 ? BigDecimal.ZERO : new BigDecimal(ywc).divide(new BigDecimal(sbbsl), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
        }

        // All counters are written even when no date is set, so values from the previous month are
        // overwritten with zeros.
        getModel().setValue("nsztsl", nsztsl);
        getModel().setValue("sbbsl", sbbsl);
        getModel().setValue("wss", wss);
        getModel().setValue("yss", yss);
        // The model field "yjk" receives the completed-payment count.
        getModel().setValue("yjk", ywc);
        getModel().setValue("wjk", wjk);
        getModel().setValue("yjznj", yjnsj.setScale(2, RoundingMode.HALF_UP));
        ProgressBar progressbarap1 = getView().getControl("progressbarap1");
        // intValue drops the fraction, though the value already has no fraction beyond .00.
        progressbarap1.setPercent(sswcl.intValue());
        ProgressBar progressbarap = getView().getControl("progressbarap");
        progressbarap.setPercent(jkwcl.intValue());
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        if (AYSNREFRESHBTN.equals(e.getName())) {
            calcNssbStat();
            List<Long> orgList = getOrgList();
            Date startDate = this.getJtDate();
            Date endDate = DateUtils.getLastDateOfMonth(startDate);
            calcSjjtStat(orgList, startDate, endDate);
        }
    }

    /**
     * Uses the same conditions as the "not generated" list minus the status test, so it returns
     * every listing row for the month.
     */
    private DynamicObjectCollection getTaxableListByCondition(List<Long> orgList, Date declareDate) {
        QFilter qFilter = new QFilter("org", QCP.in, orgList)
                .and("month", QCP.equals, declareDate)
                .and("taxationsys", QCP.equals, RuleFetchConstant.DEFALUT_TAXSYSTEM)
                .and("taxareagroup", QCP.equals, RuleFetchConstant.DEFALUT_TAXAREAGROUP)
                .and("sbbcategory", "!=", "xfsjfj");
        return QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING,
                "id,org,skssqq,skssqz,paystatus,declarestatus,taxcatetory,taxauthority,sbbcategory,dgcategory,draftstatus,sbbno,month,modifytime,templatetype,templateid,deadline",
                qFilter.toArray());
    }

    /**
     * TaskCenterService returns a map keyed by the model field names that are written below.
     */
    private void calcSjjtStat(List<Long> orgList, Date startDate, Date endDate) {
        Map<String, Object> values = TaskCenterService.calcSjjtStat(orgList, startDate,endDate );
        getModel().setValue("nsztsl2", values.get("nsztsl2"));
        getModel().setValue("jtdgsl", values.get("jtdgsl"));
        ProgressBar jtwclBar = getView().getControl("jtwcl");
        // The map's progress values must print as whole numbers, since Integer.parseInt rejects
        // text such as "80.0".
        jtwclBar.setPercent(Integer.parseInt(String.valueOf(values.get("jtwcl"))));
        getModel().setValue("yjt", values.get("yjt"));
        getModel().setValue("wjt", values.get("wjt"));
        ProgressBar rzwclBar = getView().getControl("rzwcl");
        rzwclBar.setPercent(Integer.parseInt(String.valueOf(values.get("rzwcl"))));
        getModel().setValue("yrz", values.get("yrz"));
        getModel().setValue("wrz", values.get("wrz"));
        getModel().setValue("yjtsj", values.get("yjtsj"));
    }


    /**
     * Returns the first day of the selected month, e.g. the 17th becomes the 1st, which the
     * month-equality filters need.
     */
    private Date getDeclareDate() {
        Date declaredate = (Date) getModel().getValue("declaredate");
        //申报日期为本月1日
        if (declaredate != null) {
            return DateUtils.getFirstDateOfMonth(declaredate);
        }
        return null;
    }

    /**
     * Same month normalization as getDeclareDate, applied to the accrual date.
     */
    private Date getJtDate() {
        Date accrualdate = (Date) getModel().getValue("accrualdate");
        //计提日期为本月1日
        if (accrualdate != null) {
            return DateUtils.getFirstDateOfMonth(accrualdate);
        }
        return null;
    }

    /**
     * An org selection wins; with none chosen the orgs come from the user's permissions, limited
     * to orgs registered as taxpayers.
     */
    private List<Long> getOrgList() {
        MulBasedataDynamicObjectCollection org = (MulBasedataDynamicObjectCollection) getModel().getValue("org");
        //查询当前用户有权限的纳税组织
        //1.先判断纳税组织是否存在
        if (EmptyCheckUtils.isNotEmpty(org)) {
            // Each picked org's id is read from the multi-basedata link field "fbasedataid_id".
            return org.stream().map(a->a.getLong("fbasedataid_id")).collect(Collectors.toList());
        } else {
            //查询纳税组织
            String entityId = getView().getEntityId();
            // The permission lookup uses the TAM app id and this form's entity id.
            HasPermOrgResult permOrgResult = PermissionUtils.getAllPermOrgs(TaxAppEnum.TAM.getAppid(), entityId, "47150e89000000ac");
            // Partial permission: only the permitted orgs are checked for taxpayer status.
            if (!permOrgResult.hasAllOrgPerm()) {
                if (EmptyCheckUtils.isNotEmpty(permOrgResult.getHasPermOrgs())) {
                    List<Long> permorgList = permOrgResult.getHasPermOrgs();
                    //根据组织判断主体类型是否为纳税人
                    return TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(permorgList).getData();
                } else {
                    // With no permitted org the list is empty, and the "in" conditions built from
                    // it match nothing.
                    return new ArrayList<>(0);
                }
            } else {
                // Full permission: every org is checked for taxpayer status.
                TaxResult<List<Long>> allOrg = ViewDataServiceHelper.getAllOrg();
                return TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(allOrg.getData()).getData();
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // "payDateConfirm" is the callback that doNssbBtn attaches to the pay-date dialog.
        if (actionId.equals("payDateConfirm")) {
            Date payDate = (Date) closedCallBackEvent.getReturnData();
            // A dialog closed without a date aborts the payment.
            if (payDate == null) {
                return;
            }
            // 提交缴款
            BillList billList = getView().getControl("billlistap2");
            // The rows picked for payment are still selected because doNssbBtn returned true,
            // which skips the clear in beforeDoOperation.
            ListSelectedRowCollection list = billList.getSelectedRows();
            // 执行缴款操作
            DeclareCommonUtil.pay(billList, list.getPrimaryKeyValues(), payDate, this.getPageCache(), this.getView());
            billList.clearSelection();
            billList.refresh();
            // The counters are recomputed after the list has reloaded.
            getView().addClientCallBack(AYSNREFRESHBTN);
        }

        else if (actionId.equals("wsssjtb") || actionId.equals("wjtsjtb") || actionId.equals("sjjs")) {
            // All three dialogs lead back to "billlistap", which is reloaded here.
            BillList billList = getView().getControl("billlistap");
            billList.clearSelection();
            billList.refresh();
        }
        // Checked on its own, not as part of the chain above, so it is reached for any action id.
        if (actionId.equals("taskcloseback")) {
            handlerRecalTaskCloseBack(closedCallBackEvent);
        }
    }

    /**
     * Shows the job's closing message, if any, and then reloads the draft list.
     */
    private void handlerRecalTaskCloseBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        // A null result returns before the reload.
        if (returnData == null) {
            return;
        }
        // Only a map carrying a non-blank "taskinfo" JSON string is read.
        if (returnData instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) returnData;
            if (result.containsKey("taskinfo")) {
                String taskInfoStr = (String) result.get("taskinfo");
                if (StringUtils.isNotBlank(taskInfoStr)) {
                    // The task info is deserialized from JSON and its message read only once the
                    // task has ended.
                    TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                    if (taskInfo.isTaskEnd()) {
                        String data = taskInfo.getData();
                        // The task's data is a second JSON layer whose "message" entry is shown to
                        // the user.
                        Map<String, String> customs = SerializationUtils.fromJsonString(data, Map.class);
                        String message = customs.get("message");
                        if (StringUtil.isNotEmpty(message)) {
                            getView().showMessage(message);
                        }
                    }
                }
            }
        }
        // Reached for any non-null result, even one without task info.
        getView().updateView("billlistap8");
    }

    /**
     * Handles the Yes/No confirmation that beforeDoInvalid raises for void or correction, opening
     * the reason-input form on Yes.
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // The callback id is the operation key, "invalid" or "rectify", and anything but Yes does
        // nothing.
        if ((INVALID.equals(event.getCallBackId()) || RECTIFY.equals(event.getCallBackId())) &&
                event.getResult() == MessageBoxResult.Yes) {
            Map<String, Object> customParams = new HashMap<>();
            String keyStr = INVALID.equals(event.getCallBackId()) ? ResManager.loadKDString("作废", "TamDeclareListPlugin_21", "taxc-tam", new Object[0]) : ResManager.loadKDString("更正", "TamDeclareListPlugin_22", "taxc-tam", new Object[0]);
            customParams.put("customCaption", String.format(ResManager.loadKDString("%s申报", "TamDeclareListPlugin_23", "taxc-tam", new Object[0]), keyStr));
            customParams.put("inputType", event.getCallBackId());
            // The row is taken from whichever declaration list is on screen, found through the
            // current "tabap4" page.
            String nssbCurListTab = getNssbCurListTab("");
            String listKey = TAP_PAGE_LIST_MAP.getOrDefault(nssbCurListTab, "");
            BillList billlist = getControl(listKey);
            ListSelectedRowCollection list = billlist.getSelectedRows();
            Object[] pkIds = list.getPrimaryKeyValues();
            // beforeDoInvalid has already ensured exactly one distinct row is selected, so the
            // first key is the row to act on.
            customParams.put("pkid", pkIds[0]);
            // The modal gets this plugin as its parent, carrying the caption, the input type and
            // the row id.
            PageShowCommon.showForm(ShowType.Modal, "bdtaxr_declare_msg_input", getView(), customParams, this);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // Both toolbars raise entity operations, so the source is cast to EntityOperate to read
        // the key.
        EntityOperate toolbar = (EntityOperate) evt.getSource();
        String itemKey = toolbar.getOperateKey();

        // "tabap2" is the inner tab row; its current page tells which half is active.
        Tab source = getView().getControl("tabap2");
        String currentTab = source.getCurrentTab();
        // contains is used on the page key, so any key containing "nssb2" matches.
        if (currentTab.contains("nssb2")
                && NSSB_ALL_ITEM_KEY.contains(itemKey)) {
            // A declaration sub-page without a list gives a blank key, and the operation is then
            // left alone.
            String nssbCurListTab = getNssbCurListTab("");
            String listKey = TAP_PAGE_LIST_MAP.getOrDefault(nssbCurListTab, "");
            if (StringUtil.isBlank(listKey)) {
                return;
            }
            // Direct declare and direct pay return before the row checks.
            if (DIRECTDECLARE.equals(itemKey) || DIRECTPAY.equals(itemKey)) {
                return;
            }
            Date declareDate = getDeclareDate();
            // Data sync works on the whole org set and month, so it needs no selected rows.
            if (WSSSJTB.equals(itemKey) && declareDate != null) {
                List<Long> orgList = getOrgList();
                JobDispatchFormHelper.sendSjtbTaskMsg(orgList, declareDate, getView(), WSSSJTB, "kd.taxc.tam.formplugin.task.TaskCenterFormPlugin");
                return;
            }
            // Every remaining declaration operation needs at least one selected row.
            BillList billlistap = getView().getControl(listKey);
            ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
            if (selectedRows.size() == 0) {
                getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TaskCenterFormPlugin_05", "taxc-tam", new Object[0]));
                return;
            }
            // Calculation reloads the selected listing rows by id and sends them, turned into
            // DTOs, to a calc job for the declare month.
            if (SJJS.equals(itemKey) && declareDate != null) {
                DynamicObjectCollection taxableList = QueryServiceHelper.query(BDTAXR_TAXABLE_LISTING,
                        "id,org,skssqq,skssqz,paystatus,declarestatus,taxcatetory,taxauthority,sbbcategory,dgcategory,draftstatus,sbbno,month,modifytime,templatetype,templateid,deadline",
                        new QFilter("id", QCP.in, selectedRows.getPrimaryKeyValues()).toArray());
                List<TaxableListDto> taxableListDtos = taxableList.stream().map(a -> TaxableListDto.getInstanceFromOrm(a)).collect(Collectors.toList());
                JobDispatchFormHelper.sendSjjsTaskMsg(taxableListDtos, declareDate, getView(), SJJS, "kd.taxc.tam.formplugin.task.TaskCenterFormPlugin");
             //申报流程图
            } else if ("viewflowchart".equals(itemKey)) {
                // Distinct keys are counted, so duplicate entries for one row still count as one.
                Set<Object> collect = selectedRows.stream().map(a -> a.getPrimaryKeyValue()).collect(Collectors.toSet());
                if (collect.size() > 1) {
                    getView().showTipNotification(String.format(ResManager.loadKDString("请选择一行数据，您选择了[%s]行数据。", "TaskCenterFormPlugin_06", "taxc-tam", new Object[0]), collect.size()));
                    return;
                }
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.MainNewTabPage);
                try {
                    // Opens the flowchart of the first selected row in a new main tab; any
                    // exception means the bill is not in a workflow and is logged and reported.
                    WorkflowServiceHelper.viewFlowchart(this.getView().getPageId(), selectedRows.get(0).getPrimaryKeyValue(), openStyle);
                } catch (Exception e) {
                    log.error(ThrowableHelper.toString(e));
                    getView().showErrorNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图", "TaskCenterFormPlugin_07", "taxc-tam", new Object[0]));
                }
            } else if (RECALDECLARE.equals(itemKey)) {
                // Recalculation goes to a background job, after which the list is reloaded below.
                doRecalDeclareBtn(itemKey, selectedRows);
            } else if (NSSB_OPER_KEY.contains(itemKey)) {
                // The draft sub-page runs the operation on draft bills; every other declaration
                // page runs it on declaration bills.
                if ("ssdgtabpageap1".equals(nssbCurListTab)) {
                    // 草稿操作
                    if (doDraftBtn(itemKey, selectedRows)) {
                        return;
                    }
                } else {
                    // 申报操作
                    if (doNssbBtn(evt, itemKey, selectedRows)) {
                        return;
                    }
                }
            }
            // Reached after every handled declaration operation except those that returned early,
            // so the list shows the new state.
            billlistap.clearSelection();
            billlistap.refresh();
        }
        // The accrual half follows the same pattern with its own keys and the accrual month.
        if (currentTab.contains("sjjt2")
                && SJJT_ALL_ITEM_KEY.contains(itemKey)) {
            // Reads the current page of the accrual row "tabap6".
            String sjjtCurListTab = getSjjtCurListTab("");
            String listKey = TAP_PAGE_LIST_MAP.getOrDefault(sjjtCurListTab, "");
            if (StringUtil.isBlank(listKey)) {
                return;
            }
            Date accrualDate = getJtDate();
            // Accrual data sync works on orgs and month, so like the declaration sync it needs no
            // selected rows.
            if (WJTSJTB.equals(itemKey) && accrualDate != null) {
                List<Long> orgList = getOrgList();
                JobDispatchFormHelper.sendJTSjtbTaskMsg(orgList, accrualDate, getView(), WJTSJTB, "kd.taxc.tam.formplugin.task.TaskCenterFormPlugin");
                return;
            }
            // All accrual operations below act on the rows selected in the current accrual list.
            BillList billlistap = getView().getControl(listKey);
            ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
            if (selectedRows.size() == 0) {
                getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TaskCenterFormPlugin_05", "taxc-tam", new Object[0]));
                return;
            }
            // getJtDate is read again here; it gives the same month as accrualDate.
            Date jtDate = getJtDate();
            // Accrual runs through TaskCenterService on the selected ids, then refreshList reloads
            // and posts the counter refresh.
            if ("sjjt".equals(itemKey)) {
                TaskCenterService.doSjjt(selectedRows.getPrimaryKeyValues(), jtDate, getView());
                refreshList(itemKey, billlistap);
                return;
            }
            // Which entity an operation runs on depends on the accrual sub-page; pages other than
            // the three below fall through to the flowchart check.
            if (SJJT_OPER_KEY.contains(itemKey)) {
                String operationKey = itemKey;
                if (itemKey.endsWith("1")) {
                    operationKey = itemKey.substring(0, itemKey.length() - 1);
                }
                // On this page the rows are accrual drafts of "tam_declare_main_tsd".
                if ("wsbtabpageap11".equals(sjjtCurListTab)) {
                    // 计提底稿单据操作
                    DynamicObject[] sbbs = BusinessDataServiceHelper.load(
                            selectedRows.getPrimaryKeyValues(),
                            MetadataServiceHelper.getDataEntityType("tam_declare_main_tsd"));
                    // Options stay default except for "newjtd", which carries a "source" variable
                    // naming the task center.
                    OperateOption op = OperateOption.create();
                    String message = "";
                    // message is never assigned after its empty start, so the tip branch below is
                    // not taken.
                    if ("newjtd".equals(operationKey)) {
                        op.setVariableValue("source", "tam_task_center_stat");
                    }
                    // A failure shows the full operation result; on success a success notice is
                    // shown.
                    OperationResult result = OperationServiceHelper.executeOperate(operationKey, "tam_declare_main_tsd", sbbs, op);
                    if (!result.isSuccess()) {
                        getView().showOperationResult(result);
                    } else {
                        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(message)) {
                            getView().showTipNotification(message);
                        }
                        getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TaskCenterFormPlugin_01", "taxc-tam", new Object[0]));
                    }
                    refreshList(itemKey, billlistap);
                    return;

                } else if ("wjktabpageap11".equals(sjjtCurListTab)
                        || "ywctabpageap11".equals(sjjtCurListTab)) {
                    // 计提单操作
                    DynamicObject[] sbbs = BusinessDataServiceHelper.load(selectedRows.getPrimaryKeyValues(),
                            MetadataServiceHelper.getDataEntityType("itp_proviston_taxes"));
                    // Voucher generate and delete take the selected ids; the other operations take
                    // the loaded bills.
                    OperationResult result = "generatevoucher".equals(operationKey) || "deletevoucher".equals(operationKey) ?
                            OperationServiceHelper.executeOperate(operationKey, "itp_proviston_taxes",
                                    selectedRows.getPrimaryKeyValues(), OperateOption.create()) :
                            OperationServiceHelper.executeOperate(operationKey, "itp_proviston_taxes", sbbs, OperateOption.create());
                    // Failure shows one message only, rather than the full result shown for
                    // drafts.
                    if (!result.isSuccess()) {
                        // Only the first error or validation message is shown, else the result's message.
                        getView().showErrorNotification(result.getAllErrorOrValidateInfo().isEmpty() ? result.getMessage() : result.getAllErrorOrValidateInfo().get(0).getMessage());
                    } else {
                        getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TaskCenterFormPlugin_01", "taxc-tam", new Object[0]));
                    }
                    // refreshList keeps the selection for submit, unsubmit, audit and unaudit so
                    // the user can continue with the same rows.
                    refreshList(itemKey, billlistap);
                    return;
                }
            }
            //计提流程图
            if ("viewflowchart".equals(itemKey)) {
                // Unlike the declaration check, this counts raw selected rows rather than distinct
                // keys.
                if (selectedRows.size() > 1) {
                    getView().showTipNotification(String.format(ResManager.loadKDString("请选择一行数据，您选择了[%s]行数据。", "TaskCenterFormPlugin_06", "taxc-tam", new Object[0]), selectedRows.size()));
                    return;
                }
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.MainNewTabPage);
                try {
                    // As on the declaration side, an exception is logged and shown as "not in a
                    // workflow".
                    WorkflowServiceHelper.viewFlowchart(this.getView().getPageId(), selectedRows.get(0).getPrimaryKeyValue(), openStyle);
                } catch (Exception e) {
                    log.error(ThrowableHelper.toString(e));
                    getView().showErrorNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图", "TaskCenterFormPlugin_07", "taxc-tam", new Object[0]));
                }

            }
            // Reached by keys that fall through every branch, such as the flowchart or an
            // operation on a page with no case.
            billlistap.clearSelection();
            billlistap.refresh();
        }
    }

    /**
     * Adds the selected draft ids to the form's custom parameters and hands them to the recalc
     * job.
     */
    private void doRecalDeclareBtn(String itemKey, ListSelectedRowCollection selectedRows) {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        // The ids are stored under "draftIds"; TaskCenterFormRecalTask receives the whole
        // parameter map.
        params.put("draftIds", selectedRows.getPrimaryKeyValues());
        dispatch(params);
    }

    /**
     * Starts a realtime job running TaskCenterFormRecalTask in the scheduling center for this
     * form's app.
     */
    private void dispatch(Map<String, Object> customParams) {
        String appId = getView().getFormShowParameter().getAppId();
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(appId);
        // REALTIME starts the job immediately instead of scheduling it.
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setTaskClassname(TaskCenterFormRecalTask.class.getName());
        jobInfo.setParams(customParams);

        // The "taskcloseback" action routes the job form's close to handlerRecalTaskCloseBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskcloseback");
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCloseCallBack(closeCallBack);
        // 可切换到后台
        jobFormInfo.setCanBackground(true);
        // The progress form can be sent to the background, and CalcTaskClick handles clicks on it.
        jobFormInfo.setClickClassName(CalcTaskClick.class.getName());
        // 调度中心
        JobForm.dispatch(jobFormInfo, getView());
    }

    /**
     * Runs the operation on the selected draft bills; returns true on failure so the caller skips
     * its clear and reload, and false on success.
     */
    private boolean doDraftBtn(String itemKey, ListSelectedRowCollection selectedRows) {
        DynamicObject[] drafts = BusinessDataServiceHelper.load(selectedRows.getPrimaryKeyValues(),
                MetadataServiceHelper.getDataEntityType("tam_draft_bill"));
        // The toolbar key is used directly as the operation key on "tam_draft_bill".
        OperationResult result = OperationServiceHelper.executeOperate(itemKey, "tam_draft_bill", drafts, OperateOption.create());
        // Failures are left to DeclareCommonUtil.dealFail, which is given this plugin and the
        // view.
        if (!result.isSuccess()) {
            DeclareCommonUtil.dealFail(result, getView(), this);
            return true;
        } else {
            getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TaskCenterFormPlugin_01", "taxc-tam", new Object[0]));
            getView().addClientCallBack(AYSNREFRESHBTN);
        }
        // False tells beforeDoOperation to clear the selection and reload the list.
        return false;
    }

    /**
     * @return true: 直接返回 false：刷新列表
     */
    private boolean doNssbBtn(BeforeDoOperationEventArgs evt, String itemKey, ListSelectedRowCollection selectedRows) {
        // Default options apply unless the operation is void or correction.
        OperateOption operateOption = OperateOption.create();

        // Void and correction go through beforeDoInvalid; only a call it lets through reaches the
        // operation.
        if (INVALID.equals(itemKey) || RECTIFY.equals(itemKey)) {
            // A false result means the operation was cancelled or replaced by a confirm dialog, so
            // the caller returns at once.
            if (!beforeDoInvalid(evt, selectedRows, itemKey)) {
                return true;
            }
            // The toolbar's own option is used because it carries the variables that
            // beforeDoInvalid checked.
            EntityOperate toolbar = (EntityOperate) evt.getSource();
            operateOption = toolbar.getOption();
        }
        // Declaration operations run on "tam_declare_bill", loaded by the selected keys.
        DynamicObject[] sbbs = BusinessDataServiceHelper.load(selectedRows.getPrimaryKeyValues(),
                MetadataServiceHelper.getDataEntityType("tam_declare_bill"));
        OperationResult result = OperationServiceHelper.executeOperate(itemKey, "tam_declare_bill", sbbs, operateOption);
        if (!result.isSuccess()) {
            DeclareCommonUtil.dealFail(result, getView(), this);
            return true;
        } else {
            // Pay succeeds first and then asks for a pay date; closedCallBack "payDateConfirm"
            // does the payment itself.
            if (PAY.equals(itemKey)) {
                FormShowParameter param = new FormShowParameter();
                param.setFormId("bdtaxr_paydate_confirm");
                // Non-modal, with the selection kept because true skips the clear in
                // beforeDoOperation.
                param.getOpenStyle().setShowType(ShowType.NonModal);
                CloseCallBack closeCallBack = new CloseCallBack(this, "payDateConfirm");
                param.setCloseCallBack(closeCallBack);
                getView().showForm(param);
                // True keeps the rows selected for the pay-date callback.
                return true;
            } else {
                getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TaskCenterFormPlugin_01", "taxc-tam", new Object[0]));
                getView().addClientCallBack(AYSNREFRESHBTN);
            }
        }
        return false;
    }
    
    /**
     * Decides whether void or correction may run now: true only when the operation is the second
     * pass marked "msgInput"; every other path cancels it and returns false.
     */
    private boolean beforeDoInvalid(BeforeDoOperationEventArgs args, ListSelectedRowCollection list, String operateKey) {
        Object source = args.getSource();
        String operateType = "";
        // A source that is not a FormOperate, or an option without the variable, leaves
        // operateType empty.
        try{
            FormOperate operate = (FormOperate) source;
            operateType = operate.getOption().getVariableValue("type");
        }catch (Exception e){
        }
        // The reason has already been entered, so the checks and confirm are skipped.
        if ("msgInput".equals(operateType)) {
            return true;
        }
        // Counts distinct keys, so exactly one declaration bill must be selected.
        Set<Object> collect = list.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        String keyStr = INVALID.equals(operateKey) ? ResManager.loadKDString("作废", "TamDeclareListPlugin_21", "taxc-tam", new Object[0]) : ResManager.loadKDString("更正", "TamDeclareListPlugin_22", "taxc-tam", new Object[0]);
        if (collect.size() != 1) {
            getView().showErrorNotification(String.format(ResManager.loadKDString("只能选择一条数据%s申报。", "TamDeclareListPlugin_24", "taxc-tam", new Object[0]), keyStr));
            args.setCancel(true);
            return false;
        } else {
            // The selected row is loaded as a declaration bill to read its type.
            DynamicObject declare = BusinessDataServiceHelper.loadSingle(list.get(0).getPrimaryKeyValue(), "tcvat_nsrxx");
            String type = declare.getString("type");
            // Besides zzs and qysds types, only these four types are allowed.
            List<String> other_type = Arrays.asList("qtsf_tysbb", "qtsf_fsstysbb", "whsyjsf", "ccxws");
            // Example: a type starting with "zzs" passes unless it is "zzsyjskb"; any type that is
            // not zzs, qysds or one of the four others is rejected.
            if ((!type.startsWith("zzs")
                    && !type.startsWith("qysds")
                    && !other_type.contains(type))
                    || Arrays.asList("zzsyjskb", "qysdsjb").contains(type)) {
                getView().showErrorNotification(ResManager.loadKDString("当前申报表类型暂不支持“更正申报”及“作废申报”。", "TamDeclareListPlugin_25", "taxc-tam", new Object[0]));
                args.setCancel(true);
                return false;
            } else {
                // DeclareUtils returns null when the bill may be voided or corrected, or a message
                // giving the reason it may not.
                String msg = DeclareUtils.checkGzZfInfo(operateKey, list.get(0).getPrimaryKeyValue());
                if (msg != null) {
                    getView().showErrorNotification(msg);
                    args.setCancel(true);
                    return false;
                } else {
                    // The operation is cancelled while the user confirms; the confirm callback id
                    // is the operation key that confirmCallBack checks.
                    getView().showConfirm(ResManager.loadKDString("操作不可撤销，如确认继续操作，请录入原因说明", "TamDeclareListPlugin_26", "taxc-tam", new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener(operateKey, this));
                    args.setCancel(true);
                    return false;
                }
            }
        }
    }


    /**
     * Reloads a list after an accrual operation and posts the counter refresh.
     */
    private void refreshList(String operationKey, BillList billlistap) {
        Set<String> NO_CLEAR_SELECTION_OPER_KEY = Sets.newHashSet("submit",
                "unsubmit", "audit", "unaudit", "viewflowchart");
        // Submit, unsubmit, audit, unaudit and flowchart keep the selection; every other key
        // clears it.
        if (!NO_CLEAR_SELECTION_OPER_KEY.contains(operationKey)) {
            billlistap.clearSelection();
        }
        billlistap.refresh();
        // The counters are recomputed through clientCallBack after the reload.
        getView().addClientCallBack(AYSNREFRESHBTN);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if ("refreshbtn".equals(control.getKey())) {
            updateNssbShow();
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The same permission lookup as in getOrgList, so the picker offers the same orgs that are
        // used when none is chosen.
        String entityId = getView().getEntityId();
        HasPermOrgResult permOrgResult = PermissionUtils.getAllPermOrgs(TaxAppEnum.TAM.getAppid(), entityId, "47150e89000000ac");
        // The org picker offers permitted orgs that are taxpayers (none when no org is permitted),
        // or every taxpayer org when the user has permission for all.
        if (EmptyCheckUtils.isNotEmpty(permOrgResult) && !permOrgResult.hasAllOrgPerm()) {
            List<Long> permorgList = permOrgResult.getHasPermOrgs();
            List<Long> orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(permorgList).getData();
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            listShowParameter.getListFilterParameter().setFilter(new QFilter("id", QCP.in, orgList));
        } else if (permOrgResult.hasAllOrgPerm()) {
            TaxResult<List<Long>> allOrg = ViewDataServiceHelper.getAllOrg();
            List<Long> orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(allOrg.getData()).getData();
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            listShowParameter.getListFilterParameter().setFilter(new QFilter("id", QCP.in, orgList));
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        String fieldName = args.getFieldName();
        // Clicks without a field name are ignored.
        if (StringUtil.isEmpty(fieldName)) {
            return;
        }
        BillList list = (BillList) args.getSource();
        // The clicked row is the list's current row, whose key is used by every branch.
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        Object primaryKeyValue = currentSelectedRowInfo.getPrimaryKeyValue();
        // Accrual drafts open the page chosen by their template type.
        if ("tam_declare_main_tsd".equals(list.getEntityId())) {
            draftHyperLinkClick(primaryKeyValue);
            return;
        }
        if ("itp_proviston_taxes".equals(list.getEntityId())) {
            // 打开计提单
            if (fieldName.startsWith("billno")) {
                // A billno link opens the accrual bill in a new main tab.
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setPkId(primaryKeyValue);
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                billShowParameter.setFormId("itp_proviston_taxes");
                this.getView().showForm(billShowParameter);
            }
            // An entitynumber link follows the bill to the accrual draft it came from.
            if (fieldName.startsWith("entitynumber")) {
                // 跳转到底稿页面
                provisionDraftHyperLinkClick(primaryKeyValue);
            }
            return;
        }
        // Draft bills link either to their declaration or to the draft page, depending on the
        // field.
        if ("tam_draft_bill".equals(list.getEntityId())) {
            draftBillHyperLinkClick(primaryKeyValue, fieldName);
            return;
        }
        // Risk cells open the risk dialog for the row's key; packageData has already removed the
        // link from "normal" cells.
        if (fieldName.contains("riskcontent")) {
            DeclareUtils.showRiskDialog(primaryKeyValue.toString(), getView());
        } else {
            // The suffix is whatever follows "billlistap": "billlistap3" gives "3" and opens the
            // declaration, while "billlistap" gives "" and does nothing.
            String listKey = list.getKey();
            String suffix = listKey.replace("billlistap", "");
            // 申报部分
            if (suffix.length() > 0) {
                showDeclarePage(primaryKeyValue);
            }
        }
    }

    /**
     * 跳转申报
     *
     * @param primaryKeyValue 申报表主表id
     */
    private void showDeclarePage(Object primaryKeyValue) {
        // Loads the declaration bill and opens its page with parameters built from it and its
        // declaration status.
        DynamicObject object = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tcvat_nsrxx");
        Map<String, Object> customParams = DeclareCustomParamsHelper.buildCustomParams(object);
        String declarestatus = object.getString("declarestatus");
        String type = object.getString("type");
        // A null type is passed as an empty string.
        DeclareUtils.showDeclarePage(kd.bos.dataentity.utils.StringUtils.trimToEmpty(type), customParams, declarestatus, object, getView());
    }

    /**
     * 草稿列表超链接跳转
     *
     * @param primaryKeyValue 草稿id
     * @param fieldName       字段名
     */
    private void draftBillHyperLinkClick(Object primaryKeyValue, Object fieldName) {
        // "sbbno" opens the linked declaration and "billno" opens the draft; other fields do
        // nothing.
        if ("sbbno".equals(fieldName)) {
            // 查申报表
            DynamicObject draft = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tam_draft_bill");
            // The draft's declaration number is matched against the declaration's billno.
            QFilter sbbnoFilter = new QFilter("billno", QCP.equals, draft.getString("sbbno"));
            // The declaration is found by number, and its key is passed to showDeclarePage.
            DynamicObject declareMain = BusinessDataServiceHelper.loadSingle("tcvat_nsrxx", new QFilter[]{sbbnoFilter});
            showDeclarePage(declareMain.getPkValue());
        } else if ("billno".equals(fieldName)) {
            // 查草稿页面
            openDraftPage(primaryKeyValue);
        }
    }

    /**
     * 打开草稿页面
     *
     * @param primaryKeyValue 草稿id
     */
    private void openDraftPage(Object primaryKeyValue) {
        // The same key is loaded as "tctb_draft_main" to read its org, period, template type and
        // purpose.
        DynamicObject object = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tctb_draft_main");
        String templatetype = object.getString("templatetype");
        Map<String, Object> customParams = new HashMap<>(4);
        // Org id and name are read from the referenced org object.
        customParams.put("orgid", object.getDynamicObject("org").getString("id"));
        customParams.put("orgname", object.getDynamicObject("org").getString("name"));
        Date skssqq = object.getDate("startdate");
        Date skssqz = object.getDate("enddate");
        customParams.put("templatetype", templatetype);
        // Dates are sent as yyyy-MM-dd text.
        customParams.put("skssqq", DateUtils.format(skssqq, "yyyy-MM-dd"));
        customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
        customParams.put("draftpurpose", object.getString("draftpurpose"));

        // The template type picks the draft page form through TemplateEnum.
        TemplateEnum draftEnum = TemplateEnum.getEnumByDraftType(templatetype);
        FormShowParameter param = new FormShowParameter();
        param.setFormId(draftEnum.getDraftPage());
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }

    /**
     * Opens the page for an accrual draft row, chosen by its template type.
     */
    public void draftHyperLinkClick(Object primaryKeyValue) {
        // First loaded as "tam_declare_main_tsd" only to read the template type.
        DynamicObject object = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tam_declare_main_tsd");
        String templateType = object.getString("templatetype");
        // A blank template type cannot choose a page, so an error is shown and the row key is
        // logged.
        if (StringUtil.isBlank(templateType)) {
            // 数据模板编码为空，不支持跳转！
            getView().showErrorNotification("Template Is Blank!");
            log.error("Blank Template Id: {}", primaryKeyValue);
            return;
        }
        // The same key is loaded again as "tpo_declare_main_tsd", the object that the page
        // parameters are built from.
        DynamicObject objectNew = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "tpo_declare_main_tsd");
        ProvisionHyperlinkParamsEnum provisionHyperlinkParamsEnum = ProvisionHyperlinkParamsEnum.getEnumByTemplateType(templateType);
        // DEFAULT is the enum's answer for a template type with no page, which is reported as
        // unsupported.
        if (ProvisionHyperlinkParamsEnum.DEFAULT.equals(provisionHyperlinkParamsEnum)) {
            // 当前数据模板编码【%1$s】不支持跳转！
            getView().showErrorNotification(String.format(ResManager.loadKDString("当前数据模板编码【%1$s】不支持跳转！", "TaskCenterFormPlugin_03", "taxc-tam", new Object[0]), templateType));
            return;
        }
        // The enum builds the show parameter from the reloaded object, and it opens in a new main
        // tab.
        FormShowParameter formShowParameter = provisionHyperlinkParamsEnum.createFormShowParameter(objectNew);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 跳转到计提底稿界面
     *
     * @param primaryKeyValue 计提单id
     */
    public void provisionDraftHyperLinkClick(Object primaryKeyValue) {
        // Goes from an accrual bill to the accrual draft named by its "entitynumber".
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "itp_proviston_taxes");
        String entitynumber = dynamicObject.getString("entitynumber");
        log.info("【已完成】页签跳转来源底稿entitynumber: {}", entitynumber);
        // The same billno filter is used for both the template lookup and the draft load below.
        QFilter qFilter = new QFilter("billno", QCP.equals, entitynumber);
        // Only the template type is read here; it stays null when no draft has that number.
        DynamicObject accrualDraft = BusinessDataServiceHelper.loadSingle("tam_declare_main_tsd","templatetype", new QFilter[]{qFilter});
        // A missing draft leaves templatetype null, which is passed to the enum lookup below.
        String templatetype = accrualDraft == null ? null : accrualDraft.getString("templatetype");

        //过渡动态载入申报对象
        String table = DECLARE_MAIN_TSD;
        // The bill's entity type number chooses which table the draft is loaded from.
        String number = dynamicObject.getString("entitytype.number");
        MultiTableEnum[] multiTableEnums = MultiTableEnum.values();
        // The number is used as the table only when it matches, ignoring case, the declare main
        // table of some MultiTableEnum value; otherwise "tpo_declare_main_tsd" stays.
        for (MultiTableEnum tableEnum : multiTableEnums) {
            if (tableEnum.getDeclareMainTable().equalsIgnoreCase(number)) {
                table = number;
                break;
            }
        }
        // All fields of the chosen table are loaded, so the show parameter can use any of them.
        DynamicObject object = BusinessDataServiceHelper.loadSingle(table,
                MetadataUtil.getAllFieldToQuery(table), new QFilter[]{qFilter});

        // A draft missing from the chosen table is reported as deleted.
        if (object == null) {
            getView().showErrorNotification(ResManager.loadKDString("您要读取的计提底稿任务数据在系统中不存在，可能已经被删除。",
                    "TaskCenterFormPlugin_09", "taxc-tam", new Object[0]));
            return;
        }

        // The template type from "tam_declare_main_tsd" chooses the page, and the object loaded
        // from the chosen table supplies its parameters.
        ProvisionHyperlinkParamsEnum hyperlinkParamsEnum = ProvisionHyperlinkParamsEnum.getEnumByTemplateType(templatetype);
        if (ProvisionHyperlinkParamsEnum.DEFAULT.equals(hyperlinkParamsEnum)) {
            // 当前数据模板编码【%1$s】不支持跳转！
            getView().showErrorNotification(String.format(ResManager.loadKDString("当前数据模板编码【%1$s】不支持跳转！", "TaskCenterFormPlugin_03", "taxc-tam", new Object[0]), templatetype));
            return;
        }
        FormShowParameter param = hyperlinkParamsEnum.createFormShowParameter(object);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }
}
