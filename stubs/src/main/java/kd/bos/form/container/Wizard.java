// Stand-in for the platform's wizard control: its steps (live list).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.StepsOption;

public class Wizard extends Control {
    private final List<StepsOption> stepsOptions = new ArrayList<>();

    public List<StepsOption> getStepsOptions() {
        return stepsOptions;
    }

    public void setWizardStepsOptions(List<StepsOption> options) {
        if (options != stepsOptions) {
            stepsOptions.clear();
            stepsOptions.addAll(options);
        }
    }
}
