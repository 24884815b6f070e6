// Replacement for the tax base module's template data/export (new engine); no spreadsheet library here: the export is a CSV text.
package kd.taxc.bdtaxr.common.refactor.template;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TemplateShowUtils {

    /** Cell values of declarations: sbbid (declaration id text), templateid, sheet, cellkey, value. */
    public static final String VALUE_ENTITY = "bdtaxr_declare_cellvalue";

    /** The declaration's cell values of the template, keyed sheet + separator + cellkey. */
    public static Map<String, String> queryData(Long templateId, String declareId, String separator) {
        QFilter filter = new QFilter("sbbid", "=", declareId);
        if (templateId != null) {
            filter.and("templateid", "=", String.valueOf(templateId));
        }
        return values(filter, separator);
    }

    /**
     * Stand-in for the .xlsx workbook (no spreadsheet library is available): a UTF-8 CSV text with the template name,
     * a header "sheet,cell,value" and one line per value whose sheet is not in hideSheets (may be null).
     */
    public static InputStream getDownResultExcelFile(DynamicObject template, List<String> hideSheets, Map<String, String> values) {
        StringBuilder out = new StringBuilder();
        out.append(csv(template == null ? "" : template.getString("name"))).append('\n').append("sheet,cell,value\n");
        for (Map.Entry<String, String> e : new TreeMap<>(values == null ? new LinkedHashMap<String, String>() : values).entrySet()) {
            int cut = e.getKey().indexOf('_');
            String sheet = cut < 0 ? "" : e.getKey().substring(0, cut);
            if (hideSheets != null && hideSheets.contains(sheet)) {
                continue;
            }
            out.append(csv(sheet)).append(',').append(csv(e.getKey().substring(cut + 1))).append(',').append(csv(e.getValue())).append('\n');
        }
        return new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Cell values matching the filter, keyed sheet + separator + cellkey (sheet names hold no "_"). */
    public static Map<String, String> values(QFilter filter, String separator) {
        Map<String, String> result = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(VALUE_ENTITY, "sheet,cellkey,value", new QFilter[]{filter})) {
            result.put(row.getString("sheet") + separator + row.getString("cellkey"), row.getString("value"));
        }
        return result;
    }

    private static String csv(String value) {
        String v = value == null ? "" : value;
        return v.contains(",") || v.contains("\"") || v.contains("\n") ? "\"" + v.replace("\"", "\"\"") + "\"" : v;
    }
}
