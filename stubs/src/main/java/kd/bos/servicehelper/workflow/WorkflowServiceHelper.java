// Stand-in for the platform's workflow service: processes are rows of wf_process (field businesskey).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.form.OpenStyle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WorkflowServiceHelper {

    private static final List<String[]> FLOWCHARTS = new ArrayList<>();

    public static void viewFlowchart(String pageId, Object businessKey, OpenStyle style) {
        String key = String.valueOf(businessKey);
        if (!QueryServiceHelper.exists("wf_process", new QFilter[]{new QFilter("businesskey", "=", key)})) {
            throw new KDBizException("The bill " + key + " is not in a workflow process.");
        }
        synchronized (FLOWCHARTS) {
            FLOWCHARTS.add(new String[]{pageId, key});
        }
    }

    /** Every flowchart shown as {pageId, businessKey}, in order. */
    public static List<String[]> getShownFlowcharts() {
        synchronized (FLOWCHARTS) {
            return new ArrayList<>(FLOWCHARTS);
        }
    }
}
