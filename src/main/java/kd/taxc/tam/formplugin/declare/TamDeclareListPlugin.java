/*
 * Drives a list page of tax declarations: it limits the rows to a set of template types taken from
 * the launch parameters, formats several display columns and rewrites search filters. Before an
 * operation runs, it blocks empty selections and rows held in bos_datalock, and it checks invalid
 * and rectify requests, which then go through a confirm prompt and a reason-input form. After an
 * operation, it handles failures by refreshing, shows success notices, opens the pay-date dialog
 * and the import dialog, and exports one declaration to an Excel file served from a temp-file URL.
 * The pay-date dialog's closed callback pays the selected rows and updates matching prepay bills.
 * getTemplateTypeList is shared by the filter setup and the import dialog.
 */
package kd.taxc.tam.formplugin.declare;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.DeclareReportHideFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.declare.helper.DeclarePageOpenHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.taxdeclare.constant.TaxTypeEnum;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.taxorg.TaxNameUtil;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.DeclareUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.exception.ThrowableHelper;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.tam.common.util.DeclareCommonUtil;

/**
 * Besides the static logger and constants, the only instance field is declareReportHideService,
 * and each export replaces it before using it.
 */
public class TamDeclareListPlugin extends AbstractListPlugin {//申报清单 List

    private static Log LOGGER = LogFactory.getLog(TamDeclareListPlugin.class);

    /**
     * Key of the bill list control that every selection read, filter change, sort order and
     * refresh in this plugin goes through.
     */
    private static final String BILL_LIST = "billlistap";
    /**
     * APPLY, CANCELAPPLY, PAY and CANCELPAY also appear as string literals in beforeDoOperation
     * and afterDoOperation, so renaming a constant alone does not change those checks.
     */
    private static final String APPLY = "apply";
    private static final String CANCELAPPLY = "cancelapply";
    private static final String PAY = "pay";
    private static final String CANCELPAY = "cancelpay";
    private static final String IMPORT = "import";
    private static final String EXPORT = "export";

    // 申报表页签隐藏服务
    private DeclareReportHideService declareReportHideService;

    /**
     * INVALID and RECTIFY are used both as operation keys and as confirm callback ids:
     * beforeDoInvalid passes the key to ConfirmCallBackListener, and confirmCallBack matches the
     * same strings.
     */
    private static final String INVALID = "invalid";
    private static final String RECTIFY = "rectify";

