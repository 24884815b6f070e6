// Replacement for the tax base module's system-parameter reader (per app, key and org, kept in bdtaxr_sysparam).
package kd.taxc.bdtaxr.common.util.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamUtil {
    /** Store entity of the app parameters: app (text), key (text), org (bos_org), value (boolean). */
    public static final String ENTITY = "bdtaxr_sysparam";

    /** True when the org's parameter of that app and key is switched on; a missing row means off. */
    public static boolean getZeroDeclareParameter(String appNumber, String paramKey, Long orgId) {
        if (appNumber == null || paramKey == null || orgId == null) {
            return false;
        }
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "value", new QFilter[]{
                new QFilter("app", "=", appNumber), new QFilter("key", "=", paramKey), new QFilter("org", "=", orgId)});
        return row != null && row.getBoolean("value");
    }
}
