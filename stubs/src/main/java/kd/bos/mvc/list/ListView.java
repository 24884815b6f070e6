// Stand-in for the platform's list page view: the list of an entity with its list plug-ins and filter panel.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SearchClickEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.host.Meta;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ListView extends FormView implements IListView {
    /** Key of the list of a list page when its list section declares none. */
    public static final String LIST_KEY = "billlistap";

    private final String billFormId;
    private final List<QFilter> userFilters = new ArrayList<>();
    private List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private List<FilterColumn> schemeFilterColumns = new ArrayList<>();

    /** listMeta = the "list" section of the entity's metadata. */
    public ListView(FormShowParameter parameter, String billFormId, Map<String, Object> listMeta) {
        super(parameter, billFormId, listMeta);
        this.billFormId = billFormId;
    }

    @Override
    protected DynamicObject createDataEntity() {
        return new DynamicObject(new DynamicObjectType(billFormId + "_list"));
    }

    @Override
    protected void buildControls() {
        super.buildControls();
        if (getMainList() == null) {
            addControl(new BillList(), LIST_KEY, null);
        }
    }

    @Override
    protected void afterBind() {
        // list plug-ins get the item clicks of the list's main toolbar without registering
        Control bar = controls.get("toolbarap");
        if (bar instanceof Toolbar) {
            for (AbstractListPlugin p : listPlugins()) {
                if (!((Toolbar) bar).getItemClickListeners().contains(p)) {
                    ((Toolbar) bar).addItemClickListener(p);
                }
            }
        }
        Map<String, Object> filters = FormMeta.map(meta.get("filters"));
        commonFilterColumns = new ArrayList<>();
        for (String f : FormMeta.strings(filters.get("common"))) {
            commonFilterColumns.add(new CommonFilterColumn(f));
        }
        schemeFilterColumns = new ArrayList<>();
        for (String f : FormMeta.strings(filters.get("scheme"))) {
            schemeFilterColumns.add(new SchemeFilterColumn(f));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(commonFilterColumns, schemeFilterColumns);
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerInit(args);
        }
        userFilters.clear();
        for (FilterColumn c : commonFilterColumns) {
            Object v = ((CommonFilterColumn) c).getDefaultValue();
            if (v != null && !"".equals(v)) {
                userFilters.add(new QFilter(c.getFieldName(), "=", v));
            }
        }
    }

    /** The list of the page: the BillList "billlistap", else the first BillList. */
    public BillList getMainList() {
        Control c = controls.get(LIST_KEY);
        if (c instanceof BillList) {
            return (BillList) c;
        }
        for (Control x : controls.values()) {
            if (x instanceof BillList) {
                return (BillList) x;
            }
        }
        return null;
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) p);
            }
        }
        return list;
    }

    @Override
    public List<AbstractListPlugin> listPluginsFor(BillList list) {
        return list == getMainList() ? listPlugins() : new ArrayList<>();
    }

    @Override
    public List<QFilter> userFiltersFor(BillList list) {
        return list == getMainList() ? userFilters : new ArrayList<>();
    }

    @Override
    public List<QFilter> fixedFiltersFor(BillList list) {
        if (list != getMainList() || !(parameter instanceof ListShowParameter)) {
            return new ArrayList<>();
        }
        return ((ListShowParameter) parameter).getListFilterParameter().allFilters();
    }

    @Override
    protected Map<String, Object> operation(String opKey) {
        Map<String, Object> op = super.operation(opKey);
        if (op == null) {
            Map<String, Object> em = Meta.get(billFormId);
            Object o = FormMeta.map(em == null ? null : em.get("operations")).get(opKey);
            op = o == null ? null : FormMeta.map(o);
        }
        return op;
    }

    @Override
    protected ListSelectedRowCollection selectedForOperation() {
        return getSelectedRows();
    }

    /** Declared operations run on the selected rows' pks through the operation service, with the same option. */
    @Override
    protected OperationResult executeOperation(FormOperate src) {
        if (operation(src.getOperateKey()) == null) {
            return super.executeOperation(src);
        }
        return OperationServiceHelper.executeOperate(src.getOperateKey(), billFormId,
                src.getListSelectedData().getPrimaryKeyValues(), src.getOption());
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        BillList list = getMainList();
        return list == null ? new ListSelectedRowCollection() : list.getSelectedRows();
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    /**
     * User: searches the filter panel with these conditions (they replace the panel's conditions).
     * filterContainerSearchClick gets them as "customfilter" entries {FieldName:[f], Value:[..], Compare:[..]}
     * (one entry per field), then the list reloads.
     */
    public void search(QFilter... conditions) {
        Host.act(() -> {
            userFilters.clear();
            Map<String, Map<String, List<Object>>> byField = new LinkedHashMap<>();
            for (QFilter c : conditions) {
                userFilters.add(c);
                for (QFilter s : c.recombine()) {
                    Map<String, List<Object>> entry = byField.get(s.getProperty());
                    if (entry == null) {
                        entry = new LinkedHashMap<>();
                        entry.put("FieldName", new ArrayList<>(java.util.Collections.singletonList(s.getProperty())));
                        entry.put("Value", new ArrayList<>());
                        entry.put("Compare", new ArrayList<>());
                        byField.put(s.getProperty(), entry);
                    }
                    Object v = s.getValue();
                    if (v instanceof Object[]) {
                        entry.get("Value").addAll(java.util.Arrays.asList((Object[]) v));
                    } else if (v instanceof java.util.Collection) {
                        entry.get("Value").addAll((java.util.Collection<?>) v);
                    } else {
                        entry.get("Value").add(v);
                    }
                    entry.get("Compare").add(s.getCP());
                }
            }
            Map<String, List<Map<String, List<Object>>>> values = new LinkedHashMap<>();
            values.put("customfilter", new ArrayList<>(byField.values()));
            FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(this, values));
            for (AbstractListPlugin p : listPlugins()) {
                p.filterContainerSearchClick(args);
            }
            BillList list = getMainList();
            if (list != null) {
                list.load();
            }
        });
    }
}
