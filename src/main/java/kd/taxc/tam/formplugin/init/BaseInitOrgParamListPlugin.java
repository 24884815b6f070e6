/*
 * Handles the per-organization initialization parameter list once a list operation succeeds:
 * marking a row finished, cancelling that mark, or copying linked parameter-apply bill numbers
 * into the row. A status change reloads the first selected row and saves its new status. Only when
 * that status actually changed does it also update the organization's tam_base_init_config record,
 * inside the same required transaction, so both saves commit or roll back together. The
 * organization comes from the "org" custom parameter of the form's show parameter, so the list
 * must be opened with it. Confirm callbacks keyed "applyform" and "license" chain mark-finish to a
 * license list, and hyperlinks open parameter and apply-bill lists filtered to the same
 * organization.
 */
package kd.taxc.tam.formplugin.init;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcparamapply.TaxcParamApplyDataServiceHelper;

public class BaseInitOrgParamListPlugin extends AbstractListPlugin {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // A failed operation returns at once, so neither a handler nor the view refresh runs.
        OperationResult operationResult = args.getOperationResult();
        if (!operationResult.isSuccess()) {
            return;
        }
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Any other operation key falls through to the refresh alone.
        switch (operateKey) {
            case "markfinish":
                doMarkFinish();
                break;
            case "cancelfinish":
                doCancelFinish();
                break;
            case "syncapplyform":
                doSyncApplyForm();
                break;
	        default:
        }
        // The refresh shows statuses saved by the handlers; when mark-finish only opens a confirm,
        // this runs before the user answers, so the confirm callback refreshes again.
        this.getView().updateView();
    }

    private void doSyncApplyForm() {
        // The org parameter goes through String.valueOf before Long.parseLong, so a missing
        // parameter becomes "null" and parsing throws NumberFormatException.
        Object org = this.getView().getFormShowParameter().getCustomParam("org");
        TaxResult<List<DynamicObject>> result = TaxcParamApplyDataServiceHelper.getTaxcParamApplyByOrgIds(Collections.singletonList(Long.parseLong(String.valueOf(org))));
        // If the lookup fails or finds no apply bills, the row stays untouched and no transaction
        // is opened.
        if (result.isSuccess()) {
            if (!CollectionUtils.isEmpty(result.getData())) {
                List<DynamicObject> data = result.getData();
                List<String> applyFormNumbers = data.stream().map(item -> item.getString("billno")).collect(Collectors.toList());
                // Bill numbers are joined with semicolons, for example bills A01 and A02 give
                // "A01;A02".
                String applyForm = String.join(";", applyFormNumbers);
                // The row save and the config update share one required transaction; an exception
                // marks it for rollback and is rethrown, so neither write survives alone.
                try (TXHandle h = TX.required()) {
                    try {
                        this.updateBaseInitOrgParam(applyForm);
                    } catch (Exception e) {
                        h.markRollback();
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Writes the joined bill numbers into the first selected row; a non-blank value also sets the
     * row status to "1" and marks the org config complete, and the config is saved before the row.
     */
    private void updateBaseInitOrgParam(String applyForm) {
        DynamicObject obj = getSelected();
        obj.set("applyform", applyForm);
        if (StringUtils.isNotBlank(applyForm)) {
            obj.set("status", "1");
            updateBaseInitConfig("1");
        }
        SaveServiceHelper.update(obj);
    }

    /**
     * Reloads the complete record of the first selected row from the list's bill form instead of
     * using list column values; it expects at least one selected row and ignores any others.
     */
    private DynamicObject getSelected() {
        ListSelectedRowCollection rows = this.getSelectedRows();
        ListSelectedRow row = rows.get(0);
        String billFormId = ((ListView) getView()).getBillFormId();
        return BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), billFormId);
    }

    /**
     * Sets the row status to "0" and resets the config only when the row was not already "0", so
     * cancelling an unfinished row writes nothing.
     */
    private void doCancelFinish() {
        try (TXHandle h = TX.required()) {
            try {
                boolean result = this.updateBaseInitOrgParamStatus("0");
                if (result) {
                    this.updateBaseInitConfig("0");
                }
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * With no linked apply bill, the method only asks for confirmation and returns. The status
     * write then happens in confirmCallBack under the "applyform" id. Otherwise it writes status
     * and config, then shows the license prompt even if the status was already "1".
     */
    private void doMarkFinish() {
        DynamicObject selected = getSelected();
        if (StringUtils.isBlank(selected.getString("applyform"))) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("applyform", this);
            this.getView().showConfirm(
                    ResManager.loadKDString("组织暂未关联参数审批申请单，确定无需修改初始化税务参数吗？", "BaseInitOrgParamListPlugin_0", "taxc-tam", new Object[0]),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
            return;
        }
        try (TXHandle h = TX.required()) {
            try {
                boolean result = this.updateBaseInitOrgParamStatus("1");
                if (result) {
                    this.updateBaseInitConfig("1");
                }
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
        showLicenseForm();
    }

    /**
     * The button captions are keyed by MessageBoxResult values, and the user's answer comes back
     * to confirmCallBack under the "license" id.
     */
    private void showLicenseForm() {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("license", this);
        HashMap<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("前往查看", "BaseInitOrgParamListPlugin_1", "taxc-tam", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("我知道了", "BaseInitOrgParamListPlugin_2", "taxc-tam", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        this.getView().showConfirm(ResManager.loadKDString("所有的初始化配置内容全部完成！如需激活组织的税务专业分组许可，任务审核完成后，可前往{税务云-基础设置-税务许可管理}授权。", "BaseInitOrgParamListPlugin_3", "taxc-tam", new Object[0]), "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Yes here repeats the mark-finish writes for a row without an apply bill. It then
        // refreshes the list, because the refresh in afterDoOperation ran before this answer, and
        // shows the license prompt. Any other answer leaves the row unchanged.
        if ("applyform".equals(event.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(event.getResult())) {
                try (TXHandle h = TX.required()) {
                    try {
                        boolean result = this.updateBaseInitOrgParamStatus("1");
                        if (result) {
                            this.updateBaseInitConfig("1");
                        }
                    } catch (Exception e) {
                        h.markRollback();
                        throw e;
                    }
                }
                this.getView().updateView();
                showLicenseForm();
            }
        } else if ("license".equals(event.getCallBackId())) {
            // Only Yes opens the license list; the other button just closes the prompt.
            if (MessageBoxResult.Yes.equals(event.getResult())) {
                drillLicenseFormPage();
            }
        }
    }

    /**
     * Opens the license list non-modally with no organization filter.
     */
    private void drillLicenseFormPage() {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_templatetreelist");
        param.setBillFormId("tctb_license_from");
        param.getOpenStyle().setShowType(ShowType.NonModal);
        this.getView().showForm(param);
    }

    /**
     * Returns false without saving when the stored status already equals the target, so callers
     * skip the config update. For example, marking "1" on a row already at "1" returns false. It
     * returns true after saving a change.
     */
    private boolean updateBaseInitOrgParamStatus(String finishStatus) {
        ListSelectedRowCollection rows = this.getSelectedRows();
        ListSelectedRow row = rows.get(0);
        String billFormId = ((ListView) getView()).getBillFormId();
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), billFormId);
        if (finishStatus.equals(obj.getString("status"))) {
            return false;
        }
        obj.set("status", finishStatus);
        SaveServiceHelper.update(obj);
        return true;
    }

    /**
     * Loads the config row for the org, selecting only the fields it writes. A finishStatus of "1"
     * gives pagestatus "5" and any other value gives "4". The current user and time are recorded
     * as modifier.
     */
    private void updateBaseInitConfig(String finishStatus) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object org = customParams.get("org");

        QFilter qFilter = new QFilter("org", "=", org);
        DynamicObject obj = BusinessDataServiceHelper.loadSingle("tam_base_init_config", "id,isorgparamcomplete,pagestatus,modifytime,modifier", new QFilter[]{qFilter});
        obj.set("isorgparamcomplete", finishStatus);
        obj.set("pagestatus", "1".equals(finishStatus) ? "5" : "4");
        obj.set("modifytime", new Date());
        obj.set("modifier", RequestContext.getOrCreate().getCurrUserId());

        SaveServiceHelper.update(obj);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling the event stops the list's default link handling, so only the drills below
        // run; links on other fields do nothing.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (fieldName.equals("basedataname")) {
            drillOrgParamListPage(customParams);
        }
        if (fieldName.equals("applyform")) {
            drillOrgParamApplyFormPage(customParams);
        }
    }

    /**
     * Opens the tax parameter tree list in a new main tab, filtered to the org. The same org id is
     * added to the passed map as "tamBaseInitOrg" before that map becomes the target's custom
     * parameters.
     */
    private void drillOrgParamListPage(Map<String, Object> customParams) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_templatetreelist");
        param.setBillFormId("tctb_taxparam");
        String orgId = String.valueOf(customParams.get("org"));
        QFilter qFilter = new QFilter("org", "=", Long.parseLong(orgId));
        param.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
        customParams.put("tamBaseInitOrg", customParams.get("org"));
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }

    /**
     * Opens the parameter-apply bill list in view status in a new main tab, with the same org
     * filter and the same "tamBaseInitOrg" entry.
     */
    private void drillOrgParamApplyFormPage(Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("tctb_param_apply");
        parameter.setStatus(OperationStatus.VIEW);
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);
        parameter.setOpenStyle(openStyle);
        String orgId = String.valueOf(customParams.get("org"));
        QFilter qFilter = new QFilter("org", "=", Long.parseLong(orgId));
        parameter.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
        customParams.put("tamBaseInitOrg", customParams.get("org"));
        parameter.setCustomParams(customParams);
        this.getView().showForm(parameter);
    }

}
