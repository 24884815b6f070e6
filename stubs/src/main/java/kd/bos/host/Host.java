// Form host: opens forms from their metadata, keeps the open views, runs user actions and delivers client callbacks.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;

public final class Host {
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();
    private static int pageSeq;
    private static int depth;

    private Host() {
    }

    /** User: opens a form (no opener); returns its view. Throws when the form has no metadata. */
    public static FormView open(FormShowParameter parameter) {
        FormView[] view = new FormView[1];
        act(() -> view[0] = show(parameter, null));
        if (view[0] == null) {
            throw new IllegalArgumentException("no metadata for form " + parameter.getFormId());
        }
        return view[0];
    }

    /**
     * Shows a form from an opener (null for none). A ListShowParameter whose entity has metadata opens a list page
     * (the entity's "list" section); a form with metadata opens a FormView (a ReportView for ReportShowParameter or
     * metadata with "query"); anything else is only recorded on the opener. Returns the view or null.
     */
    public static FormView show(FormShowParameter p, FormView opener) {
        p.setPageId("page" + (++pageSeq));
        FormView view = null;
        String bill = p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() : null;
        Map<String, Object> meta;
        if (bill != null && (meta = Meta.get(bill)) != null) {
            view = new ListView(p, bill, FormMeta.map(meta.get("list")));
        } else if (p.getFormId() != null && (meta = Meta.get(p.getFormId())) != null) {
            view = p instanceof ReportShowParameter || meta.containsKey("query")
                    ? new ReportView(p, p.getFormId(), meta) : new FormView(p, p.getFormId(), meta);
        }
        String container = null;
        if (opener != null) {
            if (p.getOpenStyle().getShowType() == ShowType.InContainer) {
                container = p.getOpenStyle().getTargetKey();
                for (FormView child : opener.getChildren()) {
                    if (!child.isClosed() && container != null && container.equals(child.getContainerKey())) {
                        child.dispose();
                    }
                }
            }
            opener.recordShown(p, view);
        }
        if (view != null) {
            VIEWS.put(p.getPageId(), view);
            view.start(opener, container);
        }
        return view;
    }

    /** The open view with that page id, or null. */
    public static FormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /** Every open view, in opening order. */
    public static List<FormView> getViews() {
        return new ArrayList<>(VIEWS.values());
    }

    public static void unregister(FormView view) {
        VIEWS.values().remove(view);
    }

    /** Forgets every open view (tests call it with Store.reset()). */
    public static void reset() {
        VIEWS.clear();
        depth = 0;
    }

    /** Runs one user action; when the outermost action ends, queued client callbacks are delivered. */
    public static void act(Runnable action) {
        depth++;
        try {
            action.run();
        } finally {
            depth--;
        }
        if (depth == 0) {
            depth++;
            try {
                boolean any = true;
                while (any) {
                    any = false;
                    for (FormView v : getViews()) {
                        any |= v.deliverClientCallBacks();
                    }
                }
            } finally {
                depth--;
            }
        }
    }

    /**
     * Delivers a close callback: closedCallBack(ClosedCallBackEvent(actionId, returnData)) on its plug-in, or,
     * for a callback made with a class name, on the plug-in of that class of the opener view.
     */
    public static void fireClosedCallBack(CloseCallBack callBack, IFormView opener, Object returnData) {
        if (callBack == null) {
            return;
        }
        IFormPlugin plugin = callBack.getPlugin();
        if (plugin == null && opener instanceof FormView) {
            for (IFormPlugin p : ((FormView) opener).getPlugins()) {
                if (p.getClass().getName().equals(callBack.getClassName())) {
                    plugin = p;
                }
            }
        }
        if (plugin != null) {
            plugin.closedCallBack(new ClosedCallBackEvent(opener, callBack.getActionId(), returnData));
        }
    }
}
