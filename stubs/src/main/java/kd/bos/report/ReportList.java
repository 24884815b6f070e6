// Stand-in for the platform's report grid: its columns (live, from metadata), its model and hyperlink listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.FormMeta;
import kd.bos.mvc.report.ReportListModel;

public class ReportList extends Control {
    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final ReportListModel reportModel = new ReportListModel();
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();

    /** Metadata "columns": field keys, or {"fieldKey": .., "caption": ..}. */
    @Override
    protected void onBind() {
        Object cols = meta.get("columns");
        if (cols instanceof List) {
            for (Object c : (List<?>) cols) {
                Map<String, Object> m = FormMeta.map(c);
                columns.add(c instanceof Map ? new ReportColumn(FormMeta.str(m.get("fieldKey")), FormMeta.str(m.get("caption")))
                        : new ReportColumn(String.valueOf(c), null));
            }
        }
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public ReportListModel getReportModel() {
        return reportModel;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    /** User: clicks the hyperlink of a report cell. */
    public void hyperLinkClick(int rowIndex, String fieldName) {
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, rowIndex, reportModel.getRowData(rowIndex, 1).get(0));
        for (HyperLinkClickListener l : listeners) {
            l.hyperLinkClick(e);
        }
    }
}
