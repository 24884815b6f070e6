// Replacement for the tax base module's declaration categories (listing sbbcategory codes) and their apps.
package kd.taxc.bdtaxr.common.enums;

public enum DeclareCateGory {
    ZZS("zzs", "tcvat"),
    XFSJFJ("xfsjfj", "tcvat"),
    QYSDSJB("qysdsjb", "tccit"),
    QYSDSNB("qysdsnb", "tccit"),
    CCXWS("ccxws", "tcret"),
    QTSFTYSBB("qtsf_tysbb", "totf"),
    QTSF_FSSTYSBB("qtsf_fsstysbb", "totf");

    private final String category;
    private final String appId;

    DeclareCateGory(String category, String appId) {
        this.category = category;
        this.appId = appId;
    }

    public String getCategory() {
        return category;
    }

    public String getAppId() {
        return appId;
    }

    /** The category with that code, or null. */
    public static DeclareCateGory valueOfCode(String code) {
        for (DeclareCateGory value : values()) {
            if (value.category.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
