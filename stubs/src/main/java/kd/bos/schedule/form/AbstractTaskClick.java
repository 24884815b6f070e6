// Stand-in for the platform's background-task click handler base (the host creates it by class name).
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.JobRunner;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class AbstractTaskClick {

    private JobFormInfo jobFormInfo;
    private String taskId;
    private IFormView parentView;
    private IFormView mainView;
    private String progressPageId;

    /** Host: creates the job's click class with its job, task id, starting view (null when closed) and main view. */
    public static AbstractTaskClick create(JobFormInfo info, String taskId, IFormView parentView, IFormView mainView) {
        try {
            AbstractTaskClick click = (AbstractTaskClick) Class.forName(info.getClickClassName()).newInstance();
            click.jobFormInfo = info;
            click.taskId = taskId;
            click.parentView = parentView;
            click.mainView = mainView;
            return click;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create task click " + info.getClickClassName(), e);
        }
    }

    public abstract void click(ClickEventArgs e);

    public TaskInfo queryTask() {
        return JobRunner.getTask(taskId);
    }

    public IFormView getParentView() {
        return parentView;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public boolean isExistProgressForm() {
        return progressPageId != null;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setProgressPageId(String pageId) {
        this.progressPageId = pageId;
    }
}
