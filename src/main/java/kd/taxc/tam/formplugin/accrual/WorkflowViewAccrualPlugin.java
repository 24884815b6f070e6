/*
 * On a workflow view of an accrual record, replaces the current form with the matching draft page
 * as soon as the data loads. draft_qysdsjb opens its TemplateEnum draft page with the period
 * dates. The five other-tax types open their tcret form in view mode. Any other template type
 * leaves the form as loaded.
 */
package kd.taxc.tam.formplugin.accrual;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;

public class WorkflowViewAccrualPlugin extends AbstractBillPlugIn {
    /**
     * Template types routed to tcret accrual forms in afterLoadData; a type outside this list and
     * other than draft_qysdsjb opens nothing.
     */
    private List<String> ccxwsTemplateList = Arrays.asList("fcs","cztdsys","yhs","hjbhs","ccs");

    public void afterLoadData(EventObject e) {
        Map<String, Object> customParams = new HashMap<>(4);
        // Reads the org id without a null check, so the record is expected to have an org set.
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        customParams.put("orgid", org.getString("id"));
        Date skssqq = (Date)getModel().getValue("skssqq");
        Date skssqz = (Date)getModel().getValue("skssqz");
        String templatetype = (String)getModel().getValue("templatetype");
        if ("draft_qysdsjb".equals(templatetype) ) {
            customParams.put("templatetype",templatetype);
            customParams.put("draftpurpose","sjjt");
            customParams.put("skssqq", DateUtils.format(skssqq, "yyyy-MM-dd"));
            customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
            FormShowParameter param = new FormShowParameter();
            param.setFormId(TemplateEnum.getEnumByDraftType(templatetype).getDraftPage());
            param.setCaption(ResManager.loadKDString("计提底稿编制","WorkflowViewAccrualPlugin_0","taxc-tam", new Object[0]));
            param.setCustomParams(customParams);
            param.getOpenStyle().setShowType(ShowType.InCurrentForm);
            getView().showForm(param);
        }else if(ccxwsTemplateList.contains(templatetype)) {

            // All five listed types have a case. fcs and cztdsys share the same form, and yhs maps
            // to tcret_yhs_acccrual.
            String formId = "tcret_fcs_accrual_draft";
            switch (templatetype) {
                case "fcs":
                    formId = "tcret_fcs_accrual_draft";
                    break;
                case "cztdsys":
                    formId = "tcret_fcs_accrual_draft";
                    break;
                case "yhs":
                    formId = "tcret_yhs_acccrual";
                    break;
                case "hjbhs":
                    formId = "tcret_hbs_accrual_draft";
                    break;
                case "ccs":
                    formId = "tcret_ccs_accrual_draft";
                    break;
            }
            customParams.put("taxtype",templatetype);
            // Opens the record by its id inside the current form in view mode, passing the
            // template type as "taxtype".
            PageShowCommon.showBill(ShowType.InCurrentForm,formId,getModel().getValue("id"),getView(),customParams, OperationStatus.VIEW);
        }
    }
}
