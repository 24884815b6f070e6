// Stand-in for the platform's list grid: queries its entity with its filters, formats cells, keeps the selection.
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.host.FormMeta;
import kd.bos.host.Meta;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.PackageDataListener;
import kd.bos.list.events.SetFilterListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    /** Rows asked from the data provider per load (one page). */
    public static final int PAGE_SIZE = 10000;

    private String entityId;
    private final ListFilterParameter filterParameter = new ListFilterParameter();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<CreateListDataProviderListener> providerListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final ListSelectedRowCollection selection = new ListSelectedRowCollection();
    private ListSelectedRow focus;
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private final List<Map<String, Object>> displayRows = new ArrayList<>();
    private final List<Set<String>> noLinkKeys = new ArrayList<>();
    private List<QFilter> lastFilters = new ArrayList<>();
    private int loadCount;

    @Override
    protected void onBind() {
        entityId = FormMeta.str(meta.get("entity"));
        if (entityId == null) {
            entityId = view.getEntityId();
        }
    }

    public String getEntityId() {
        return entityId;
    }

    /** Shown columns: "columns" of this control, else "columns" of the entity's list section. */
    public List<String> getColumns() {
        List<String> cols = FormMeta.strings(meta.get("columns"));
        return cols.isEmpty() ? FormMeta.strings(listSection().get("columns")) : cols;
    }

    private Map<String, Object> listSection() {
        Map<String, Object> em = Meta.get(entityId);
        return FormMeta.map(em == null ? null : em.get("list"));
    }

    /** Query selector: id, the columns, then the extra fields of "select" (control, else list section). */
    public String getSelector() {
        Set<String> sel = new LinkedHashSet<>();
        sel.add("id");
        sel.addAll(getColumns());
        List<String> extra = FormMeta.strings(meta.get("select"));
        sel.addAll(extra.isEmpty() ? FormMeta.strings(listSection().get("select")) : extra);
        return String.join(",", sel);
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selection);
        return copy;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focus;
    }

    public Object getFocusRowPkId() {
        return focus == null ? null : focus.getPrimaryKeyValue();
    }

    public void clearSelection() {
        selection.clear();
    }

    public void refresh() {
        load();
    }

    public void refreshData() {
        load();
    }

    public void setOrderBy(String orderBy) {
        filterParameter.setOrderBy(orderBy);
    }

    public void setFilter(QFilter filter) {
        filterParameter.setFilter(filter);
    }

    public ListFilterParameter getQueryFilterParameter() {
        return filterParameter;
    }

    public ListFilterParameter getFilterParameter() {
        return filterParameter;
    }

    /** As if the user clicked that toolbar item of this list's page. */
    public void itemClick(String itemKey, String operationKey) {
        ((FormView) view).itemClick(itemKey, operationKey);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        providerListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    /** Queries the rows: set-filter hooks, fixed filters, data provider hooks, then cell formatting. */
    public void load() {
        FormView v = (FormView) view;
        List<AbstractListPlugin> plugins = v.listPluginsFor(this);
        SetFilterEvent fe = new SetFilterEvent(this, new ArrayList<>(v.userFiltersFor(this)));
        for (AbstractListPlugin p : plugins) {
            p.setFilter(fe);
        }
        for (SetFilterListener l : setFilterListeners) {
            l.setFilter(fe);
        }
        List<QFilter> all = new ArrayList<>(fe.getQFilters());
        all.addAll(filterParameter.allFilters());
        all.addAll(v.fixedFiltersFor(this));
        BeforeCreateListDataProviderArgs pa = new BeforeCreateListDataProviderArgs(this);
        for (AbstractListPlugin p : plugins) {
            p.beforeCreateListDataProvider(pa);
        }
        for (CreateListDataProviderListener l : providerListeners) {
            l.beforeCreateListDataProvider(pa);
        }
        ListDataProvider provider = pa.getListDataProvider() == null ? new ListDataProvider() : pa.getListDataProvider();
        provider.setQueryContext(entityId, getSelector(), all.toArray(new QFilter[0]), filterParameter.getOrderBy());
        // Only one page of up to PAGE_SIZE rows is fetched, starting at offset 0, so rows beyond
        // it never reach the grid; the platform's list fetches further pages as the user pages
        // through it.
        DynamicObjectCollection data = provider.getData(0, PAGE_SIZE);
        rows = data == null ? new DynamicObjectCollection() : data;
        lastFilters = all;
        loadCount++;
        displayRows.clear();
        noLinkKeys.clear();
        List<String> cols = getColumns();
        for (DynamicObject row : rows) {
            Map<String, Object> shown = new LinkedHashMap<>();
            Set<String> noLink = new LinkedHashSet<>();
            shown.put("id", row.get("id"));
            for (String col : cols) {
                PackageDataEvent e = new PackageDataEvent(new ColumnDesc(col), row, row.get(col), noLink);
                for (AbstractListPlugin p : plugins) {
                    p.packageData(e);
                }
                for (PackageDataListener l : packageDataListeners) {
                    l.packageData(e);
                }
                shown.put(col, e.getFormatValue());
            }
            displayRows.add(shown);
            noLinkKeys.add(noLink);
        }
    }

    /** User: selects these rows (indexes into getRows()), replacing the selection; the last one gets the focus. */
    public void selectRows(int... rowIndexes) {
        selection.clear();
        for (int i : rowIndexes) {
            focus = new ListSelectedRow(rows.get(i).get("id"), i);
            selection.add(focus);
        }
    }

    /** User: selects the rows with these primary keys (compared as text), replacing the selection. */
    public void selectPks(Object... pks) {
        List<Integer> idx = new ArrayList<>();
        for (Object pk : pks) {
            for (int i = 0; i < rows.size(); i++) {
                if (String.valueOf(pk).equals(String.valueOf(rows.get(i).get("id")))) {
                    idx.add(i);
                    break;
                }
            }
        }
        int[] a = new int[idx.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = idx.get(i);
        }
        selectRows(a);
    }

    /** User: clicks the hyperlink of a cell; no-op on a cell without link. Unless cancelled, opens the row's bill. */
    public void hyperLinkClick(int rowIndex, String fieldName) {
        if (noLinkKeys.get(rowIndex).contains(fieldName)) {
            return;
        }
        DynamicObject row = rows.get(rowIndex);
        focus = new ListSelectedRow(row.get("id"), rowIndex);
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, rowIndex, row);
        HyperLinkClickArgs args = new HyperLinkClickArgs(e);
        for (AbstractListPlugin p : ((FormView) view).listPluginsFor(this)) {
            p.billListHyperLinkClick(args);
        }
        for (HyperLinkClickListener l : hyperLinkListeners) {
            l.hyperLinkClick(e);
        }
        if (!args.isCancel() && hyperLinkListeners.isEmpty()) {
            kd.bos.bill.BillShowParameter p = new kd.bos.bill.BillShowParameter();
            p.setFormId(entityId);
            p.setPkId(row.get("id"));
            p.setStatus(kd.bos.bill.OperationStatus.VIEW);
            view.showForm(p);
        }
    }

    /** The raw rows of the last load. */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** The shown rows of the last load: "id" and every column with its formatted value. */
    public List<Map<String, Object>> getDisplayRows() {
        return displayRows;
    }

    /** Column keys of a shown row whose hyperlink was removed by packageData. */
    public Set<String> getNoLinkKeys(int rowIndex) {
        return noLinkKeys.get(rowIndex);
    }

    public int getLoadCount() {
        return loadCount;
    }
}
