// Replacement for the tax base module's base-init config bill plug-in base: the bill shows its org's init steps in "initpanel".
package kd.taxc.bdtaxr.formplugin.init;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class AbstractBaseInitConfigBillPlugin extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        long orgId = getModel().getDataEntity().getLong("org_id");
        if (orgId != 0L) {
            FormShowParameter p = AbstractBaseInitConfigListPlugin.initForm(orgId, ShowType.InContainer);
            p.getOpenStyle().setTargetKey("initpanel");
            getView().showForm(p);
        }
    }
}
