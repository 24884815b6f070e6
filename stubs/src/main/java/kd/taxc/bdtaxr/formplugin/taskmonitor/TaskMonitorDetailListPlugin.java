// Replacement for the tax base module's task-detail list plug-in (tctb_task_monitor_detail).
package kd.taxc.bdtaxr.formplugin.taskmonitor;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/** Opened with the custom param parentid, the list shows only that task's detail rows. */
public class TaskMonitorDetailListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        Object parentId = getView().getFormShowParameter().getCustomParam("parentid");
        if (parentId != null) {
            e.getQFilters().add(new QFilter("parentid", "=", parentId));
        }
    }
}
