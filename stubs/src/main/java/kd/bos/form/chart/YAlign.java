// Stand-in for the platform's chart vertical alignment enum.
package kd.bos.form.chart;

public enum YAlign {
    top, middle, bottom
}
