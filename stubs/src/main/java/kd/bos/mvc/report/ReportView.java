// Stand-in for the platform's report view: query parameter, query run through the report plug-ins and data plug-in.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.report.ReportList;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView {
    private final ReportQueryParam queryParam = new ReportQueryParam();
    private String filterSummary;
    private int queryCount;

    public ReportView(FormShowParameter parameter, String formId, Map<String, Object> meta) {
        super(parameter, formId, meta);
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    private List<AbstractReportFormPlugin> reportPlugins() {
        List<AbstractReportFormPlugin> list = new ArrayList<>();
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractReportFormPlugin) {
                list.add((AbstractReportFormPlugin) p);
            }
        }
        return list;
    }

    @Override
    protected void afterNewData() {
        for (AbstractReportFormPlugin p : reportPlugins()) {
            p.initDefaultQueryParam(queryParam);
        }
    }

    /**
     * Runs the query: filter items from the filter fields' model values, verifyQuery (false stops),
     * beforeQuery, the data plug-in ("query" in metadata), the ReportList models, afterQuery, the filter summary.
     */
    public boolean runQuery() {
        List<FilterItemInfo> items = queryParam.getFilter().getFilterItems();
        items.clear();
        for (String field : filterFields()) {
            items.add(new FilterItemInfo(field, filterValue(model.getValue(field))));
        }
        List<AbstractReportFormPlugin> rps = reportPlugins();
        for (AbstractReportFormPlugin p : rps) {
            if (!p.verifyQuery(queryParam)) {
                return false;
            }
        }
        for (AbstractReportFormPlugin p : rps) {
            p.beforeQuery(queryParam);
        }
        String query = FormMeta.str(meta.get("query"));
        DataSet ds = query == null ? null : ((AbstractReportListDataPlugin) FormMeta.newInstance(query)).query(queryParam, null);
        DynamicObjectCollection rows = toRows(ds);
        for (Control c : controls.values()) {
            if (c instanceof ReportList) {
                ((ReportList) c).getReportModel().setRows(rows);
            }
        }
        queryCount++;
        for (AbstractReportFormPlugin p : rps) {
            p.afterQuery(queryParam);
        }
        FormatShowFilterEvent e = new FormatShowFilterEvent(this);
        for (AbstractReportFormPlugin p : rps) {
            p.formatDisplayFilterField(e);
        }
        filterSummary = e.getFormatedFilterString();
        return true;
    }

    private List<String> filterFields() {
        for (Control c : controls.values()) {
            if (c instanceof ReportFilter && !((ReportFilter) c).getFilterFields().isEmpty()) {
                return ((ReportFilter) c).getFilterFields();
            }
        }
        return new ArrayList<>(FormMeta.fields(meta).keySet());
    }

    /** Multi references become the collection of the referenced objects (null when empty). */
    private static Object filterValue(Object v) {
        if (!(v instanceof DynamicObjectCollection)) {
            return v;
        }
        DynamicObjectCollection refs = new DynamicObjectCollection();
        for (DynamicObject row : (DynamicObjectCollection) v) {
            refs.add(row.getDynamicObjectType().getProperties().containsKey("fbasedataid") ? row.getDynamicObject("fbasedataid") : row);
        }
        return refs.isEmpty() ? null : refs;
    }

    private static DynamicObjectCollection toRows(DataSet ds) {
        DynamicObjectType type = new DynamicObjectType("reportrow");
        String[] names = ds == null ? new String[0] : ds.getRowMeta().getFieldNames();
        boolean hasId = false;
        for (String n : names) {
            type.addProperty(new DynamicSimpleProperty(n, Object.class, null));
            hasId |= "id".equals(n);
        }
        if (!hasId) {
            type.addProperty(new DynamicSimpleProperty("id", Object.class, null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        if (ds != null) {
            for (Object[] r : ds.getRows()) {
                DynamicObject o = rows.addNew();
                if (!hasId) {
                    o.set("id", String.valueOf(rows.size()));
                }
                for (int i = 0; i < names.length; i++) {
                    o.set(names[i], i < r.length ? r[i] : null);
                }
            }
        }
        return rows;
    }

    /** User: presses search on the filter panel. */
    public void search() {
        Host.act(this::runQuery);
    }

    public String getFilterSummary() {
        return filterSummary;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public DynamicObjectCollection getReportRows(String reportListKey) {
        ReportListModel m = this.<ReportList>getControl(reportListKey).getReportModel();
        return m.getRowData(0, m.getRowCount());
    }
}
