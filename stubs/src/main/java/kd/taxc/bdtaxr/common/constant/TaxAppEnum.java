// Replacement for the tax base module's tax app ids and their tax names.
package kd.taxc.bdtaxr.common.constant;

public enum TaxAppEnum {
    TAM("tam", "税务任务中心"),
    TCVAT("tcvat", "增值税"),
    TCCIT("tccit", "企业所得税"),
    TCRET("tcret", "财产和行为税"),
    TOTF("totf", "其他税费"),
    TCWAT("tcwat", "水资源税");

    private final String appid;
    private final String name;

    TaxAppEnum(String appid, String name) {
        this.appid = appid;
        this.name = name;
    }

    public String getAppid() {
        return appid;
    }

    public String getName() {
        return name;
    }

    /** The constant of that app id, or null. */
    public static TaxAppEnum getByAppid(String appid) {
        for (TaxAppEnum value : values()) {
            if (value.appid.equals(appid)) {
                return value;
            }
        }
        return null;
    }
}
