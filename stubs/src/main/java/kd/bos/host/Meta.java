// Stand-in for the platform's metadata repository: loads metadata/<id>.json from the class path (cached).
package kd.bos.host;

/*
 * Format of metadata/<id>.json (one file per entity or form; JSON holds no comments):
 * { "id": "tam_declare_bill",
 *   "table": "tcvat_nsrxx",                       // optional: storage shared with other entities (default id)
 *   "where": {"type": "zzsyjskb"},                // optional: the shared table's rows this entity sees
 *   "fields": {                                   // only fields that need a type; others are plain values
 *     "org":    {"type": "basedata", "entity": "bos_org"},
 *     "orgs":   {"type": "mulbasedata", "entity": "bos_org"},
 *     "status": {"type": "combo", "items": {"A": "text", "B": "text"}},
 *     "skssqq": {"type": "date"}, "amount": {"type": "decimal"}, "flag": {"type": "boolean"},
 *     "name":   {"type": "text", "caption": "shown name"},
 *     "entryentity": {"type": "entry", "fields": { ... same shape ... }} },
 *   "operations": {"submit": {"type": "submit", "plugins": ["kd.taxc...Op"]}},   // save|submit|unsubmit|audit|unaudit|delete|donothing
 *   -- form part (FORM defines the keys it needs, e.g.):
 *   "plugins": ["kd.taxc.tam.formplugin..."],   // form / bill / report plug-ins in order
 *   "controls": {"tabap1": {"type": "Tab", "pages": ["p1","p2"]}, "billlistap1": {"type": "BillList", "entity": "tam_declare_bill"},
 *                "toolbarap": {"type": "Toolbar", "items": {"btn_submit": "submit"}}, ...},
 *   "list": {"plugins": [...], "controls": {...}}   // the entity's list page
 * }
 * Entity part: field types are basedata | mulbasedata | combo | date | datetime | decimal | boolean | text | entry;
 * "caption" is optional on every field. Every entity has the long primary key "id"; entry rows have "id" and "seq";
 * a mulbasedata row holds "fbasedataid" (the referenced object; its id also as "fbasedataid_id").
 * Form part (read by the form host, kd.bos.host.Host):
 *   "plugins": [class, ...]            form plug-ins in order (AbstractFormPlugin / AbstractBillPlugIn / AbstractReportFormPlugin)
 *   "fields": {...}                    the model fields, same shape as entity fields; each field also gets an edit control
 *                                      of its key (FieldEdit; MulBasedataEdit for mulbasedata)
 *   "operations": {"op": {"type": "donothing"}, ...}   operations of the form (undeclared keys run as donothing; type "close" closes the page)
 *   "query": "class"                   report data plug-in (AbstractReportListDataPlugin); makes the form a report
 *   "controls": {"key": {"type": T, ...}} with T and its keys:
 *       Tab {"pages": [pageKey, ...]} (first page active) | BillList {"entity", "columns"?, "select"?} |
 *       Toolbar {"items": {itemKey: opKey or ""}} | Button | Label | ProgressBar | BarChart | Wizard |
 *       Container {"card"?: formId shown into it when the page opens and again on its client method "trigger"} |
 *       FieldEdit / MulBasedataEdit {"field"} | ReportList {"columns": [fieldKey or {"fieldKey","caption"}]} |
 *       ReportFilter {"fields"?: filter fields (default all model fields), "showFilterFields"?: [fieldKey, ...]}
 *   "list": the entity's list page: {"plugins", "controls" (default: BillList "billlistap" of the entity),
 *       "operations" (looked up before the entity's), "columns": [field, ...] shown and formatted by packageData,
 *       "select": [field, ...] extra queried fields, "filters": {"common": [field, ...], "scheme": [field, ...]},
 *       "formId" (list form id, default "bos_list")}
 */

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

public class Meta {

    private static final Map<String, Map<String, Object>> CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Object> NONE = new LinkedHashMap<>();

    /** The parsed metadata of id, or null when there is no file. */
    public static Map<String, Object> get(String id) {
        if (id == null) {
            return null;
        }
        Map<String, Object> meta = CACHE.computeIfAbsent(id, Meta::load);
        return meta == NONE ? null : meta;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> load(String id) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            return in == null ? NONE : new ObjectMapper().readValue(in, LinkedHashMap.class);
        } catch (IOException e) {
            throw new IllegalStateException("bad metadata/" + id + ".json", e);
        }
    }
}
