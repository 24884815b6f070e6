// Replacement for the tax base module's template lookup (old engine): rows of tctb_template.
package kd.taxc.bdtaxr.common.taxdeclare.template;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;

public class TemplateUtilsOld {

    public static final String ENTITY = "tctb_template";

    public static DynamicObject getTemplateObjectById(String type, String templateId) {
        return TemplateUtils.byId(ENTITY, type, templateId);
    }

    public static DynamicObject getTemplateObjectByConfig(String type, String orgId, Date start, Date end) {
        return TemplateUtils.byConfig(ENTITY, type, orgId, start, end);
    }
}
