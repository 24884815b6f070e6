// Stand-in for the platform's event that builds the filter summary text shown above a report.
package kd.bos.report.events;

import java.util.EventObject;

public class FormatShowFilterEvent extends EventObject {
    private String formatedFilterString;

    public FormatShowFilterEvent(Object source) {
        super(source);
    }

    public String getFormatedFilterString() {
        return formatedFilterString;
    }

    public void setFormatedFilterString(String formatedFilterString) {
        this.formatedFilterString = formatedFilterString;
    }
}