    /**
     * Only the toolbarap toolbar reports item clicks to itemClick; without this registration the
     * new button would not open the add dialog.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    @Override
    public void initialize() {
        BillList billlist = this.getControl(BILL_LIST);
        // 按组织、税款所属期起、id倒序排序
        billlist.setOrderBy("org desc,skssqq desc,id desc");

    }


    /**
     * Leaves the search itself unchanged and only records a value. For each customfilter entry
     * whose FieldName list contains skssqq, the whole Value list is stored as JSON under
     * page-cache key skssqq. If several entries match, the last one written wins.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        Map<String, List<Map<String, List<Object>>>> filterMap = args.getSearchClickEvent().getFilterValues();
        // 记录所属期间的过滤值
        List<Map<String, List<Object>>> customList = filterMap.get("customfilter");
        if (null != customList && customList.size() > 0) {
            for (Map<String, List<Object>> map : customList) {
                List<Object> fieldNames = map.get("FieldName");
                int index = fieldNames.indexOf("skssqq");
                if (index != -1) {
                    List<Object> valueList = map.get("Value");
                    // 缓存
                    getPageCache().put("skssqq", SerializationUtils.toJsonString(valueList));
                }
            }
        }
    }

    /**
     * Builds one list of type combo items from getTemplateTypeList and puts it on the type column
     * of both the common filter and the scheme filter. The querytype and nolimit launch parameters
     * affect only the common column.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        //获取头部参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List<FilterColumn> filterColumnList = args.getCommonFilterColumns();
        List<FilterColumn> schemeColumnList = args.getSchemeFilterColumns();
        List<String> templates = getTemplateTypeList();
        List<ComboItem> combos = new ArrayList<>(templates.size());
        //类型过滤列表
        for (String template : templates) {
            ComboItem item = new ComboItem();
            item.setValue(template);
            item.setCaption(new LocaleString(TemplateTypeConstant.getNsrtypemap().get(template)));
            combos.add(item);
        }
        //处理普通过滤
        for (FilterColumn column : filterColumnList){
            if ("type".equals(column.getFieldName())) {
                CommonFilterColumn typeColumn = (CommonFilterColumn) column;
                //设置默认的类型
                String querytype = (String) customParams.get("querytype");
                // An empty or missing querytype leaves the column's configured default in place.
                if (!StringUtils.isEmpty(querytype)){
                    typeColumn.setDefaultValue(querytype);
                }
                String nolimit = (String) customParams.get("nolimit");
                // Only the exact string false makes the column mandatory; a missing nolimit or any
                // other value leaves it optional.
                if ("false".equals(nolimit)){
                    //设置不可清除，必须输入
                    typeColumn.setMustInput(true);
                }
                //设置过滤列表
                typeColumn.setComboItems(combos);
            }
        }
        //处理方案过滤
        for (FilterColumn column : schemeColumnList){
            if ("type".equals(column.getFieldName())) {
                SchemeFilterColumn typeColumn = (SchemeFilterColumn) column;
                typeColumn.setComboItems(combos);
                // Only the first scheme column named type is updated, whereas the common-filter
                // loop has no break and updates every common column named type.
                break;
            }
        }
        // Uses the same templates list as the combo items, so the list's base filter and the
        // selectable types stay in step.
        QFilter typeFilter = new QFilter("type", "in", templates);
        BillList billlist = this.getControl(BILL_LIST);
        billlist.setFilter(typeFilter);
        billlist.getQueryFilterParameter().setOrderBy("id desc");
    }


    /**
     * 获取模板列表
     */
    private List<String> getTemplateTypeList() {
        // Resolution order starts here: a non-empty taxtype parameter wins and is split on commas
        // with each part trimmed, so "a, b" gives [a, b].
        String taxtype = (String)getView().getFormShowParameter().getCustomParam("taxtype");
        String querytype = (String) this.getView().getFormShowParameter().getCustomParam("querytype");
        if (EmptyCheckUtils.isNotEmpty(taxtype)){
            return Arrays.stream(taxtype.split(",")).map(String::trim).collect(Collectors.toList());
        }
        //取当前应用id，为空时取自定义参数appid
        String appId = this.getView().getFormShowParameter().getAppId();
        // When the view has no app id, the appid custom parameter is used as is and querytype is
        // ignored. When it has one, querytype qysdsjb or qysdsnb replaces it with tccit_yj or
        // tccit_hj, and any other querytype keeps the view's app id.
        if(EmptyCheckUtils.isEmpty(appId)){
            LOGGER.info("taxDeclareQueryParams --- appid: {}", appId);
            appId = (String)this.getView().getFormShowParameter().getCustomParam("appid");
        }
        else{
            if ("qysdsjb".equals(querytype)){
                appId = "tccit_yj";
            }
            if ("qysdsnb".equals(querytype)){
                appId = "tccit_hj";
            }
        }
        LOGGER.info("taxDeclareQueryParams --- taxtype: {}, appid: {}", taxtype, appId);
        TaxTypeEnum taxTypeEnum = TaxTypeEnum.valueOfAppId(appId);
        if (taxTypeEnum != null){
            return Stream.of(taxTypeEnum.getTemplates()).collect(Collectors.toList());
        }
        // Fallback when TaxTypeEnum gives no match: every key of the nsrtype map, copied into a
        // new list, so no single tax restricts the types.
        return new ArrayList<>(TemplateTypeConstant.getNsrtypemap().keySet());
    }


