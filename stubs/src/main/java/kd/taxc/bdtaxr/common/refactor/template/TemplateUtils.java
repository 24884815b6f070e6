// Replacement for the tax base module's template lookup (new engine): rows of bdtaxr_template_main.
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TemplateUtils {

    public static final String ENTITY = "bdtaxr_template_main";
    static final String FIELDS = "id,number,name,type,org,startdate,enddate,enable";

    public static DynamicObject getTemplateObjectById(String type, String templateId) {
        return byId(ENTITY, type, templateId);
    }

    public static DynamicObject getTemplateObjectByConfig(String type, String orgId, Date start, Date end) {
        return byConfig(ENTITY, type, orgId, start, end);
    }

    /** The template with that id (and type when given), or null. */
    public static DynamicObject byId(String entity, String type, String templateId) {
        Long id = StoreRows.toLong(templateId);
        if (id == null) {
            return null;
        }
        QFilter filter = new QFilter("id", "=", id);
        if (type != null) {
            filter.and("type", "=", type);
        }
        return BusinessDataServiceHelper.loadSingle(entity, FIELDS, new QFilter[]{filter});
    }

    /**
     * The enabled template of the type valid over [start, end] (empty dates are open), preferring one configured for
     * the org over a general one (no org), then the latest start date; null when there is none.
     */
    public static DynamicObject byConfig(String entity, String type, String orgId, Date start, Date end) {
        DynamicObject best = null;
        for (DynamicObject t : BusinessDataServiceHelper.load(entity, FIELDS, new QFilter[]{new QFilter("type", "=", type)})) {
            DynamicObject org = t.getDynamicObject("org");
            Date from = t.getDate("startdate");
            Date to = t.getDate("enddate");
            boolean usable = !"0".equals(t.getString("enable"))
                    && (org == null || org.getString("id").equals(orgId))
                    && (from == null || start == null || !from.after(start))
                    && (to == null || end == null || !to.before(end));
            if (usable && (best == null || better(t, best))) {
                best = t;
            }
        }
        return best;
    }

    private static boolean better(DynamicObject t, DynamicObject best) {
        boolean tOrg = t.getDynamicObject("org") != null;
        boolean bestOrg = best.getDynamicObject("org") != null;
        if (tOrg != bestOrg) {
            return tOrg;
        }
        Date a = t.getDate("startdate");
        Date b = best.getDate("startdate");
        return a != null && (b == null || a.after(b));
    }
}
