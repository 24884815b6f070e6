// Replacement for the tax base module's declaration message events, matched from operation codes.
package kd.taxc.bdtaxr.common.mq;

import java.util.Arrays;
import java.util.List;

public enum DeclareMQEvent {
    DECLARE("apply", "directdeclare"),
    PAY("pay", "directpay"),
    CANCELAPPLY("cancelapply"),
    CANCELPAY("cancelpay"),
    INVALID("invalid");

    private final List<String> operations;

    DeclareMQEvent(String... operations) {
        this.operations = Arrays.asList(operations);
    }

    /** The event of an operation code (DeclareOperationEnum.getOperation() or a pay action), or null. */
    public static DeclareMQEvent match(String operation) {
        for (DeclareMQEvent value : values()) {
            if (value.operations.contains(operation)) {
                return value;
            }
        }
        return null;
    }
}
