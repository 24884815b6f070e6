/*
 * Handles the org's summary-scheme rows, one per tax type named in basedataname, in a list
 * embedded by the wizard. After a successful summary_none, summary_group or syncsummary operation,
 * it changes the selected rows. It then recomputes the org's isorggroupcomplete flag and
 * pagestatus in tam_base_init_config from the status of all the org's rows. The org id comes from
 * the show parameter's "org" custom parameter. Hyperlinks on the tax type or scheme cells open the
 * tctb_org_group_latest list or bill in a new tab.
 */
package kd.taxc.tam.formplugin.init;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.orggroup.TaxcOrgGroupDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.pinyin.PinYinUtil;

/**
 * orggroupTamListPlugin->tam
 *
 */
public class BaseInitOrgGroupListPlugin extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        // The view updates after any successful operation, including keys not handled below.
        if (operationResult.isSuccess()) {
            FormOperate source = (FormOperate) args.getSource();
            String operateKey = source.getOperateKey();
            switch (operateKey) {
                case "summary_none":
                    this.doMarkSummaryTypeNone();
                    break;
                case "summary_group":
                    this.doMarkSummaryTypeGroup();//标记汇总
                    break;
                case "syncsummary":
                    this.doSyncSummary();
                    break;
                default:
                    break;
            }
            this.getView().updateView();
        }
    }

    private void doSyncSummary() {
        // If any selected row is not marked "1", the whole sync stops before anything is saved; an
        // empty selection passes this check.
        for (DynamicObject obj : getSelected()) {
            if (!"1".equals(obj.getString("summarytype"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("汇总类型为“汇总申报”时才需要维护汇总方案，请标记或确认汇总类型。", "BaseInitOrgGroupListPlugin_0", "taxc-tam", new Object[0]));
                return;
            }
        }
        Object org = this.getView().getFormShowParameter().getCustomParam("org");
        // The org parameter is turned into text and parsed as a long, so it must hold a numeric
        // id.
        TaxResult<List<DynamicObject>> result = TaxcOrgGroupDataServiceHelper.queryOrgGroupByOrgIds(Collections.singletonList(Long.parseLong(String.valueOf(org))));
        Map<String, DynamicObject> taxTypeGroupMap = new HashMap<>(4);
        if (result.isSuccess()) {
            if (!CollectionUtils.isEmpty(result.getData())) {
                List<DynamicObject> data = result.getData();
                // The collector keeps the last scheme per tax type in result order. Example:
                // [A(zzs), B(zzs), C(qysds)] gives zzs→B and qysds→C.
                taxTypeGroupMap = data.stream().collect(Collectors.groupingBy(t -> t.getString("taxtype"), Collectors.reducing(null, (m, n) -> n)));//获取每个税种的最后一个方案
            }
        }
        Date nextYearToday = DateUtils.addYear(new Date(), 1);
        // For qysds, the first scheme valid on the date one year from today (given as that date
        // and getDayLast of it) replaces the one picked above.
        TaxResult<DynamicObjectCollection> qysdsGroups = TaxcOrgGroupDataServiceHelper.queryOrgGroupByOrgIdAndTaxTypeWithValidDate(Long.parseLong(String.valueOf(org)), "qysds", nextYearToday, DateUtils.getDayLast(nextYearToday));
        if (qysdsGroups.isSuccess()) {
            if (!CollectionUtils.isEmpty(qysdsGroups.getData())) {
                taxTypeGroupMap.put("qysds", qysdsGroups.getData().get(0));//企业所得税，取一年后当天有效的第一个方案
            }
        }
        // When no scheme is found, no row is saved and the config is not recomputed.
        if (!CollectionUtils.isEmpty(taxTypeGroupMap)) {
            this.updateBaseInitOrgGroup(taxTypeGroupMap);
        }
    }

    private void updateBaseInitOrgGroup(Map<String, DynamicObject> orgGroupMap) {
        DynamicObject[] objs = this.getSelected();
        for (DynamicObject obj : objs) {
            // A row whose name converts to "" or to a tax type without a scheme is left unchanged,
            // but it is still saved with the rest.
            DynamicObject orgGroup = orgGroupMap.get(convertTaxType(obj.getString("basedataname")));
            if (orgGroup != null) {
                String orgGroupNumber = orgGroup.getString("number");
                obj.set("glhzfa", orgGroupNumber);
                // A blank scheme number leaves the row unfinished ("0"); any other number finishes
                // it ("1").
                obj.set("status", StringUtils.isBlank(orgGroupNumber) ? "0" : "1");
            }
        }
        SaveServiceHelper.update(objs);
        // The config is recomputed after the save because updateBaseInitConfig reads row statuses
        // back from the database.
        this.updateBaseInitConfig();
    }

    private void doMarkSummaryTypeGroup() {
        // The row and config updates commit or roll back together. The exception is rethrown, so
        // the user sees it and the view is not refreshed.
        try (TXHandle h = TX.required()) {
            try {
                this.updateBaseInitOrgSummaryStatus("1");
                this.updateBaseInitConfig();
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    private void doMarkSummaryTypeNone() {
        // Same transaction pattern as doMarkSummaryTypeGroup.
        try (TXHandle h = TX.required()) {
            try {
                this.updateBaseInitOrgSummaryStatus("0");
                this.updateBaseInitConfig();
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    private void updateBaseInitOrgSummaryStatus(String summarytype) {
        DynamicObject[] objs = this.getSelected();
        for (DynamicObject obj : objs) {
            obj.set("summarytype", summarytype);
            // "0" marks the row finished and clears its scheme. "1" marks it unfinished until
            // doSyncSummary fills in a scheme. Any other value only sets summarytype.
            if ("0".equals(summarytype)) {
                obj.set("status", "1");
                obj.set("glhzfa", "");
            } else if ("1".equals(summarytype)) {
                obj.set("status", "0");
            }
        }
        SaveServiceHelper.update(objs);
    }

    /**
     * 获取表格所选记录
     *
     * @return
     */
    private DynamicObject[] getSelected() {
        // Loads full records by the primary keys of the selected rows, using the entity type of
        // the list's bill form; changes are made to these loaded copies and saved by the callers.
        ListSelectedRowCollection rows = this.getSelectedRows();
        String billFormId = ((ListView) this.getView()).getBillFormId();
        List<Object> ids = rows.stream().map(r -> r.getPrimaryKeyValue()).collect(Collectors.toList());
        return BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper.getDataEntityType(billFormId));
    }

    /**
     * 组织下记录均无未完成状态时，更新主配置的汇总方案完成状态及页面步骤
     */
    private void updateBaseInitConfig() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object org = customParams.get("org");
        QFilter qFilter = new QFilter("org", "=", org);
        DynamicObject[] groups = BusinessDataServiceHelper.load(((ListView) this.getView()).getBillFormId(), "id,status", new QFilter[]{qFilter});
        // The org counts as finished when none of its rows has status "0", which includes an org
        // with no rows.
        boolean isFinish = Arrays.stream(groups).noneMatch(g -> g.getString("status").equals("0"));
        String finishStatus = isFinish ? "1" : "0";
        DynamicObject obj = BusinessDataServiceHelper.loadSingle("tam_base_init_config", "id,isorggroupcomplete,pagestatus,modifytime,modifier", new QFilter[]{qFilter});
        // No save happens when the flag is unchanged, so modifytime and modifier stay as they
        // were.
        if (finishStatus.equals(obj.get("isorggroupcomplete"))) return;
        obj.set("isorggroupcomplete", finishStatus);
        // pagestatus moves only while below 4. Example: stored 3 with all rows finished becomes
        // "4", and a later unfinished row sets it back to "3". A stored 4 or 5 is kept.
        if (obj.getInt("pagestatus") < 4) {
            obj.set("pagestatus", "1".equals(finishStatus) ? "4" : "3");
        }
        obj.set("modifytime", new Date());
        obj.set("modifier", RequestContext.getOrCreate().getCurrUserId());
        SaveServiceHelper.update(obj);
    }

    /**
     * 汇总方案表格超链接
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink handling; the focused row is reloaded to read the stored
        // value of the clicked field.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        Object focusRowId = billList.getFocusRowPkId();
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(focusRowId, ((ListView) this.getView()).getBillFormId());
        String eventFieldValue = obj.getString(fieldName);//点击的单元格值
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // A tax type cell opens the scheme list filtered by the converted tax code; a scheme cell
        // opens that scheme's edit page.
        if (fieldName.equals("basedataname")) {
            this.drillListPage(customParams, eventFieldValue);
        }
        if (fieldName.equals("glhzfa")) {
            this.drillEditPage(customParams, eventFieldValue);
        }
    }

    /**
     * 点击合并方案，在新的Tab页下钻过滤列表页
     *
     * @param customParams
     * @param selectedBaseData
     */
    private void drillListPage(Map<String, Object> customParams, String selectedBaseData) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId("tctb_org_group_latest");
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        QFilter qFilter = new QFilter("taxtype", "=", convertTaxType(selectedBaseData));
        param.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
        this.getView().showForm(param);
    }

    /**
     * 按名称拼音首字母转换为税种编码
     *
     * @param selectedBaseData
     * @return
     */
    private Object convertTaxType(String selectedBaseData) {
        // The tests run in order on the name's pinyin initials: zzs and qysds as prefixes, sljsjj
        // anywhere. Any other name gives "", which matches no key in the sync map.
        String pinYinHeadChar = PinYinUtil.getPinYinHeadChar(selectedBaseData);
        if (pinYinHeadChar.startsWith("zzs")) {
            return "zzs";
        } else if (pinYinHeadChar.startsWith("qysds")) {
            return "qysds";
        } else if (pinYinHeadChar.contains("sljsjj")) {
            return "sljsjj";
        }
        return "";
    }

    /**
     * 点击明细记录中的合并方案，下钻编辑页面进行编辑
     *
     * @param customParams
     * @param selectedGroup
     */
    private void drillEditPage(Map<String, Object> customParams, String selectedGroup) {
        BillShowParameter param = new BillShowParameter();
        // When the scheme number cannot be resolved, queryGroupIdByCode returns 0L and the bill
        // opens with that id.
        param.setPkId(queryGroupIdByCode(selectedGroup));
        param.setFormId("tctb_org_group_latest");
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }

    /**
     * Returns 0L when the lookup fails or finds no scheme with that number.
     */
    private Long queryGroupIdByCode(String selectedGroup) {
        TaxResult<DynamicObject> result = TaxcOrgGroupDataServiceHelper.queryOrgGroupByNumber(selectedGroup);
        if (result.isSuccess()) {
            if (result.getData() != null) {
                DynamicObject data = result.getData();
                return data.getLong("id");
            }
        }
        return 0L;
    }
}
