// Replacement for the tax base module's page-opening helper: forms, bills and bill lists with show type and params.
package kd.taxc.bdtaxr.common.util.showpage;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class PageShowCommon {

    /** Opens formId; when callbackPlugin is given, its closedCallBack gets actionId = formId. */
    public static void showForm(ShowType showType, String formId, IFormView parent, Map<String, Object> customParams,
                                IFormPlugin callbackPlugin) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(showType);
        param.setCustomParams(customParams == null ? new HashMap<String, Object>() : new HashMap<>(customParams));
        if (callbackPlugin != null) {
            param.setCloseCallBack(new CloseCallBack(callbackPlugin, formId));
        }
        parent.showForm(param);
    }

    /** Opens the bill pkId of formId in the given status. */
    public static void showBill(ShowType showType, String formId, Object pkId, IFormView parent, Map<String, Object> customParams,
                                OperationStatus status) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setPkId(pkId);
        param.getOpenStyle().setShowType(showType);
        param.setCustomParams(customParams == null ? new HashMap<String, Object>() : new HashMap<>(customParams));
        param.setStatus(status);
        parent.showForm(param);
    }

    /** Opens the list of billFormId, restricted by filter (may be null), with the caption and custom params (may be null). */
    public static void showBillList(ShowType showType, String billFormId, IFormView parent, QFilter filter, String caption,
                                    Map<String, Object> customParams) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId(billFormId);
        param.getOpenStyle().setShowType(showType);
        param.setCaption(caption);
        param.setCustomParams(customParams == null ? new HashMap<String, Object>() : new HashMap<>(customParams));
        if (filter != null) {
            param.getListFilterParameter().setFilter(filter);
        }
        parent.showForm(param);
    }
}
