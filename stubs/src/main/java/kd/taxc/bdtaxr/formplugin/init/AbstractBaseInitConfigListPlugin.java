// Replacement for the tax base module's base-init config list plug-in base: a row's link opens the init steps of its org.
package kd.taxc.bdtaxr.formplugin.init;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AbstractBaseInitConfigListPlugin extends AbstractListPlugin {
    /** The step form of the base-init configuration (custom param "org"). */
    public static final String INIT_FORM = "tam_base_init";

    /** Instead of the bill, the step form of the row's org opens in a new tab, as a child of this list. */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        Object pk = ((BillList) args.getHyperLinkClickEvent().getSource()).getFocusRowPkId();
        DynamicObject config = BusinessDataServiceHelper.loadSingle(pk, ((ListView) getView()).getBillFormId());
        getView().showForm(initForm(config.getLong("org_id"), ShowType.MainNewTabPage));
    }

    static FormShowParameter initForm(long orgId, ShowType showType) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(INIT_FORM);
        p.setCustomParam("org", orgId);
        p.getOpenStyle().setShowType(showType);
        return p;
    }
}
