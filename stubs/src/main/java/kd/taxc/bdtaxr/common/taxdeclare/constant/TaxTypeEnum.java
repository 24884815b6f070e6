// Replacement for the tax base module's declaration list apps and the declaration template types each shows.
package kd.taxc.bdtaxr.common.taxdeclare.constant;

public enum TaxTypeEnum {
    TCCIT_YJ("tccit_yj", "qysdsjb", "qysds_hdzs_jb"),
    TCCIT_HJ("tccit_hj", "qysdsnb", "qysds_hdzs_nb", "qysdsnb_fzjg");

    private final String appId;
    private final String[] templates;

    TaxTypeEnum(String appId, String... templates) {
        this.appId = appId;
        this.templates = templates;
    }

    public String getAppId() {
        return appId;
    }

    public String[] getTemplates() {
        return templates.clone();
    }

    /** The constant of that app id, or null. */
    public static TaxTypeEnum valueOfAppId(String appId) {
        for (TaxTypeEnum value : values()) {
            if (value.appId.equals(appId)) {
                return value;
            }
        }
        return null;
    }
}
