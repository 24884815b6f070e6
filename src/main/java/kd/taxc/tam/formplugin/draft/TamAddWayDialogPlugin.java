/*
 * Dialog that lets the user create tax filing drafts or declaration forms either automatically or
 * by hand. The custom parameter type ("draft" or "declare") drives everything: initialize picks
 * the label texts from it, and click passes it on to the manual form. The automatic path runs
 * click, then a confirm box, then confirmCallBack, which collects permitted tax-subject orgs
 * through queryOrgList, dispatches the job and closes the dialog. The manual path opens
 * tam_hand_add as a modal form instead.
 */
package kd.taxc.tam.formplugin.draft;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.tctb.common.util.TreeUtils;
import kd.taxc.tam.business.job.JobDispatchFormHelper;

/**
 * 选择新增方式
 */
public class TamAddWayDialogPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        // operatepanel is registered too, but click only matches autobtn and handbtn, so clicks on
        // it do nothing here.
        this.addClickListeners("autobtn", "handbtn", "operatepanel");
    }

    @Override
    public void initialize() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Any type other than draft or declare skips both branches, and the labels keep the text
        // set in the form design.
        String type = (String) customParams.get("type");
        if("draft".equals(type)){
            // 类型为底稿
            Label label1 = this.getControl("labelap1");
            label1.setText(ResManager.loadKDString("如需智能化批量生成征期纳税申报底稿，请点击“系统自动新增”；", "TamAddWayDialogPlugin_0", "taxc-tam", new Object[0]));
            Label label2 = this.getControl("labelap2");
            label2.setText(ResManager.loadKDString("如需手工选择需新增的纳税申报底稿，请点击“手工新增”。", "TamAddWayDialogPlugin_1", "taxc-tam", new Object[0]));
        }
        if("declare".equals(type)){
            // 类型为纳税申报表
            Label label1 = this.getControl("labelap1");
            label1.setText(ResManager.loadKDString("如需智能化批量生成征期纳税申报表，请点击“系统自动新增”；", "TamAddWayDialogPlugin_2", "taxc-tam", new Object[0]));
            Label label2 = this.getControl("labelap2");
            label2.setText(ResManager.loadKDString("如需手工选择需新增的纳税申报表，请点击“手工新增”。", "TamAddWayDialogPlugin_3", "taxc-tam", new Object[0]));
        }

    }

    @Override
    public void click(EventObject evt) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String type = (String) customParams.get("type");
        // The clicked control's key identifies which button fired.
        Control control = (Control) evt.getSource();
        String itemKey = control.getKey();
        if("autobtn".equals(itemKey)){
            // The id autoAdd is what confirmCallBack checks. Dispatch happens only after the user
            // answers the confirm box, not in this method.
            ConfirmCallBackListener callBack = new ConfirmCallBackListener("autoAdd", this);
            this.getView().showConfirm(ResManager.loadKDString("是否执行系统自动新增程序？", "TamAddWayDialogPlugin_4", "taxc-tam", new Object[0]), MessageBoxOptions.OKCancel, callBack);
        }
        if("handbtn".equals(itemKey)){
            FormShowParameter parameter = new FormShowParameter();
            // The modal form receives the same type so it knows whether to add drafts or
            // declarations. When it closes, the callback id handAddDraft is reported back to this
            // plugin.
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("tam_hand_add");
            parameter.setCloseCallBack(new CloseCallBack(this, "handAddDraft"));
            parameter.setCustomParam("type",type);
            this.getView().showForm(parameter);

        }
    }

    /**
     * 自动新增程序弹窗回调函数
     * @param event
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String type = (String) customParams.get("type");
        // Only the autoAdd callback with a Yes result dispatches anything. Cancelling leaves the
        // dialog open with no job sent.
        String callBackId = event.getCallBackId();
        // 点击自动新增程序的回调函数
        if ("autoAdd".equals(callBackId) && event.getResult().equals(MessageBoxResult.Yes)) {
            // 类型为底稿
            if("draft".equals(type)){
                // 根据权限查询出所有组织并转换为税务主体组织
                List<Long> orgList = queryOrgList("tam_draft_bill");
                // The parent view is passed in because this dialog closes on the next line. The
                // dispatch key is draftdispatch, and the org list is checked against permissions
                // on tam_draft_bill.
                JobDispatchFormHelper.sendDraftMsg(orgList, null, new java.util.Date(),getView().getParentView(),"draftdispatch","kd.taxc.tam.formplugin.draft.TamAddWayDialogPlugin");
                getView().close();
            }
            // 类型为纳税申报表
            if("declare".equals(type)){
                // 根据权限查询出所有组织并转换为税务主体组织
                List<Long> orgList = queryOrgList("tam_declare_bill");
                // Same flow as the draft branch, but with permissions on tam_declare_bill and the
                // dispatch key declaredispatch.
                JobDispatchFormHelper.sendDeclareMsg(orgList, null, new java.util.Date(),getView().getParentView(),"declaredispatch","kd.taxc.tam.formplugin.draft.TamAddWayDialogPlugin");
                getView().close();
            }
        }
    }

    /**
     * Builds the org list in three steps. It gets every org the current user may access for the
     * given entity in app tam under the fixed permission item, reads each org's id, and maps those
     * ids to tax-subject org ids through TaxcMainDataServiceHelper. The result is whatever that
     * helper's getData returns, so its size can differ from the number of permitted orgs.
     */
    private List<Long> queryOrgList(String entityid){
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs("tam", entityid, "47156aff000000ac");
        DynamicObjectCollection orgList = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
        List<Long> orgIdList = orgList.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
        return TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIds(orgIdList).getData();
    }
}
