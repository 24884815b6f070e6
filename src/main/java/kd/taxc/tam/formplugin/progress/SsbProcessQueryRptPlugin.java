/*
 * Report form plugin for a declaration progress query. It fills the organization, tax type and
 * date filters either from parameters passed by the opening page or from the user's permitted
 * organizations. Before each query it rebuilds the group and organization filter items and moves
 * the grouping column to the front. After each query it turns the returned rows into per-step
 * percentages for a wizard board and its progress fields. The page cache key DEFAULT_ORGS links
 * these steps: initialization writes the default organization ids, and the query step reads them,
 * throwing if they are empty.
 */
package kd.taxc.tam.formplugin.progress;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.StepsOption;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;
import kd.taxc.bdtaxr.common.util.tree.TreeUtils;
import kd.taxc.bdtaxr.formplugin.taxdeclare.helper.MultiDeclarePageOpenHelper;
import kd.taxc.tam.common.enums.SsbColEnum;
import kd.taxc.tam.common.enums.SsbTotalGroupEnum;
import kd.taxc.tam.common.enums.WizardapEnum;

/**
 * 申报进度查询表(服务-报表)插件
 *
 */
public class SsbProcessQueryRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    /**
     * Page cache key whose value is a comma-joined list of organization ids. createTrueQFilterList
     * uses it as the organization filter when the orgs field is empty, and treats an empty value
     * as having no right to query.
     */
    private static final String DEFAULT_ORGS = "defaultorgs";

    @Override
    public void registerListener(EventObject e) {
        // Wires three listeners: report hyperlinks go to hyperLinkClick, toolbar item clicks go to
        // the item listener, and the orgs field's F7 picker is narrowed by
        // orgAddBeforeF7SelectListener.
        ReportList reportlist = this.getView().getControl("reportlistap");
        reportlist.addHyperClickListener(this);
        this.addItemClickListeners("toolbarap");
        MulBasedataEdit org = this.getView().getControl("orgs");
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The preset path runs only when taxtype, orgids and declareDate are all passed;
        // statusList is optional and is forwarded unchanged. The casts expect taxtype and orgids
        // to be lists of Long.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object taxtype = customParams.get("taxtype");
        Object orgids = customParams.get("orgids");
        Object declareDate = customParams.get("declareDate");
        Object status = customParams.get("statusList");
        if (Objects.nonNull(taxtype) && Objects.nonNull(orgids) && Objects.nonNull(declareDate)) {
            List<Long> orgList = (List<Long>) orgids;
            Object[] objects = orgList.toArray();
            List<Long> taxtypeList = (List<Long>) taxtype;
            Object[] taxtypes = taxtypeList.toArray();
            this.getModel().setValue("taxtype", taxtypes);
            this.getModel().setValue("orgs", objects);
            this.getModel().setValue("datefield", declareDate);
            // The passed organizations also become the fallback ids, so a later query with a
            // cleared orgs field still uses them.
            String orgStr = Arrays.stream(objects).map(v -> String.valueOf(v)).collect(Collectors.joining(","));
            this.getPageCache().put(DEFAULT_ORGS, orgStr);
            ReportQueryParam queryParam = this.getQueryParam();
            Map<String, Object> customParam = queryParam.getCustomParam();
            customParam.put("statusList", status);
            queryParam.setCustomParam(customParam);
            ReportFilter reportFilter = getControl("reportfilterap");
            // Starts the query at once so the opened page shows results without the user pressing
            // search.
            reportFilter.search();
        } else {
            this.initOrg();
            this.initTaxtype();
            // Hides the board panel until a query runs; beforeQuery makes it visible again.
            this.getView().setVisible(Boolean.FALSE, "flexpanelap");
        }
    }

    private void initTaxtype() {
        // Defaults the tax type filter to the single id 1.
        Object[] taxtypes = {1L};
        this.getModel().setValue("taxtype", taxtypes);
    }

    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Both values come from the clicked report row and are passed straight to the helper that
        // opens the declaration form.
        String sbbnocol = hyperLinkClickEvent.getRowData().getString("sbbnocol");
        String sbbtypecol = hyperLinkClickEvent.getRowData().getString("sbbtypecol");
        // 简单处理，新开页面
        MultiDeclarePageOpenHelper.openDeclareSbb(this.getView(), sbbtypecol, null, sbbnocol, null);
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Date datefield = (Date) this.getModel().getValue("datefield");
        // A missing date cancels the query by returning false, before the base class checks are
        // reached.
        if (EmptyCheckUtils.isEmpty(datefield)) {
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("group".equals(name)) {
            // Refreshes the view when the grouping changes so the layout matches the new
            // dimension.
            this.getView().refresh();
        }
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        // Re-runs organization setup when default query parameters are built, so the DEFAULT_ORGS
        // cache entry exists before the first query.
        this.initOrg();
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // Order matters: the saved grid layout is cleared, the grouping column is moved, the board
        // is shown, and the group and orgs filter items are rebuilt before the base class runs.
        this.clearUserSetting();
        this.createDynamicCol();
        this.getView().setVisible(Boolean.TRUE, "flexpanelap");
        this.createTrueQFilterList(queryParam);
        super.beforeQuery(queryParam);
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // 看板信息
        setBoard();
    }

    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        IDataModel iDataModel = this.getView().getModel();
        ReportFilter reportFilter = this.getView().getControl("reportfilterap");
        // The show-filter fields arrive as a JSON list of field keys. When they are blank, the
        // text set by the base class is kept.
        String showFields = reportFilter.getShowFilterFields();
        if (StringUtils.isNotBlank(showFields)) {
            List<String> showFieldList = JsonUtil.fromJson(showFields, List.class);
            String msg = formatShowFilter(showFieldList, iDataModel);
            evt.setFormatedFilterString(msg);
        }
    }

    /**
     * With passed orgids, those ids are selected and cached. Otherwise every permitted
     * organization id is cached as a default, and one organization is preselected: the current one
     * if it is permitted, else the first permitted one. For example, with permitted orgs 10 and 20
     * and current org 30, org 10 is selected.
     */
    private void initOrg() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object orgids = customParams.get("orgids");
        if (Objects.nonNull(orgids)) {
            List<Long> orgList = (List<Long>) orgids;
            Object[] objects = orgList.toArray();
            this.getModel().setValue("orgs", objects);
            // The passed orgs are the defaults, as on the preset path.
            this.getPageCache().put(DEFAULT_ORGS, Arrays.stream(objects).map(v -> String.valueOf(v)).collect(Collectors.joining(",")));
        } else {
            HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs(this.getView());
            DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
            // 当前授权组织(默认选中)
            String orgStr = col.stream().map(v -> v.getString("id")).collect(Collectors.joining(","));
            this.getPageCache().put(DEFAULT_ORGS, orgStr);
            List<Long> initOrg = new ArrayList<>();
            Object object = this.getModel().getValue("orgs");
            // A non-empty value that is not a collection is left as it is. The cache has already
            // been updated at this point.
            if (object != null && !(object instanceof DynamicObjectCollection)) {
                return;
            }

            Long orgId = RequestContext.get().getOrgId();
            // With no permitted organizations, the cache holds an empty string and no org is
            // selected, so a later query throws in createTrueQFilterList.
            if (!CollectionUtils.isEmpty(col)) {
                Optional<Long> matchOrg = col.stream().filter(e -> e.getLong("id") == orgId.longValue()).map(e -> e.getLong("id")).findFirst();
                if (matchOrg.isPresent()) {
                    initOrg.add(orgId);
                } else {
                    initOrg.add(col.get(0).getLong("id"));
                }
                this.getModel().setValue("orgs", initOrg.toArray());
            }
        }
    }

    private void setBoard() {
        ReportList reportList = getControl("reportlistap");
        ReportListModel reportModel = (ReportListModel) reportList.getReportModel();
        int rowCount = reportModel.getRowCount();
        DynamicObjectCollection rowData = reportModel.getRowData(0, rowCount);
        // Rows whose id is the string "0" are left out of both the numerator and the denominator
        // of every ratio.
        List<DynamicObject> dynamicObjectList = rowData.stream().filter(r -> !"0".equalsIgnoreCase(r.getString("id"))).collect(Collectors.toList());

        Wizard wizard = getControl("wizardap");
        List<StepsOption> stepsOptions = wizard.getStepsOptions();
        // The list is cleared before appending, so repeated queries leave exactly one step per
        // enum value.
        stepsOptions.clear();
        WizardapEnum[] wizardapEnumVals = WizardapEnum.values();
        for (WizardapEnum wizardapEnumVal : wizardapEnumVals) {
            StepsOption stepsOption = new StepsOption();
            stepsOption.setTitle(new LocaleString(wizardapEnumVal.getName()));
            stepsOption.setStatus("wait");
            // With no rows left after filtering, each step shows 0.00% and no division is done.
            if (EmptyCheckUtils.isEmpty(dynamicObjectList)) {
                stepsOption.setDescription(new LocaleString("0.00%"));
            } else {
                // 已反馈数据/表单量总数
                // 若申报状态、缴款状态同时包含"已申报"、"已缴款"、则算为"已申报"、"已缴款"状态
                BigDecimal bigDecimal = BigDecimalUtil.divideObject(dynamicObjectList.stream()
                    .filter(v -> wizardapEnumVal.getFieldKeys().contains(v.getString(wizardapEnumVal.getDeclareStatus()))
                    && wizardapEnumVal.getFieldKeys().contains(v.getString(wizardapEnumVal.getPayStatus()))).count(), dynamicObjectList.size(), 4);
                // 当前步骤比例
                stepsOption.setDescription(new LocaleString(BigDecimalUtil.multiplyObject(bigDecimal, 100,2) +"%"));
            }

            // 进度比例
            doSetProcess(wizardapEnumVal, stepsOption);
            stepsOptions.add(stepsOption);
        }
        wizard.setWizardStepsOptions(stepsOptions);
    }

    /**
     * Copies the step's percentage text into the model field for that step. Enum values not listed
     * here set no field.
     */
    private void doSetProcess(WizardapEnum wizardapEnumVal, StepsOption stepsOption) {
        LocaleString process = stepsOption.getDescription();
        if (wizardapEnumVal == WizardapEnum.WBZ) {
            this.getModel().setValue("wbz_process", process.getLocaleValue());
        } else if (wizardapEnumVal == WizardapEnum.SBZ) {
            this.getModel().setValue("sbz_process", process.getLocaleValue());
        } else if (wizardapEnumVal == WizardapEnum.WSB) {
            this.getModel().setValue("sbsb_process", process.getLocaleValue());
        } else if (wizardapEnumVal == WizardapEnum.SBCG) {
            this.getModel().setValue("sbcg_process", process.getLocaleValue());
        } else if (wizardapEnumVal == WizardapEnum.WJK) {
            this.getModel().setValue("jksb_process", process.getLocaleValue());
        } else if (wizardapEnumVal == WizardapEnum.JKCG) {
            this.getModel().setValue("jkcg_process", process.getLocaleValue());
        }
    }

    /**
     * 税务组织F7选择前事件
     *
     */
    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
        // Sets "40" as both the org view scheme number and the org function id, and captions the
        // picker with the localized tax organization label.
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        formShowParameter.setCustomParam("orgViewSchemeNumber", "40");
        formShowParameter.getCustomParams().put("orgFuncId", "40");
        formShowParameter.setCaption(ResManager.loadKDString("税务组织", "SsbProcessQueryRptPlugin_0", "taxc-tam", new Object[0]));
        List<Long> orgIds = getOrgListHasPermission();
        // With no permitted organizations, the method returns before any id filter is added to the
        // picker list.
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainByIsTaxpayer();
        // Keeps only permitted organizations that appear as taxorg in the taxpayer main data
        // returned by the helper.
        List<Long> taxpayerOrgIds = result.getData().stream().map(o -> o.getLong("taxorg.id")).collect(Collectors.toList());
        orgIds = orgIds.stream().filter(taxpayerOrgIds::contains).collect(Collectors.toList());
        QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
    }

    private void clearUserSetting() {
        String formId = (String) this.getView().getFormShowParameter().getCustomParams().get("formId");
        // The setting key combines the formId custom parameter with the report list's grid config
        // suffix, and it is cleared for the current user id parsed as a long.
        String configKey = formId + "_reportlistap_gridConfig";
        UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()), configKey);
    }

    private void createDynamicCol() {
        // With no group selected, the columns keep their order.
        Object val = this.getView().getModel().getValue("group");
        if (ObjectUtils.isEmpty(val)) {
            return;
        }
        ReportList listTable = this.getView().getControl("reportlistap");
        List<AbstractReportColumn> reportColumnList = listTable.getColumns();
        // The group code picks a grouping enum, and the display field of its first column is the
        // field key to bring to the front.
        SsbColEnum firstColEnum = SsbTotalGroupEnum.getEnumByCode(String.valueOf(val)).getFirstColEnum();
        ReportColumn firstReportColumn = null;
        int index = 0;
        for (int i = 0; i < reportColumnList.size(); i++) {
            ReportColumn temp = (ReportColumn) reportColumnList.get(i);
            // If the matching column is already first, the loop stops and nothing moves.
            if (i == 0 && temp.getFieldKey().equalsIgnoreCase(firstColEnum.getRowMetaMsgInfo().getDisplayField())) {
                break;
            }
            if (temp.getFieldKey().equalsIgnoreCase(firstColEnum.getRowMetaMsgInfo().getDisplayField())) {
                firstReportColumn = temp;
                index = i;
                break;
            }
        }
        if (null == firstReportColumn || 0 == index) {
            return;
        }
        // Moves the found column to the front; for example, columns [a, b, c] with target c become
        // [c, a, b]. Only top-level columns are searched.
        reportColumnList.remove(index);
        reportColumnList.add(0, firstReportColumn);
    }

    private String formatShowFilter(List<String> fields, IDataModel model) {
        StringBuilder msg = new StringBuilder();
        BindingContext bindingContext = new BindingContext(model.getDataEntity());
        for (String field : fields) {
            FieldEdit fieldEdit = this.getView().getControl(field);
            // If any listed field has no edit control, the whole summary is null rather than a
            // partial text.
            if (fieldEdit == null) {
                return null;
            }
            Object value = fieldEdit.getBindingValue(bindingContext);
            Object valDesc = getValueDesc(value, fieldEdit.getProperty());
            // Fields with no displayable value are skipped and add no separator.
            if (valDesc == null || !StringUtils.isNotEmpty(valDesc.toString())) {
                continue;
            }
            if (msg.length() > 0) {
                // Entries are joined as "Label: value;  Label: value", with a semicolon and two
                // spaces between them.
                msg.append(";  ");
            }
            msg.append(fieldEdit.getProperty().getDisplayName()).append(':').append(' ').append(valDesc);
        }
        return msg.toString();
    }

    private Object getValueDesc(Object value, IDataEntityProperty prop) {
        // Returns an empty string for null. For basedata and multi-basedata, values are Object[]
        // pairs whose second element is the display text. A list of pairs is joined with ";", and
        // empty names are dropped.
        Object valDesc = "";
        if (value == null) {
            return valDesc;
        }
        if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
            if (value instanceof ArrayList) {
                List<String> valueDescList = new ArrayList<>();
                Iterator iterator = ((List) value).iterator();
                while (iterator.hasNext()) {
                    Object valueArray = iterator.next();
                    Object[] valArray = (Object[]) valueArray;
                    String newValueDesc = null;
                    if (valArray.length >= 2) {
                        newValueDesc = valArray[1] == null ? "" : valArray[1].toString();
                    }
                    if (kd.bos.util.StringUtils.isNotEmpty(newValueDesc)) {
                        valueDescList.add(newValueDesc);
                    }
                }
                valDesc = String.join(";", valueDescList);
            } else {
                Object[] valArray = (Object[]) value;
                if (valArray.length >= 2) {
                    valDesc = valArray[1] == null ? "" : valArray[1].toString();
                }
            }
        } else if (prop instanceof ComboProp) {
            // Combo values are looked up with getItemByName on the value's string form.
            valDesc = ((ComboProp) prop).getItemByName(value.toString());
        } else if (prop instanceof DateProp || prop instanceof DateTimeProp) {
            // Date values are expected here as strings; they are parsed and shown as year and
            // month only.
            valDesc = DateUtils.format(DateUtils.stringToDate((String)value), "yyyy-MM");
        } else if (prop instanceof BooleanProp) {
            // Boolean values become the localized yes or no text.
            valDesc = Boolean.parseBoolean(value.toString()) ? ResManager.loadKDString("是", "SsbProcessQueryRptPlugin_1", "taxc-tam", new Object[0]) : ResManager.loadKDString("否", "SsbProcessQueryRptPlugin_2", "taxc-tam", new Object[0]);
        } else {
            valDesc = value;
        }

        return valDesc;
    }

    private void createTrueQFilterList(ReportQueryParam queryParam) {
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        // Existing group and orgs items are removed first, so each query carries exactly one of
        // each.
        itemInfos.removeIf(item -> item.getPropName().equals("group") || item.getPropName().equals("orgs"));

        FilterItemInfo dimensionInfo = new FilterItemInfo();
        dimensionInfo.setPropName("group");
        dimensionInfo.setValue(this.getModel().getValue("group"));
        queryParam.getFilter().getFilterItems().add(dimensionInfo);

        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection)this.getView().getModel().getValue("orgs");
        if (EmptyCheckUtils.isEmpty(getPageCache().get(DEFAULT_ORGS))) {
            // An empty default-organization cache stops the query, even when the user has picked
            // organizations.
            throw new KDBizException("user no right");
        }
        List<Long> orgids;
        if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
            // A cleared orgs field falls back to the cached defaults; for example, a cache value
            // of "10,20" gives [10, 20].
            orgids = Arrays.stream(getPageCache().get(DEFAULT_ORGS).split(",")).map(v -> Long.parseLong(v)).collect(Collectors.toList());
        } else {
            // Each multi-basedata row holds the organization object at index 1, and its id is read
            // from there.
            orgids = dynamicObjects.stream().map(v -> ((DynamicObject)v.get(1)).getLong("id")).collect(Collectors.toList());
        }
        FilterItemInfo org = new FilterItemInfo();
        org.setPropName("orgs");
        org.setValue(orgids);
        queryParam.getFilter().getFilterItems().add(org);
    }

    /**
     * @description 获取当前用户拥有权限的组织ID
     */
    private List<Long> getOrgListHasPermission() {
        // Runs the same permission query as initOrg and returns the ids, or an empty list when
        // there are none.
        List<Long> orgIds = new ArrayList<>();
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs(this.getView());
        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
        if (!CollectionUtils.isEmpty(col)) {
            for (DynamicObject obj : col) {
                orgIds.add(obj.getLong("id"));
            }
        }
        return orgIds;
    }
}
