// Replacement for the tax base module's declaration message topics.
package kd.taxc.bdtaxr.common.mq;

public enum DeclareMQType {
    DECLARE,
    PAY
}
