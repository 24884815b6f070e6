// Stand-in for the platform's date property.
package kd.bos.entity.property;

import java.util.Date;

public class DateProp extends FieldProp {

    public DateProp(String name, String caption) {
        super(name, Date.class, caption);
    }
}
