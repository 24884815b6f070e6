// Replacement for the tax base module's helper opening a declaration page found by type and bill number.
package kd.taxc.bdtaxr.formplugin.taxdeclare.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareCustomParamsHelper;
import kd.taxc.bdtaxr.common.util.DeclareUtils;

public class MultiDeclarePageOpenHelper {

    /** orgId and extra params may be null; the declaration is looked up by bill number (and type when it is a stored type). */
    public static void openDeclareSbb(IFormView view, String sbbType, Object orgId, String sbbNo, Object extra) {
        DynamicObject[] found = BusinessDataServiceHelper.load("tcvat_nsrxx", "id,type", new QFilter[]{new QFilter("billno", "=", sbbNo)});
        DynamicObject hit = null;
        for (DynamicObject row : found) {
            if (hit == null || (sbbType != null && sbbType.equals(row.getString("type")))) {
                hit = row;
            }
        }
        if (hit == null) {
            view.showTipNotification(ResManager.loadKDString("申报表不存在。", "MultiDeclarePageOpenHelper_0", "taxc-bdtaxr"));
            return;
        }
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(hit.getPkValue(), "tcvat_nsrxx");
        DeclareUtils.showDeclarePage(declare.getString("type"), DeclareCustomParamsHelper.buildCustomParams(declare),
                declare.getString("declarestatus"), declare, view);
    }
}
