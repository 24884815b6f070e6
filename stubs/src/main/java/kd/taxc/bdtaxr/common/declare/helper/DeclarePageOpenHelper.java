// Replacement for the tax base module's helper opening a declaration page by its tcvat_nsrxx id.
package kd.taxc.bdtaxr.common.declare.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.DeclareUtils;

public class DeclarePageOpenHelper {

    public static void linkDeclarePageByPkId(IFormView view, Object declareId) {
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(declareId, "tcvat_nsrxx");
        DeclareUtils.showDeclarePage(declare.getString("type"), DeclareCustomParamsHelper.buildCustomParams(declare),
                declare.getString("declarestatus"), declare, view);
    }
}
