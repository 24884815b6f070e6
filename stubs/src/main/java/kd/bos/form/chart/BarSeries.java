// Stand-in for the platform's bar series of a chart: name, data and style, recorded for display.
package kd.bos.form.chart;

public class BarSeries {
    private final String name;
    private String stack;
    private String color;
    private int animationDuration;
    private Label label;
    private Number[] data = new Number[0];

    public BarSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }
}
