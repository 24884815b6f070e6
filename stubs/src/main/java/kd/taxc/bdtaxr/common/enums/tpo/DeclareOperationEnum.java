// Replacement for the tax base module's declaration operations reported by declaration events.
package kd.taxc.bdtaxr.common.enums.tpo;

public enum DeclareOperationEnum {
    DIRECTDECLARE("directdeclare"),
    DIRECTPAY("directpay"),
    APPLY("apply"),
    CANCELAPPLY("cancelapply"),
    PAY("pay"),
    CANCELPAY("cancelpay"),
    INVALID("invalid");

    private final String operation;

    DeclareOperationEnum(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    /** The operation with that key, or null. */
    public static DeclareOperationEnum getEnumByKey(String key) {
        for (DeclareOperationEnum value : values()) {
            if (value.operation.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
