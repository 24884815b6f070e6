// Stand-in for the platform's chart click event: the clicked series and category.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ChartClickEvent extends EventObject {
    private final String seriesName;
    private final String name;

    public ChartClickEvent(Object source, String seriesName, String name) {
        super(source);
        this.seriesName = seriesName;
        this.name = name;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getName() {
        return name;
    }
}
