/*
 * Associates each tax type, identified by a multi-language name, with an app number and a
 * parameter key. Both static lookups compare the caller's string with the text that loadKDString
 * returns for each constant. A string that matches none of those texts, or null, finds nothing,
 * and the lookup returns an empty string instead of null.
 */
package kd.taxc.tam.common.enums;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

public enum TaxTypeZeroDeclareEnum {
    QYSDS(new MultiLangEnumBridge("企业所得税", "TaxTypeZeroDeclareEnum_0", "taxc-tam"), "tccit", "zerodeclare"),
    ZZS(new MultiLangEnumBridge("增值税", "TaxTypeZeroDeclareEnum_1", "taxc-tam"), "tcvat", "zerodeclare"),
    /**
     * Several tax types share one app number, so an app number cannot be traced back to a single
     * constant.
     */
    JYFFJ(new MultiLangEnumBridge("教育费附加", "TaxTypeZeroDeclareEnum_2", "taxc-tam"), "tcvat", "zerodeclare"),
    DFJYFJ(new MultiLangEnumBridge("地方教育附加", "TaxTypeZeroDeclareEnum_3", "taxc-tam"), "tcvat", "zerodeclare"),
    CSWHJSS(new MultiLangEnumBridge("城市维护建设税", "TaxTypeZeroDeclareEnum_4", "taxc-tam"), "tcvat", "zerodeclare"),
    YHS(new MultiLangEnumBridge("印花税", "TaxTypeZeroDeclareEnum_5", "taxc-tam"), "tcret", "zerodeclare"),
    DFSLJSJJ(new MultiLangEnumBridge("地方水利建设基金", "TaxTypeZeroDeclareEnum_6", "taxc-tam"), "totf", "zerodeclare"),
    SLJSJJ(new MultiLangEnumBridge("水利建设基金", "TaxTypeZeroDeclareEnum_7", "taxc-tam"), "totf", "zerodeclare"),
    /**
     * Only GHJF, GHCBJ and CZLJCLF have parameter keys of their own; every other constant uses
     * "zerodeclare".
     */
    GHJF(new MultiLangEnumBridge("工会经费", "TaxTypeZeroDeclareEnum_8", "taxc-tam"), "totf", "zerodeclare_ghjf"),
    GHCBJ(new MultiLangEnumBridge("工会筹备金", "TaxTypeZeroDeclareEnum_9", "taxc-tam"), "totf", "zerodeclare_ghcbj"),
    CZLJCLF(new MultiLangEnumBridge("城镇垃圾处理费", "TaxTypeZeroDeclareEnum_10", "taxc-tam"), "totf", "zerodeclare_czljcl"),
    CWBB(new MultiLangEnumBridge("财务报表", "TaxTypeZeroDeclareEnum_11", "taxc-tam"), "tcvvt", "zerodeclare");

    private MultiLangEnumBridge taxType;
    private String appNumber;
    private String paramKey;

    TaxTypeZeroDeclareEnum(MultiLangEnumBridge taxType, String appNumber, String paramKey) {
        this.taxType = taxType;
        this.appNumber = appNumber;
        this.paramKey = paramKey;
    }

    /**
     * The name is loaded again on each call, so a lookup loads the text of every constant it
     * passes until one matches.
     */
    public String getTaxType() {
        return taxType.loadKDString();
    }

    public String getAppNumber() {
        return appNumber;
    }

    public String getParamKey() {
        return paramKey;
    }

    public static String getAppNumberBytaxType(String taxType) {
        for (TaxTypeZeroDeclareEnum value : values()) {
            // Constants are tried in declaration order, and the first one whose loaded name equals
            // the argument wins.
            if (value.getTaxType().equals(taxType)) {
                return value.getAppNumber();
            }
        }
        return "";
    }

    public static String getParamKeyBytaxType(String taxType) {
        for (TaxTypeZeroDeclareEnum value : values()) {
            if (value.getTaxType().equals(taxType)) {
                return value.getParamKey();
            }
        }
        return "";
    }
}
