// Stand-in for the platform's bar chart: axes, series and options are recorded; clicks reach the click listeners.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class BarChart extends Control {
    private final List<Axis> xAxes = new ArrayList<>();
    private final List<Axis> yAxes = new ArrayList<>();
    private final List<BarSeries> series = new ArrayList<>();
    private final Map<String, Object> options = new LinkedHashMap<>();
    private int refreshCount;

    public void clearData() {
        xAxes.clear();
        yAxes.clear();
        series.clear();
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis a = new Axis(name, type);
        xAxes.add(a);
        return a;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis a = new Axis(name, type);
        yAxes.add(a);
        return a;
    }

    public BarSeries createBarSeries(String name) {
        BarSeries s = new BarSeries(name);
        series.add(s);
        return s;
    }

    public void setMargin(Position position, String value) {
        options.put("margin." + position, value);
    }

    public void setLegendAlign(XAlign x, YAlign y) {
        options.put("legendAlign", x + "," + y);
    }

    public void setLegendVertical(boolean vertical) {
        options.put("legendVertical", vertical);
    }

    public void setLegendPropValue(String name, Object value) {
        options.put("legend." + name, value);
    }

    public void setShowTooltip(boolean show) {
        options.put("showTooltip", show);
    }

    /**
     * In this stub refresh only counts the call, unlike the platform's chart, which sends its
     * axes, series and options to the client at this point.
     */
    public void refresh() {
        refreshCount++;
    }

    public List<Axis> getYAxes() {
        return yAxes;
    }

    public List<BarSeries> getSeries() {
        return series;
    }
}
