// Stand-in for the platform's date-time property.
package kd.bos.entity.property;

public class DateTimeProp extends DateProp {

    public DateTimeProp(String name, String caption) {
        super(name, caption);
    }
}
