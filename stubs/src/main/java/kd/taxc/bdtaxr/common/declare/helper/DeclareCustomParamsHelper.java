// Replacement for the tax base module's helper building the custom params of a declaration page.
package kd.taxc.bdtaxr.common.declare.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class DeclareCustomParamsHelper {

    /** Params of a tcvat_nsrxx row: id, org, period, type, bill number, template and statuses. */
    public static Map<String, Object> buildCustomParams(DynamicObject declare) {
        Map<String, Object> params = new HashMap<>();
        DynamicObject org = declare.getDynamicObject("org");
        params.put("id", declare.getString("id"));
        params.put("sbbid", declare.getString("id"));
        params.put("orgid", org == null ? null : org.getString("id"));
        params.put("orgname", org == null ? null : org.getString("name"));
        params.put("type", declare.getString("type"));
        params.put("templatetype", declare.getString("type"));
        params.put("templateid", declare.getString("templateid"));
        params.put("billno", declare.getString("billno"));
        params.put("skssqq", DateUtils.format(declare.getDate("skssqq")));
        params.put("skssqz", DateUtils.format(declare.getDate("skssqz")));
        params.put("declarestatus", declare.getString("declarestatus"));
        params.put("paystatus", declare.getString("paystatus"));
        return params;
    }
}
