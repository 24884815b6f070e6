// Replacement for the tax base module's draft categories (listing dgcategory codes) and their apps.
package kd.taxc.bdtaxr.common.enums;

public enum DraftCateGory {
    ZZS("zzs", "tcvat"),
    QYSDSJB("qysdsjb", "tccit"),
    QYSDSNB("qysdsnb", "tccit");

    private final String category;
    private final String appId;

    DraftCateGory(String category, String appId) {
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
    public static DraftCateGory valueOfCode(String code) {
        for (DraftCateGory value : values()) {
            if (value.category.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
