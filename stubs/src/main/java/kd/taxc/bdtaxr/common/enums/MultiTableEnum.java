// Replacement for the tax base module's list of per-tax declare-main tables that can hold accrual drafts.
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {
    TCVAT("tcvat_declare_main_tsd"),
    TCCIT("tccit_declare_main_tsd");

    private final String declareMainTable;

    MultiTableEnum(String declareMainTable) {
        this.declareMainTable = declareMainTable;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }
}
