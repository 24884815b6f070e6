// Replacement for the tax base module's job helper: runs a task class as a realtime job with a progress form.
package kd.taxc.bdtaxr.common.utils.job;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;

public class JobUtils {

    /**
     * Runs taskClassName with params as a realtime job of the view's app, shows its progress under the caption, uses
     * clickClassName for the progress entry, and on close calls back the view's plug-in callbackClassName with callbackId.
     */
    public static void dispatch(IFormView view, Map<String, Object> params, String caption, String taskClassName,
                                String callbackId, String callbackClassName, String clickClassName) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setName(caption);
        jobInfo.setAppId(view.getFormShowParameter().getAppId());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setTaskClassname(taskClassName);
        jobInfo.setParams(params == null ? new HashMap<String, Object>() : params);
        JobFormInfo info = new JobFormInfo(jobInfo);
        info.setCaption(caption);
        info.setCanBackground(true);
        info.setClickClassName(clickClassName);
        info.setCloseCallBack(new CloseCallBack(callbackClassName, callbackId));
        JobForm.dispatch(info, view);
    }
}
