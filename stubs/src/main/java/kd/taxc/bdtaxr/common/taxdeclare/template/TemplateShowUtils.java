// Replacement for the tax base module's template data/export (old engine); the same CSV stand-in export as the new engine.
package kd.taxc.bdtaxr.common.taxdeclare.template;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TemplateShowUtils {

    /** The declaration's cell values (whatever template), keyed sheet + separator + cellkey; type is not needed by the store. */
    public static Map<String, String> queryData(String type, String declareId, String separator) {
        return kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils.values(new QFilter("sbbid", "=", declareId), separator);
    }

    public static InputStream getDownResultExcelFile(DynamicObject template, List<String> hideSheets, Map<String, String> values) {
        return kd.taxc.bdtaxr.common.refactor.template.TemplateShowUtils.getDownResultExcelFile(template, hideSheets, values);
    }
}