    /**
     * 列表重写函数
     */
    @Override
    public void packageData(PackageDataEvent e) {
        // The else-if chain tests the column first, so the szys/bqybtse branch is reached only for
        // columns other than taxtype, type, fseq and skssqq. Columns that match no branch keep
        // their formatted value.
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String type = data.getString("type");
        // Because the empty branch never calls setFormatValue, the cell keeps its stored text; a
        // null type also lands there.
        if ("taxtype".equals(columnDesc.getKey())) {
            //zzs、ccxws、whsyjsf、qtsf_tysbb、qtsf_fsstysbb、qysds 保持原值，
            //其余显示报表模板名称
            if (type == null || type.startsWith("zzs") || type.equals("ccxws") || type.equals("whsyjsf")
            || type.equals("qtsf_tysbb") || type.equals("qtsf_fsstysbb") || type.startsWith("qysds") ){

            }
            else if (type.startsWith("FR")){ //FR类型统一显示: "-"
                e.setFormatValue(ResManager.loadKDString("-", "TamDeclareListPlugin_0", "taxc-tam"));
            }
            else {
                //显示模板名称，无则显示 -
                e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(type, "-"));
            }

        } else if ("type".equals(columnDesc.getKey())) {
            // The type and fseq columns both show the template-type name from the nsrtype map, or
            // an empty string for an unknown type, so the fseq cell does not show its own stored
            // value.
            e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(type, ""));
        } else if ("fseq".equals(columnDesc.getKey())) {
            e.setFormatValue(TemplateTypeConstant.getNsrtypemap().getOrDefault(type, ""));
        } else if ("skssqq".equals(columnDesc.getKey())) {
            // Shows one period text built from skssqq and skssqz in the current user's date
            // format, so this column stands for the whole period.
            String date = DateUtils.getStartToEndDate(data.getDate("skssqq"), data.getDate("skssqz"),InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
            e.setFormatValue(date);

        } else if (type.contains("szys") && "bqybtse".equals(columnDesc.getKey())) {

            //显示分录中的应补退税额
            BigDecimal ybtse = data.getBigDecimal("entryentity.ybtse");
            // The amount is read through the entryentity path on the row data, not from a bqybtse
            // field.
            e.setFormatValue(BigDecimalUtil.format(ybtse, ",##0.00#"));

        } else if ("riskcontent".equals(columnDesc.getKey())) {
            // A riskcontent cell whose formatted value is normal is drawn without a link, so
            // billListHyperLinkClick gets no riskcontent click for such rows.
            if ("normal".equals(e.getFormatValue())) {
                //直接设置无链接的key
                e.getNoLinkKey().add("riskcontent");
            }
        }

    }


    /**
     * 公共过滤
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // 获取普通过滤条件
        List<QFilter> resultFilter = new ArrayList<>();
        // Each incoming filter is split with recombine and the parts are checked one by one. A
        // skssqq condition with < becomes skssqz <= the same value: skssqq < V then keeps rows
        // whose period ends on or before V. Every other comparison and field passes through
        // unchanged.
        for (QFilter eQFilter : e.getQFilters()) {
            for (QFilter filter : eQFilter.recombine()) {
                if ("skssqq".equals(filter.getProperty())) {
                    // 所属期起条件为 < 时，改为以 skssqz <= 该值过滤
                    if ("<".equals(filter.getCP())) {
                        resultFilter.add(new QFilter("skssqz", "<=", filter.getValue()));
                    } else {
                        resultFilter.add(filter);
                    }
                } else {
                    resultFilter.add(filter);
                }
            }
        }
        //菜单查询过滤;
        String appId = this.getView().getFormShowParameter().getAppId();
        TaxTypeEnum taxTypeEnum = TaxTypeEnum.valueOfAppId(appId);
        if (taxTypeEnum != null) {
            List<String> filterList = Stream.of(taxTypeEnum.getTemplates()).collect(Collectors.toList());
            resultFilter.add(new QFilter("type", "in", filterList));
        }

        //重新设置参数
        e.getQFilters().clear();
        e.getQFilters().addAll(resultFilter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        BillList billlist = this.getControl(BILL_LIST);
        ListSelectedRowCollection list = billlist.getSelectedRows();
        if (args.getSource() instanceof Donothing) {
            String operateKey = ((Donothing) args.getSource()).getOperateKey();
            // Eight Donothing keys need a selection, and with none the operation is cancelled
            // before any other check. Invalid and rectify are not among them; beforeDoInvalid's
            // single-record check reports their empty case.
            if (("submit".equals(operateKey) || "unsubmit".equals(operateKey) || "audit".equals(operateKey)
                                                                                       || "unaudit".equals(operateKey)
                                                                                       || "pay".equals(operateKey)
                                                                                       || "apply".equals(operateKey)
                    || "cancelapply".equals(operateKey) || "cancelpay".equals(operateKey)) &&
                    (list == null || list.isEmpty())) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择需要提交的记录", "TamDeclareListPlugin_1", "taxc-tam"));
                args.setCancel(true);
                return;
            }
            // beforeDoInvalid may cancel but does not return from here; the lock check below does
            // not match invalid or rectify, so nothing further runs for them.
            if (INVALID.equals(operateKey) || RECTIFY.equals(operateKey)) {
                beforeDoInvalid(args,list,operateKey);
            }

        }
        // Lock check for Delete and for submit, unsubmit, audit and unaudit: the selected primary
        // keys, as strings, are matched against objectid in bos_datalock.
        if (args.getSource() instanceof Delete || (args.getSource() instanceof Donothing && ("submit".equals(((Donothing) args.getSource()).getOperateKey())
                    || "unsubmit".equals(((Donothing) args.getSource()).getOperateKey()) || "audit".equals(((Donothing) args.getSource()).getOperateKey())
                    || "unaudit".equals(((Donothing) args.getSource()).getOperateKey())))) {
            Set<String> strCollect = list.stream().map(row -> String.valueOf(row.getPrimaryKeyValue())).collect(Collectors.toSet());
            DynamicObjectCollection mutexCollection = QueryServiceHelper.query("bos_datalock", "objectid,user.name", new QFilter[]{new QFilter("objectid", "in", strCollect)});

            //对单据加锁时，锁的对象id为申报表的id
            if (mutexCollection == null) {
                return;
            }
            // objectid is parsed to Long to match tcvat_nsrxx ids, and a non-numeric objectid
            // would throw here. When two locks share an objectid, the merge function keeps the
            // first user name.
            Map<Long, String> mutexMap = mutexCollection.stream().collect(Collectors.toMap(e -> Long.valueOf(e.getString("objectid")), e -> e.getString("user.name"), (k, v) -> k));
            // Only locked ids are looked up, to get each bill number for the message. A locked id
            // with no tcvat_nsrxx row produces no message and so does not cancel the operation.
            DynamicObjectCollection nsrxxCollection = QueryServiceHelper.query("tcvat_nsrxx", "id,billno", new QFilter[]{new QFilter("id", "in", mutexMap.keySet())});
            ArrayList<String> errList = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            nsrxxCollection.stream().forEach(e -> {
                String msg = String.format(ResManager.loadKDString("%1$s正在编辑%2$s记录，请稍后再试或联系系统管理员。\r\n", "TamDeclareListPlugin_2", "taxc-tam"), mutexMap.get(e.getLong("id")), e.getString("billno"));
                errList.add(msg);
                stringBuilder.append(msg);
            });
            if (errList.size()>0){
                args.setCancel(true);
                // One conflict is shown as a tip. Several conflicts are joined into one confirm
                // dialog with a single confirm button. Either way the operation is already
                // cancelled.
                if (errList.size()==1){
                    this.getView().showTipNotification(errList.get(0));
                }else {
                    Map<Integer, String> btnNameMaps = new HashMap<>();
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认", "TamDeclareListPlugin_3", "taxc-tam"));
                    MessageBoxOptions options = MessageBoxOptions.OK;
                    this.getView().showConfirm(ResManager.loadKDString("操作失败", "TamDeclareListPlugin_4", "taxc-tam"),stringBuilder.toString(), options, ConfirmTypes.Save, null, btnNameMaps);
                }
            }

        }
    }

    /**
     * Gate for invalid and rectify. A run whose option variable type is msgInput skips all checks
     * and is not cancelled. Any other run validates, opens a confirm prompt and always cancels.
     */
    private void beforeDoInvalid(BeforeDoOperationEventArgs args, ListSelectedRowCollection list, String operateKey) {
        Object source = args.getSource();
        String operateType = "";
        // The cast or the variable lookup may fail when the source carries no option. In that case
        // operateType stays "" and the full checks run.
        try {
            FormOperate operate = (FormOperate) source;
            operateType = operate.getOption().getVariableValue("type");
        }catch (Exception e){
        }
        if ("msgInput".equals(operateType)){
            return;
        }
        // Keys are reduced to a set, so one record selected on several rows counts once. Anything
        // other than exactly one record, including none, cancels with an error naming the action.
        Set<Object> collect = list.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        String keyStr = INVALID.equals(operateKey) ?ResManager.loadKDString("作废", "TamDeclareListPlugin_21", "taxc-tam") :ResManager.loadKDString("更正", "TamDeclareListPlugin_22", "taxc-tam");
        if (collect.size() != 1){
            this.getView().showErrorNotification(String.format( ResManager.loadKDString("只能选择一条数据%s申报。", "TamDeclareListPlugin_24", "taxc-tam"), keyStr));
            args.setCancel(true);
            return;
        }
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(list.get(0).getPrimaryKeyValue(), "tcvat_nsrxx");
        String type = declare.getString("type");
        List<String> other_type = Arrays.asList("qtsf_tysbb","qtsf_fsstysbb","whsyjsf","ccxws");
        // Supported types start with zzs or qysds or are in other_type. zzsyjskb and qysdsjb are
        // rejected even though their prefixes match, and an FR-prefixed type is rejected because
        // it matches neither rule.
        if ((!type.startsWith("zzs") && !type.startsWith("qysds") && !other_type.contains(type)) || Arrays.asList("zzsyjskb", "qysdsjb").contains(type)){
            this.getView().showErrorNotification(ResManager.loadKDString("当前申报表类型暂不支持“更正申报”及“作废申报”。", "TamDeclareListPlugin_25", "taxc-tam"));
            args.setCancel(true);
            return;
        }

        // A non-null message from DeclareUtils.checkGzZfInfo blocks the action and is shown as
        // returned.
        String msg = DeclareUtils.checkGzZfInfo(operateKey,list.get(0).getPrimaryKeyValue());
        if (msg!=null){
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return;
        }
        // The confirm callback id is the operate key, which confirmCallBack uses to tell invalid
        // from rectify. The operation is cancelled here whatever the answer.
        this.getView().showConfirm(ResManager.loadKDString("操作不可撤销，如确认继续操作，请录入原因说明", "TamDeclareListPlugin_26", "taxc-tam"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(operateKey,this));
        args.setCancel(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // Read up front because the import and export branches both use it to get the tax name for
        // the operation log.
        String appId = this.getView().getFormShowParameter().getAppId();
        OperationResult opResult = evt.getOperationResult();
        String operateKey = evt.getOperateKey();
        if (opResult == null) return;
        if (!opResult.isSuccess()) {
            // For the listed keys, a FormOperate source passes the result to
            // DeclareCommonUtil.dealFail only when its option variable custom_opplugin_fail is 1,
            // which defaults to 0 when unset; any other source always does. Every failure then
            // refreshes the list control, invokes refresh and stops.
            if ("submit".equals(operateKey) || "unsubmit".equals(operateKey) || "audit".equals(operateKey)||
                    "unaudit".equals(operateKey) || "delete".equals(evt.getOperateKey()) || "pay".equals(operateKey)||
                    "apply".equals(operateKey) || "cancelapply".equals(operateKey) || "cancelpay".equals(operateKey)){
                if (evt.getSource() instanceof FormOperate){
                    FormOperate source = (FormOperate) evt.getSource();
                    String custom_opplugin_fail = source.getOption().getVariableValue("custom_opplugin_fail", "0");
                    if ("1".equals(custom_opplugin_fail)){
                        DeclareCommonUtil.dealFail(opResult, this.getView(), this);
                    }
                }else {
                    DeclareCommonUtil.dealFail(opResult, this.getView(), this);
                }
            }
            BillList billlist = this.getControl(BILL_LIST);
            billlist.refresh();
            this.getView().invokeOperation("refresh");
            return;
        }//失败时刷新列表后返回，不做后续操作

        // These keys refresh through the refresh operation, while the apply group below refreshes
        // only the list control.
        if ("submit".equals(evt.getOperateKey()) || "unsubmit".equals(evt.getOperateKey()) || "audit".equals(evt.getOperateKey()) ||
                "unaudit".equals(evt.getOperateKey())|| "delete".equals(evt.getOperateKey())) {
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TamDeclareListPlugin_5", "taxc-tam"));
            this.getView().invokeOperation("refresh");
        } else if ("viewflowchart".equals(evt.getOperateKey())) {
            BillList billlist = this.getControl(BILL_LIST);
            ListSelectedRowCollection list = billlist.getSelectedRows();
            if (list == null || list.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择需要查看的记录", "TamDeclareListPlugin_6", "taxc-tam"));
                return;
            }
            // Duplicate rows of one record form a single key; more than one distinct record is
            // refused.
            Set<Object> collect = Arrays.stream(list.getPrimaryKeyValues()).collect(Collectors.toSet());
            if (collect.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("暂不支持查看多个流程记录，请选择一条申报记录再操作", "TamDeclareListPlugin_7", "taxc-tam"));
                return;
            }
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.MainNewTabPage);
            // Any exception from the flowchart call is logged and reported as the bill not being
            // in a workflow, whatever its actual cause.
            try {
                WorkflowServiceHelper.viewFlowchart(this.getView().getPageId(), list.get(0).getPrimaryKeyValue(), openStyle);
            } catch (Exception e) {
                LOGGER.error(ThrowableHelper.toString(e));
                this.getView().showErrorNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图", "TamDeclareListPlugin_8", "taxc-tam"));
            }
        } else if (Arrays.asList(APPLY, CANCELAPPLY, CANCELPAY, INVALID, RECTIFY).contains(evt.getOperateKey())) {
            BillList billlist = this.getControl(BILL_LIST);
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "TamDeclareListPlugin_5", "taxc-tam"));
            billlist.refresh();
        } else if (PAY.equals(evt.getOperateKey())) {
            // 打开付款日期确认页面
            FormShowParameter param = new FormShowParameter();
            // Only opens the dialog. Payment happens in closedCallBack under action id
            // payDateConfirm, once the dialog returns a date.
            param.setFormId("bdtaxr_paydate_confirm");
            param.getOpenStyle().setShowType(ShowType.NonModal);
            CloseCallBack closeCallBack = new CloseCallBack(this, "payDateConfirm");
            param.setCloseCallBack(closeCallBack);
            this.getView().showForm(param);
        } else if (IMPORT.equals(operateKey)) {

                        // The template type list given to the import dialog is the same one that
                        // drives the type filter, so import offers the types this list shows.
                        FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("bdtaxr_import_dialog_new");
            // 设置返回事件
            parameter.setCloseCallBack(new CloseCallBack(this, IMPORT));
            //设置导入来源
            parameter.setCustomParam("source","declare");
            //获取模板类型
            parameter.setCustomParam("templatetypelist",getTemplateTypeList());

            String operateName = ResManager.loadKDString("引入", "TamDeclareListPlugin_9","taxc-tam");
            String operateDescription = ResManager.loadKDString("打开引入申报表数据弹窗成功", "TamDeclareListPlugin_10","taxc-tam");
            String taxName = TaxNameUtil.getTaxName(appId);
            // The operation log entry is written when the dialog opens, before any data is
            // imported.
            OperatorDialogUtils.operateDialog(taxName, (String) this.getView().getFormShowParameter().getCustomParams().get("billFormId"), operateName, operateDescription);
            this.getView().showForm(parameter);
        } else if (EXPORT.equals(operateKey)) {
            BillList billlist = this.getControl(BILL_LIST);
            ListSelectedRowCollection list = billlist.getSelectedRows();
            // Exactly one distinct record is required, so an empty selection also fails this
            // check.
            Set<Object> collect = Arrays.stream(list.getPrimaryKeyValues()).collect(Collectors.toSet());
            if(collect.size() != 1) {
                this.getView().showTipNotification(ResManager.loadKDString("暂不支持导出多份申报表，请选择一条申报记录再操作导出", "TamDeclareListPlugin_12", "taxc-tam"));
                return;
            }
            String pk = list.get(0).getPrimaryKeyValue().toString();
            //查询申报表主体
            DynamicObject obj = BusinessDataServiceHelper.loadSingle(pk, "tcvat_nsrxx");
            DynamicObject org = obj.getDynamicObject("org");
            Long orgId = org.getLong("id");
            String type = obj.getString("type");
            String billno = obj.getString("billno");
            String orgName = org != null ? org.getString("name") : "";
            // Zero-declaration records cannot be exported. For qtsf_tysbb and qtsf_fsstysbb the
            // zerodeclare flag is not read at all.
            if (!"qtsf_tysbb".equals(type) && !"qtsf_fsstysbb".equals(type)) {
                boolean zerodeclare = obj.getBoolean("zerodeclare");
                if(zerodeclare) {
                    this.getView().showErrorNotification(ResManager.loadKDString("当前选择的申报表为核定零申报表，不支持引出", "TamDeclareListPlugin_13", "taxc-tam"));
                    return;
                }
            }
            // 根据type去查询模板
            QFilter qFilter = new QFilter("type", "=", type);
            // Whether any bdtaxr_template_main row has this type decides between the new and the
            // old template utilities. That one flag is then used for the template lookup, the data
            // query and the Excel build.
            boolean isNewTemplate = QueryServiceHelper.exists("bdtaxr_template_main", new QFilter[]{qFilter});
            // The file name is the template-type name, or the raw type when no name exists, then
            // "_" and the org name. Once a template is found, the yyyy-MM month of skssqq is
            // appended directly, with no separator.
            String fileName = TemplateTypeConstant.getNsrtypemap().getOrDefault(type, type) + "_" + orgName;

            Date date = (Date) obj.get("skssqq");
            Date endDate = (Date) obj.get("skssqz");
            DynamicObject template = null;
            String templateid = obj.getString("templateid");
            // A template id stored on the record is tried first. If that yields nothing and the
            // record has an org, a template is looked up by type, org id and skssqq, which is
            // passed as both ends of the date range.
            if (StringUtils.isNotEmpty(templateid)) {
                template = isNewTemplate?TemplateUtils.getTemplateObjectById(type, templateid): TemplateUtilsOld.getTemplateObjectById(type, templateid);
            }

            if (template == null && org != null) {
                //查询最新的这组织这种类型在申报表日期范围内的最新模板
                template = isNewTemplate?TemplateUtils.getTemplateObjectByConfig(type, org.getString("id"), date,date):TemplateUtilsOld.getTemplateObjectByConfig(type, org.getString("id"), date,date);
            }
            // Without a template the export stops before the log entry is written.
            if (template == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("导出失败，模板不存在","TamDeclareListPlugin_14", "taxc-tam"));
                return;
            }
            fileName += DateUtils.format(date, "yyyy-MM");

            //记录操作日志
            String operateName = ResManager.loadKDString("引出", "TamDeclareListPlugin_15","taxc-tam");
            //导出成功,编号为xxxx的申报表.
            String operateDescription = String.format(ResManager.loadKDString("编号为%s的申报表,引出成功", "TamDeclareListPlugin_16","taxc-tam"), billno);
            String taxName = TaxNameUtil.getTaxName(appId);
            OperatorDialogUtils.operateDialog(taxName, (String) this.getView().getFormShowParameter().getCustomParams().get("billFormId"), operateName, operateDescription);

            // 查询申报数据
            Map<String, String> valMap = isNewTemplate?TemplateShowUtils.queryData(template.getLong("id"), pk, "_"):kd.taxc.bdtaxr.common.taxdeclare.template.TemplateShowUtils.queryData(type, pk, "_");
            // 隐藏页签名称
            List<String> hideSheets = null;
            // When the factory returns no handler for this type, hideSheets stays null and is
            // passed on as null to the Excel builder.
            declareReportHideService = DeclareReportHideFactory.createHandler(type);
            if(declareReportHideService != null){
                DeclareRequestModel requestModel = new DeclareRequestModel();
                requestModel.setOrgId(orgId);
                requestModel.setTemplateId(template.getLong("id"));
                requestModel.setTemplateType(type);
                requestModel.setSkssqq(DateUtils.format(date));
                requestModel.setSkssqz(DateUtils.format(endDate));
                hideSheets = declareReportHideService.hideSheets(requestModel);
            }

            // Try-with-resources closes the stream after the temp file cache has read it.
            try (
                    final InputStream in = isNewTemplate?TemplateShowUtils.getDownResultExcelFile(template,hideSheets, valMap):kd.taxc.bdtaxr.common.taxdeclare.template.TemplateShowUtils.getDownResultExcelFile(template, hideSheets, valMap);

            ) {
                //把下载的文件保存到缓存
                final TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                // The URL returned by the cache gets a permission entry for this service app and
                // bill form before the browser is sent to it.
                String urls = tempFileCache.saveAsUrl(fileName + ".xlsx", in, 5 * 1000);
                String serviceAppId = getView().getFormShowParameter().getServiceAppId();
                String entityNum = ((IListView) this.getView()).getBillFormId();
                PermissionUtils.putTempFilePermissionCache(urls, serviceAppId, entityNum ,"4730fc9f000004ae");
                this.getView().openUrl(urls);
            } catch (IOException e) {
                // An IOException from building or closing the stream becomes a KDBizException with
                // an empty code and the exception text as its message.
                throw new KDBizException(e,new ErrorCode("",e.toString()));
            }
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // This method ignores every item except new.
        String itemKey = evt.getItemKey();
        if("new".equals(itemKey)){
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("tam_add_confirm");
            // 设置返回事件
            parameter.setCloseCallBack(new CloseCallBack(this, "addDeclare"));
            parameter.setCustomParam("type","declare");
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A null return means the dialog closed without a date, so nothing is paid.
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("payDateConfirm")) {
            //确认付款日期后，处理付款并更新付款信息
            Date payDate = (Date) closedCallBackEvent.getReturnData();
            if(payDate == null){
                return;
            }
            BillList billList = this.getView().getControl(BILL_LIST);
            // The selection is read again at callback time, so the rows paid are those selected
            // when the non-modal dialog closes.
            ListSelectedRowCollection list = billList.getSelectedRows();
            // The same primary keys are reused for tcvat_prepay_declare_bill, so payment info is
            // written only where a prepay bill has the same id as a selected row.
            DeclareCommonUtil.pay(billList, list.getPrimaryKeyValues(), payDate, this.getPageCache(), this.getView());
            // 更新预缴申报付款信息
            updatePrepayDeclareBill(list.getPrimaryKeyValues(), payDate);
        }
    }

    private void updatePrepayDeclareBill(Object[] primaryKeyValues, Date payDate){
        // Loads only the fields it sets or needs; ids with no prepay bill are simply missing from
        // the result.
        DynamicObject[] prepayList = BusinessDataServiceHelper.load("tcvat_prepay_declare_bill","org,skssqq,skssqz,sblx,billstatus,declarestatus,paystatus,payer,paydate,modifytime,modifier",new QFilter[]{new QFilter("id","in",primaryKeyValues)});
        Arrays.stream(prepayList).forEach(e -> {
            // Each loaded bill gets paystatus 1, the current user as payer and modifier, the
            // chosen pay date and the current time, and all of them are saved in one call.
            e.set("paystatus", "1");
            e.set("payer", RequestContext.get().getUserId());
            e.set("paydate", payDate);
            e.set("modifytime", new Date());
            e.set("modifier", RequestContext.get().getUserId());
        });
        SaveServiceHelper.save(prepayList);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Only a Yes answer to an invalid or rectify prompt continues. It opens the reason-input
        // form modally with a caption naming the action and inputType set to the callback id.
        if ((INVALID.equals(event.getCallBackId())|| RECTIFY.equals(event.getCallBackId()))  && event.getResult() == MessageBoxResult.Yes){
            Map<String, Object> customParams =  new HashMap<>();
            String keyStr = INVALID.equals(event.getCallBackId()) ?ResManager.loadKDString("作废", "TamDeclareListPlugin_21", "taxc-tam") :ResManager.loadKDString("更正", "TamDeclareListPlugin_22", "taxc-tam");
            customParams.put("customCaption",String.format(ResManager.loadKDString("%s申报", "TamDeclareListPlugin_23", "taxc-tam"), keyStr));
            customParams.put("inputType",event.getCallBackId());
            BillList billlist = this.getControl(BILL_LIST);
            ListSelectedRowCollection list = billlist.getSelectedRows();
            // Only pkIds[0] is used; beforeDoInvalid required exactly one distinct record when the
            // prompt was shown.
            Object[] pkIds = list.getPrimaryKeyValues();
            customParams.put("pkid",pkIds[0]);
            PageShowCommon.showForm(ShowType.Modal,"bdtaxr_declare_msg_input",this.getView(),customParams,this);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default link action is cancelled. skssqq opens the declaration page for the clicked
        // row, riskcontent opens its risk dialog, and other link fields do nothing.
        args.setCancel(true);
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        if("skssqq".equals(args.getFieldName())){
            DeclarePageOpenHelper.linkDeclarePageByPkId(this.getView(),currentSelectedRowInfo.getPrimaryKeyValue());
        }
        if ("riskcontent".equals(args.getFieldName())){
            DeclareUtils.showRiskDialog(currentSelectedRowInfo.getPrimaryKeyValue().toString(),this.getView());
        }
    }
}
