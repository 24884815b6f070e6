// Stand-in for the platform's report filter panel: search() runs the report query with the form's filter fields.
package kd.bos.report.filter;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.host.FormMeta;
import kd.bos.mvc.report.ReportView;

public class ReportFilter extends Control {

    public void search() {
        ((ReportView) view).runQuery();
    }

    /** Metadata "showFilterFields" (field keys of the filter summary) as JSON array text, or null. */
    public String getShowFilterFields() {
        List<String> fields = FormMeta.strings(meta.get("showFilterFields"));
        return fields.isEmpty() ? null : SerializationUtils.toJsonString(fields);
    }

    /** Metadata "fields": the filter fields; empty means every model field of the form. */
    public List<String> getFilterFields() {
        return FormMeta.strings(meta.get("fields"));
    }
}
