// Replacement for the tax base module's app-to-tax-name lookup.
package kd.taxc.bdtaxr.common.taxorg;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.constant.TaxAppEnum;

public class TaxNameUtil {
    /** The tax name of the app; an unknown app gives its id, null gives "". */
    public static String getTaxName(String appId) {
        TaxAppEnum app = TaxAppEnum.getByAppid(appId);
        if (app == null) {
            return appId == null ? "" : appId;
        }
        return ResManager.loadKDString(app.getName(), "TaxNameUtil_" + app.getAppid(), "taxc-bdtaxr", new Object[0]);
    }
}
