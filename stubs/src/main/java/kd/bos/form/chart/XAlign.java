// Stand-in for the platform's chart horizontal alignment enum.
package kd.bos.form.chart;

public enum XAlign {
    left, center, right
}
