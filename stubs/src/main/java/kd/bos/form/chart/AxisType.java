// Stand-in for the platform's chart axis type enum.
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
