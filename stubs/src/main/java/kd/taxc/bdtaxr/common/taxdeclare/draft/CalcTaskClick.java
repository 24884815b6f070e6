// Replacement for the tax base module's recalculation-job click handler: shows the job's state to the user.
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;

public class CalcTaskClick extends AbstractTaskClick {

    /** A finished task stops polling and reports that it ended; a running one reports its progress. */
    @Override
    public void click(ClickEventArgs e) {
        TaskInfo task = queryTask();
        IFormView view = getParentView() != null ? getParentView() : getMainView();
        if (task == null || task.isTaskEnd()) {
            e.setClearTask(true);
            if (view != null) {
                view.showMessage(ResManager.loadKDString("数据计算任务已结束。", "CalcTaskClick_0", "taxc-bdtaxr"));
            }
            return;
        }
        if (view != null) {
            view.showMessage(String.format(ResManager.loadKDString("数据计算中，当前进度%s%%", "CalcTaskClick_1", "taxc-bdtaxr"),
                    task.getProgress()));
        }
    }
}
