/*
 * Pairs each two-digit grouping code with a column from SsbColEnum and a group field name, and
 * looks entries up by code.
 */
package kd.taxc.tam.common.enums;

public enum SsbTotalGroupEnum {
    SB_STATUS("01", SsbColEnum.SB_STATUS ,"declarestatus"),
    ORG("02", SsbColEnum.ORG ,"org"),
    JQ_STATUS("03", SsbColEnum.JQ_STATUS,"paystatus"),
    /**
     * Its group field "taxtype" differs from the query field "taxcatetory" of SsbColEnum.TAX_TYPE.
     */
    TAXTYPE("04", SsbColEnum.TAX_TYPE,"taxtype");
    private final String code;
    private final SsbColEnum firstColEnum;
    private String groupField;

    public String getGroupField() {
        return groupField;
    }

    public String getCode() {
        return code;
    }

    public SsbColEnum getFirstColEnum() {
        return firstColEnum;
    }

    SsbTotalGroupEnum(String code, SsbColEnum firstColEnum, String groupField) {
        this.code = code;
        this.firstColEnum = firstColEnum;
        this.groupField = groupField;
    }

    public static SsbTotalGroupEnum getEnumByCode(String code) {
        for (SsbTotalGroupEnum sumColEnum : SsbTotalGroupEnum.values()) {
            if (sumColEnum.getCode().equalsIgnoreCase(code)) {
                return sumColEnum;
            }
        }
        // Any unmatched code, null included, falls back to SB_STATUS ("01") rather than returning
        // null.
        return SB_STATUS;
    }
}
