// Replacement for the tax base module's hide-sheet factory: rules are bdtaxr_report_hide rows (templatetype, sheet, org).
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service.DeclareReportHideService;

public class DeclareReportHideFactory {

    public static final String ENTITY = "bdtaxr_report_hide";

    /** A handler when the type has hide rules, else null. It hides the type's sheets whose org is empty or the request's org. */
    public static DeclareReportHideService createHandler(String templateType) {
        if (!QueryServiceHelper.exists(ENTITY, new QFilter[]{new QFilter("templatetype", "=", templateType)})) {
            return null;
        }
        return request -> {
            List<String> sheets = new ArrayList<>();
            for (DynamicObject rule : QueryServiceHelper.query(ENTITY, "sheet,org",
                    new QFilter[]{new QFilter("templatetype", "=", templateType)})) {
                Object org = rule.get("org");
                if (org == null || request.getOrgId() == null || String.valueOf(request.getOrgId()).equals(String.valueOf(org))) {
                    sheets.add(rule.getString("sheet"));
                }
            }
            return sheets;
        };
    }
}
