// Stand-in for the platform's control: a keyed element of a form, bound to its view; click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.host.FormMeta;

public class Control {
    protected String key;
    protected IFormView view;
    protected Map<String, Object> meta = FormMeta.map(null);
    private final List<ClickListener> clickListeners = new ArrayList<>();

    /** Host: attaches the control to its view with its metadata (a map of the form's "controls"). */
    public void bind(IFormView view, String key, Map<String, Object> meta) {
        this.view = view;
        this.key = key;
        this.meta = FormMeta.map(meta);
        onBind();
    }

    protected void onBind() {
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public Map<String, Object> getMeta() {
        return meta;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
