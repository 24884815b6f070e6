// Stand-in for the platform's form view: one open page with its model, controls, plug-ins and the UI state it shows.
package kd.bos.mvc.form;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.host.Meta;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.filter.ReportFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {

    /** A message box shown by showConfirm, with the user's answer once given. */
    public static class Confirm {
        public final String message;
        public final String detail;
        public final MessageBoxOptions options;
        public final ConfirmCallBackListener listener;
        public final Map<Integer, String> buttonCaptions;
        public MessageBoxResult answer;

        Confirm(String message, String detail, MessageBoxOptions options, ConfirmCallBackListener listener,
                Map<Integer, String> buttonCaptions) {
            this.message = message;
            this.detail = detail;
            this.options = options;
            this.listener = listener;
            this.buttonCaptions = buttonCaptions;
        }
    }

    protected final FormShowParameter parameter;
    protected final String formId;
    protected final Map<String, Object> meta;
    protected FormView parent;
    protected FormDataModel model;
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> successes = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<OperationResult> operationResults = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Set<FormShowParameter> closedShownForms = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<FormView> children = new ArrayList<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Deque<String> pendingCallBacks = new ArrayDeque<>();
    private final List<String> deliveredCallBacks = new ArrayList<>();
    private final List<Object[]> controlMethodCalls = new ArrayList<>();
    private final List<String> openedUrls = new ArrayList<>();
    private String formTitle;
    private Object returnData;
    private boolean closed;
    private String containerKey;
    private ListShowParameter lastF7;

    /** meta = the form part of the metadata (plugins, fields, controls, operations). */
    public FormView(FormShowParameter parameter, String formId, Map<String, Object> meta) {
        this.parameter = parameter;
        this.formId = formId;
        this.meta = meta;
        this.formTitle = parameter.getCaption();
    }

    // ---------------------------------------------------------------- lifecycle (host)

    /** Host: builds model, controls and plug-ins and raises the opening events. */
    public void start(FormView parent, String containerKey) {
        this.parent = parent;
        this.containerKey = containerKey;
        model = new FormDataModel(this, createDataEntity());
        buildControls();
        for (String cls : FormMeta.strings(meta.get("plugins"))) {
            plugins.add((IFormPlugin) FormMeta.newInstance(cls));
        }
        for (IFormPlugin p : plugins) {
            p.setView(this);
        }
        for (IFormPlugin p : plugins) {
            p.initialize();
        }
        EventObject e = new EventObject(this);
        for (IFormPlugin p : plugins) {
            p.registerListener(e);
        }
        boolean loaded = isBillWithPk();
        for (IFormPlugin p : plugins) {
            if (loaded) {
                p.afterLoadData(e);
            } else {
                p.afterCreateNewData(e);
            }
        }
        afterNewData();
        for (IFormPlugin p : plugins) {
            p.afterBindData(e);
        }
        afterBind();
        refreshLists();
        for (String key : FormMeta.map(meta.get("controls")).keySet()) {
            showCard(key);
        }
    }

    /** Shows the card form a Container declares ("card") into it, replacing the one shown there before. */
    private void showCard(String containerKey) {
        String card = FormMeta.str(FormMeta.map(FormMeta.map(meta.get("controls")).get(containerKey)).get("card"));
        if (card != null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(card);
            p.getOpenStyle().setShowType(ShowType.InContainer);
            p.getOpenStyle().setTargetKey(containerKey);
            Host.show(p, this);
        }
    }

    private boolean isBillWithPk() {
        return parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null;
    }

    protected DynamicObject createDataEntity() {
        if (isBillWithPk()) {
            Object pk = ((BillShowParameter) parameter).getPkId();
            DynamicObject o = BusinessDataServiceHelper.loadSingle(pk, formId);
            if (o == null) {
                throw new IllegalStateException("no " + formId + " with id " + pk);
            }
            return o;
        }
        return BusinessDataServiceHelper.newDynamicObject(formId);
    }

    /** Hook after afterCreateNewData/afterLoadData (reports prepare their query parameter). */
    protected void afterNewData() {
    }

    /** Hook after afterBindData, before the lists load (list pages build their filter panel). */
    protected void afterBind() {
    }

    protected void buildControls() {
        for (Map.Entry<String, Object> f : FormMeta.fields(meta).entrySet()) {
            boolean mul = "mulbasedata".equals(FormMeta.str(FormMeta.map(f.getValue()).get("type")));
            addControl(mul ? new MulBasedataEdit() : new FieldEdit(), f.getKey(), null);
        }
        for (Map.Entry<String, Object> c : FormMeta.map(meta.get("controls")).entrySet()) {
            Map<String, Object> cm = FormMeta.map(c.getValue());
            addControl(newControl(FormMeta.str(cm.get("type"))), c.getKey(), cm);
        }
    }

    protected void addControl(Control c, String key, Map<String, Object> cm) {
        controls.put(key, c);
        c.bind(this, key, cm);
    }

    private static Control newControl(String type) {
        switch (type == null ? "" : type) {
            case "Tab": return new Tab();
            case "Wizard": return new Wizard();
            case "BillList": return new BillList();
            case "Toolbar": return new Toolbar();
            case "Label": return new Label();
            case "ProgressBar": return new ProgressBar();
            case "FieldEdit": return new FieldEdit();
            case "MulBasedataEdit": return new MulBasedataEdit();
            case "BarChart": return new BarChart();
            case "ReportList": return new ReportList();
            case "ReportFilter": return new ReportFilter();
            default: return new Control();
        }
    }

    /** The declaration of a model field in this form's metadata (empty when undeclared). */
    public Map<String, Object> fieldMeta(String field) {
        return FormMeta.map(FormMeta.fields(meta).get(field));
    }

    /** The operation declared under that key, or null. */
    protected Map<String, Object> operation(String opKey) {
        Object op = FormMeta.map(meta.get("operations")).get(opKey);
        return op == null ? null : FormMeta.map(op);
    }

    public List<AbstractListPlugin> listPluginsFor(BillList list) {
        return Collections.emptyList();
    }

    public List<QFilter> userFiltersFor(BillList list) {
        return Collections.emptyList();
    }

    public List<QFilter> fixedFiltersFor(BillList list) {
        return Collections.emptyList();
    }

    protected ListSelectedRowCollection selectedForOperation() {
        return new ListSelectedRowCollection();
    }

    public void refreshLists() {
        for (Control c : new ArrayList<>(controls.values())) {
            if (c instanceof BillList) {
                ((BillList) c).load();
            }
        }
    }

    public void firePropertyChanged(String field, Object oldValue, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(model.getProperty(field),
                new ChangeData[]{new ChangeData(model.getDataEntity(), oldValue, newValue)});
        for (IFormPlugin p : plugins) {
            p.propertyChanged(args);
        }
    }

    /** Runs an operation: beforeDoOperation, unless cancelled the operation, afterDoOperation. */
    public OperationResult runOperation(String opKey) {
        return runOperation(opKey, OperateOption.create());
    }

    /** runOperation with the caller's option (invokeOperation(opKey, option)). */
    public OperationResult runOperation(String opKey, OperateOption option) {
        Map<String, Object> op = operation(opKey);
        String type = op == null ? null : FormMeta.str(op.get("type"));
        FormOperate src = "delete".equals(type) ? new Delete()
                : (type == null || "donothing".equals(type)) ? new Donothing() : new EntityOperate();
        ListSelectedRowCollection selected = selectedForOperation();
        src.setOperateKey(opKey);
        src.setType(type);
        src.setEntityId(getEntityId());
        src.setOption(option);
        src.setView(this);
        src.setListSelectedData(selected);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(src, selected);
        for (IFormPlugin p : plugins) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = executeOperation(src);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(src, opKey, result);
        for (IFormPlugin p : plugins) {
            p.afterDoOperation(after);
        }
        return result;
    }

    /** The operation's effect: undeclared and donothing operations succeed ("refresh" reloads the lists), "close" closes. */
    protected OperationResult executeOperation(FormOperate src) {
        if ("close".equals(src.getType())) {
            close();
        }
        if (src.getType() == null || "donothing".equals(src.getType()) || "close".equals(src.getType())) {
            if ("refresh".equals(src.getOperateKey())) {
                refreshLists();
            }
            OperationResult r = new OperationResult();
            r.setSuccess(true);
            return r;
        }
        return OperationServiceHelper.executeOperate(src.getOperateKey(), formId,
                new Object[]{model.getDataEntity().getPkValue()}, src.getOption());
    }

    /** A toolbar item click: itemClick on the toolbar's listeners, then the bound operation if any. */
    public void itemClick(String itemKey, String operationKey) {
        Toolbar bar = toolbarOf(itemKey);
        Set<ItemClickListener> listeners = new LinkedHashSet<>();
        for (Control c : controls.values()) {
            if (c instanceof Toolbar && (bar == null || bar == c)) {
                listeners.addAll(((Toolbar) c).getItemClickListeners());
            }
        }
        ItemClickEvent e = new ItemClickEvent(bar == null ? this : bar, itemKey, operationKey);
        for (ItemClickListener l : listeners) {
            l.itemClick(e);
        }
        if (operationKey != null && !operationKey.isEmpty()) {
            runOperation(operationKey);
        }
    }

    private Toolbar toolbarOf(String itemKey) {
        for (Control c : controls.values()) {
            if (c instanceof Toolbar && ((Toolbar) c).getItems().containsKey(itemKey)) {
                return (Toolbar) c;
            }
        }
        return null;
    }

    /** Host: delivers the queued client callbacks; true if there were any. */
    public boolean deliverClientCallBacks() {
        boolean any = false;
        while (!pendingCallBacks.isEmpty() && !closed) {
            String name = pendingCallBacks.poll();
            deliveredCallBacks.add(name);
            any = true;
            ClientCallBackEvent e = new ClientCallBackEvent(this, name);
            for (IFormPlugin p : plugins) {
                p.clientCallBack(e);
            }
        }
        return any;
    }

    /** Host: records a form shown from this view (its view is null when the form has no metadata). */
    public void recordShown(FormShowParameter p, FormView child) {
        shownForms.add(p);
        if (child != null) {
            children.add(child);
        }
    }

    /** Host: closes without callbacks (an embedded page replaced by another). */
    public void dispose() {
        closed = true;
        Host.unregister(this);
    }

    public String getContainerKey() {
        return containerKey;
    }

    // ---------------------------------------------------------------- IFormView

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void showForm(FormShowParameter p) {
        Host.show(p, this);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.getView(pageId);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            // The proxy only records each control method call. A "trigger" call also shows the
            // container's declared card. The platform sends such calls on to the control in the
            // user's page.
            return (T) (IClientViewProxy) (key, method, args) -> {
                controlMethodCalls.add(new Object[]{key, method, args});
                if ("trigger".equals(method)) {
                    showCard(key);
                }
            };
        }
        return null;
    }

    @Override
    public String getEntityId() {
        return formId;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String k : keys) {
            visible.put(k, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String k : keys) {
            enabled.put(k, value);
        }
    }

    @Override
    public void showTipNotification(String message) {
        // Tips are only recorded here, to be read back through getTips; the platform shows them to
        // the user as a notification in the page.
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        // Errors are only recorded here, to be read back through getErrors; the platform shows
        // them to the user as an error notification.
        errors.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        // Successes are only recorded here, to be read back through getSuccesses; the platform
        // shows them to the user as a success notification.
        successes.add(message);
    }

    @Override
    public void showMessage(String message) {
        // Messages are only recorded here, to be read back through getMessages; the platform shows
        // them to the user in a message box.
        messages.add(message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        // The result is only recorded here, to be read back through getOperationResults; the
        // platform shows it to the user.
        operationResults.add(result);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // Nothing is shown here: the box is only queued, and its answer comes only from
        // answerConfirm. The platform shows a message box and the user's click answers it.
        confirms.add(new Confirm(message, null, options, listener, null));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        // The ConfirmTypes argument is ignored here; the platform uses it to choose the kind of
        // message box it shows.
        confirms.add(new Confirm(message, detail, options, listener, buttonCaptions));
    }

    @Override
    public void addClientCallBack(String name) {
        pendingCallBacks.add(name);
    }

    @Override
    public void updateView(String key) {
        Control c = controls.get(key);
        if (c instanceof BillList) {
            ((BillList) c).load();
        }
    }

    @Override
    public void updateView() {
        refreshLists();
    }

    @Override
    public void refresh() {
        refreshLists();
    }

    @Override
    public Object invokeOperation(String opKey) {
        return runOperation(opKey);
    }

    @Override
    public Object invokeOperation(String opKey, OperateOption option) {
        return runOperation(opKey, option);
    }

    @Override
    public void openUrl(String url) {
        // The URL is only recorded here, to be read back through getOpenedUrls; the platform opens
        // it for the user.
        openedUrls.add(url);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the page; the CloseCallBack of its parameter reaches its plug-in with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        Host.unregister(this);
        Host.fireClosedCallBack(parameter.getCloseCallBack(), parent, returnData);
    }

    @Override
    public void setFormTitle(LocaleString title) {
        formTitle = title == null ? null : title.getLocaleValue();
    }

    /**
     * Empty body here; the platform sends the pending changes of the given view to the user's
     * page.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    // ---------------------------------------------------------------- user actions (see HOST-API.md)

    public void enterValue(String field, Object value) {
        Host.act(() -> model.setValue(field, value));
    }

    public void selectTab(String tabKey, String pageKey) {
        Host.act(() -> this.<Tab>getControl(tabKey).activeTab(pageKey));
    }

    public void click(String controlKey) {
        Host.act(() -> {
            Control c = controls.get(controlKey);
            EventObject e = new EventObject(c);
            for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
                l.click(e);
            }
        });
    }

    public void clickItem(String itemKey) {
        Host.act(() -> {
            Toolbar bar = toolbarOf(itemKey);
            itemClick(itemKey, bar == null ? null : bar.getItems().get(itemKey));
        });
    }

    public void operate(String opKey) {
        Host.act(() -> runOperation(opKey));
    }

    public void selectRows(String listKey, int... rowIndexes) {
        Host.act(() -> this.<BillList>getControl(listKey).selectRows(rowIndexes));
    }

    public void selectPks(String listKey, Object... pks) {
        Host.act(() -> this.<BillList>getControl(listKey).selectPks(pks));
    }

    public void clickHyperLink(String listKey, int rowIndex, String fieldName) {
        Host.act(() -> {
            Control c = controls.get(listKey);
            if (c instanceof ReportList) {
                ((ReportList) c).hyperLinkClick(rowIndex, fieldName);
            } else {
                ((BillList) c).hyperLinkClick(rowIndex, fieldName);
            }
        });
    }

    /** Answers the latest unanswered confirm; its listener's plug-in gets confirmCallBack. */
    public void answerConfirm(MessageBoxResult result) {
        Host.act(() -> {
            Confirm pending = null;
            for (Confirm c : confirms) {
                if (c.answer == null) {
                    pending = c;
                }
            }
            if (pending == null) {
                throw new IllegalStateException("no confirm is pending on " + formId);
            }
            pending.answer = result;
            if (pending.listener != null) {
                pending.listener.getPlugin().confirmCallBack(
                        new MessageBoxClosedEvent(this, pending.listener.getCallBackId(), result));
            }
        });
    }

    /** Closes this page returning data to the opener's close callback. */
    public void closeWith(Object data) {
        Host.act(() -> {
            returnDataToParent(data);
            close();
        });
    }

    /** Closes the latest still-open form shown from here with that form id (with or without metadata). */
    public void closeShown(String formId, Object data) {
        Host.act(() -> {
            for (int i = shownForms.size() - 1; i >= 0; i--) {
                FormShowParameter p = shownForms.get(i);
                if (formId.equals(p.getFormId()) && !closedShownForms.contains(p)) {
                    closedShownForms.add(p);
                    FormView v = Host.getView(p.getPageId());
                    if (v != null) {
                        v.returnDataToParent(data);
                        v.close();
                    } else {
                        Host.fireClosedCallBack(p.getCloseCallBack(), this, data);
                    }
                    return;
                }
            }
            throw new IllegalStateException("no open form " + formId + " shown from " + this.formId);
        });
    }

    /** Opens the picker of a reference field: BeforeF7Select listeners edit its parameter; returns the rows offered. */
    public DynamicObjectCollection openF7(String fieldKey) {
        DynamicObjectCollection[] rows = new DynamicObjectCollection[1];
        Host.act(() -> {
            FieldEdit edit = getControl(fieldKey);
            String entity = FormMeta.str(fieldMeta(edit.getFieldKey()).get("entity"));
            ListShowParameter p = new ListShowParameter();
            p.setBillFormId(entity);
            p.setFormId("bos_listf7");
            BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p);
            if (edit instanceof MulBasedataEdit) {
                for (BeforeF7SelectListener l : ((MulBasedataEdit) edit).getBeforeF7SelectListeners()) {
                    l.beforeF7Select(e);
                }
            }
            lastF7 = p;
            Map<String, Object> em = Meta.get(entity);
            Set<String> sel = new LinkedHashSet<>();
            sel.add("id");
            sel.addAll(FormMeta.strings(FormMeta.map(em == null ? null : em.get("list")).get("columns")));
            rows[0] = QueryServiceHelper.query(entity, String.join(",", sel),
                    p.getListFilterParameter().allFilters().toArray(new QFilter[0]));
        });
        return rows[0];
    }

    public void clickChart(String chartKey, String seriesName, String category) {
        Host.act(() -> {
            BarChart chart = getControl(chartKey);
            ChartClickEvent e = new ChartClickEvent(chart, seriesName, category);
            for (ClickListener l : new ArrayList<>(chart.getClickListeners())) {
                l.click(e);
            }
        });
    }

    public void customEvent(String key, String eventName, String eventArgs) {
        Host.act(() -> {
            CustomEventArgs e = new CustomEventArgs(this, key, eventName, eventArgs);
            for (IFormPlugin p : plugins) {
                p.customEvent(e);
            }
        });
    }

    // ---------------------------------------------------------------- state getters

    public String getFormId() {
        return formId;
    }

    public Map<String, Object> getMeta() {
        return meta;
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public <T> T getPlugin(Class<T> type) {
        for (IFormPlugin p : plugins) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    public Object getValue(String field) {
        return model.getValue(field);
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getSuccesses() {
        return successes;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    public List<OperationResult> getOperationResults() {
        return operationResults;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<FormView> getChildren() {
        return children;
    }

    /** The latest form shown from here with that form id (or list of that entity), or null. */
    public FormShowParameter getShownForm(String formId) {
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            FormShowParameter p = shownForms.get(i);
            if (formId.equals(p.getFormId())
                    || p instanceof ListShowParameter && formId.equals(((ListShowParameter) p).getBillFormId())) {
                return p;
            }
        }
        return null;
    }

    /** The open view of the latest form shown from here with that form id, or null. */
    public FormView getChild(String formId) {
        FormShowParameter p = getShownForm(formId);
        return p == null ? null : Host.getView(p.getPageId());
    }

    /** Visibility set by setVisible (true when never set). */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    /** Enable state set by setEnable (true when never set). */
    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(enabled.get(key));
    }

    public String getFormTitle() {
        return formTitle;
    }

    public List<String> getClientCallBacks() {
        return deliveredCallBacks;
    }

    public List<Object[]> getControlMethodCalls() {
        return controlMethodCalls;
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public ListShowParameter getLastF7() {
        return lastF7;
    }

    public int getPercent(String progressBarKey) {
        return this.<ProgressBar>getControl(progressBarKey).getPercent();
    }

    public String getLabelText(String labelKey) {
        return this.<Label>getControl(labelKey).getText();
    }

    public List<Map<String, Object>> getListRows(String listKey) {
        return this.<BillList>getControl(listKey).getDisplayRows();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + formId + " " + getPageId() + "]";
    }
}
