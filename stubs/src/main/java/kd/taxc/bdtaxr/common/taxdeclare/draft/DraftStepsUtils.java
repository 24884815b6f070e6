// Replacement for the tax base module's steps helper: restyles the step controls step1..stepN of a wizard-like form.
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class DraftStepsUtils {

    /**
     * Every step stays visible; the steps done (up to pageStatus), the next one and the focused one are enabled
     * (clickable), the steps further ahead are disabled. Each step is styled on the client: "process" (the focused one),
     * "finish" (done) or "wait".
     */
    public static void resetSteps(int stepCount, String focusPage, String pageStatus, IFormView view) {
        int done = parse(pageStatus);
        int focus = parse(focusPage);
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        for (int step = 1; step <= stepCount; step++) {
            view.setVisible(Boolean.TRUE, "step" + step);
            view.setEnable(step <= done || step == focus || step == done + 1, "step" + step);
            if (proxy != null) {
                proxy.invokeControlMethod("step" + step, "setStatus", step == focus ? "process" : step <= done ? "finish" : "wait");
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
