// Replacement for the tax base module's declaration utilities: void/correct checks, risk dialog, declaration page.
package kd.taxc.bdtaxr.common.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;

public class DeclareUtils {

    /** Form shown for a declaration whose type has no declaration page of its own. */
    public static final String DEFAULT_DECLARE_PAGE = "bdtaxr_declare_page";
    public static final String RISK_PAGE = "bdtaxr_declare_risk";

    /**
     * "invalid" (void) or "rectify" (correct): only a declared declaration qualifies; a paid or paying one cannot be
     * voided. Returns the refusal text, or null when the operation may go on.
     */
    public static String checkGzZfInfo(String operateKey, Object declareId) {
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(declareId, "tcvat_nsrxx");
        boolean invalid = "invalid".equals(operateKey);
        String action = invalid ? ResManager.loadKDString("作废", "DeclareUtils_0", "taxc-bdtaxr")
                : ResManager.loadKDString("更正", "DeclareUtils_1", "taxc-bdtaxr");
        if (!"declared".equals(declare.getString("declarestatus"))) {
            return String.format(ResManager.loadKDString("申报表尚未申报成功，不能%s申报。", "DeclareUtils_2", "taxc-bdtaxr"), action);
        }
        if (invalid && Arrays.asList("paid", "partpaid", "paying", "yypaid").contains(declare.getString("paystatus"))) {
            return ResManager.loadKDString("申报表已缴款或正在缴款，不能作废申报。", "DeclareUtils_3", "taxc-bdtaxr");
        }
        return null;
    }

    /** Opens the risk-result dialog of the declaration. */
    public static void showRiskDialog(String declareId, IFormView view) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(RISK_PAGE);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("sbbid", declareId);
        view.showForm(param);
    }

    /** Opens the declaration page of the type (read-only once declared) in a new tab. */
    public static void showDeclarePage(String type, Map<String, Object> customParams, String declarestatus, DynamicObject declare,
                                       IFormView view) {
        String formId = DEFAULT_DECLARE_PAGE;
        for (TemplateEnum t : TemplateEnum.values()) {
            if (type != null && type.equals(t.getDeclareType()) && t.getDeclarePage() != null) {
                formId = t.getDeclarePage();
                break;
            }
        }
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> params = customParams == null ? new HashMap<String, Object>() : new HashMap<>(customParams);
        params.put("declarestatus", declarestatus);
        if (declare != null) {
            params.put("id", declare.getString("id"));
        }
        param.setCustomParams(params);
        param.setStatus("declared".equals(declarestatus) ? OperationStatus.VIEW : OperationStatus.EDIT);
        view.showForm(param);
    }
}
