// Stand-in for the platform's progress bar control (whole percent).
package kd.bos.form.control;

public class ProgressBar extends Control {
    private int percent;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
