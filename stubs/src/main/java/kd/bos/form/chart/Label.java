// Stand-in for the platform's chart label options (recorded).
package kd.bos.form.chart;

public class Label {
    private Position position;
    private boolean show;

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
