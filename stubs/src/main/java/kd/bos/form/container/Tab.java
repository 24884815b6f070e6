// Stand-in for the platform's tab container: pages, the active page and select listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.host.FormMeta;

public class Tab extends Control {
    private List<String> pages = new ArrayList<>();
    private String currentTab;
    private final List<TabSelectListener> listeners = new ArrayList<>();

    @Override
    protected void onBind() {
        pages = FormMeta.strings(meta.get("pages"));
        currentTab = pages.isEmpty() ? null : pages.get(0);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Makes the page active and raises tabSelected on the listeners (from code and from the user alike). */
    public void activeTab(String pageKey) {
        currentTab = pageKey;
        TabSelectEvent e = new TabSelectEvent(this, pageKey);
        for (TabSelectListener l : new ArrayList<>(listeners)) {
            l.tabSelected(e);
        }
    }
}
