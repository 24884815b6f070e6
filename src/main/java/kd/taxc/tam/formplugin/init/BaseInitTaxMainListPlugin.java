/*
 * Handles the tax-main initialization list after a successful markfinish or cancelfinish. It sets
 * the first selected row's status to "1" or "0". Only when that status changed does it write the
 * organization's tam_base_init_config completion flag and page status, in the same required
 * transaction. The organization comes from the "org" custom parameter. A hyperlink click opens the
 * tax info home form for that organization: in edit status if tax-main records exist for it,
 * otherwise in view status with a menu flag.
 */
package kd.taxc.tam.formplugin.init;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

public class BaseInitTaxMainListPlugin extends AbstractListPlugin {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // On a failed operation nothing is written and the view is not refreshed.
        OperationResult operationResult = args.getOperationResult();
        if (!operationResult.isSuccess()) {
            return;
        }
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Unknown operation keys only trigger the refresh below.
        switch (operateKey) {
            case "markfinish":
                doMarkFinish();
                break;
            case "cancelfinish":
                doCancelFinish();
                break;
	        default:
        }
        this.getView().updateView();
    }

    /**
     * Both writes share one required transaction; an exception marks rollback and is rethrown, so
     * the row status and config change together or not at all.
     */
    private void doCancelFinish() {
        try (TXHandle h = TX.required()) {
            try {
                boolean result = this.updateBaseInitTaxMainStatus("0");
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
     * Unlike the parameter list, marking finished here needs no confirmation and shows no
     * follow-up prompt.
     */
    private void doMarkFinish() {
        try (TXHandle h = TX.required()) {
            try {
                boolean result = this.updateBaseInitTaxMainStatus("1");
                if (result) {
                    this.updateBaseInitConfig("1");
                }
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * Reloads the first selected row by primary key. It returns false without saving when the
     * status already matches, so repeating an operation leaves the config alone, and true after
     * saving.
     */
    private boolean updateBaseInitTaxMainStatus(String finishStatus) {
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
     * A finishStatus of "1" gives pagestatus "2" and anything else gives "1". isorgcomplete is
     * loaded but left unchanged, and the current user and time are recorded as modifier.
     */
    private void updateBaseInitConfig(String finishStatus) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object org = customParams.get("org");

        QFilter qFilter = new QFilter("org", "=", org);
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(
                "tam_base_init_config", "id,isorgcomplete,istaxmaincomplete,pagestatus,modifytime,modifier",
                new QFilter[]{qFilter});
        obj.set("istaxmaincomplete", finishStatus);
        obj.set("pagestatus", "1".equals(finishStatus) ? "2" : "1");
        obj.set("modifytime", new Date());
        obj.set("modifier", RequestContext.getOrCreate().getCurrUserId());
        SaveServiceHelper.update(obj);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Every hyperlink field is handled alike; cancelling stops the list's default link
        // handling.
        args.setCancel(true);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object org = customParams.get("org");
        if (isOrgTaxMainExists(org)) {
            drillEditPage(customParams, org);
        } else {
            drillListPage(customParams, org);
        }
    }

    /**
     * Opens the tax info home form in view status for the org, passing the org id as a string
     * under "listOrgId" and "menuFlag" as "true".
     */
    private void drillListPage(Map<String, Object> customParams, Object org) {
        String orgId = String.valueOf(org);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tctb_tax_info_home");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setShowTitle(true);
        showParameter.setCustomParam("listOrgId", orgId);
        showParameter.setCustomParam("menuFlag", "true");
        this.getView().showForm(showParameter);
    }

    /**
     * Returns true only when the query succeeds and returns at least one record; a failed query
     * counts as no records, so the view page opens.
     */
    private boolean isOrgTaxMainExists(Object org) {
        TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(Collections.singletonList(Long.parseLong(String.valueOf(org))), null);
        return result.isSuccess() && !CollectionUtils.isEmpty(result.getData());
    }

    /**
     * Opens the same home form as drillListPage, but in edit status and without "menuFlag".
     */
    private void drillEditPage(Map<String, Object> customParams, Object org) {
        String orgId = String.valueOf(org);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tctb_tax_info_home");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setShowTitle(true);
        showParameter.setCustomParam("listOrgId", orgId);
        this.getView().showForm(showParameter);
    }
}
