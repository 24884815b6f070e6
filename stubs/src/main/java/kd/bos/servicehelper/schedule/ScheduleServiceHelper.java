// Stand-in for the platform's schedule service: runs a job's task in process (no progress dialog).
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobRunner;

public class ScheduleServiceHelper {

    /** Runs the job and returns its task id. */
    public static String dispatch(JobInfo job) {
        return JobRunner.run(job).getId();
    }
}
