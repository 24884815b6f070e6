// Stand-in for the platform's chart position enum.
package kd.bos.form.chart;

public enum Position {
    left, right, top, bottom, insideRight
}
