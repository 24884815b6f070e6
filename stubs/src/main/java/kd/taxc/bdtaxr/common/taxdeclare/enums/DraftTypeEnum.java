// Replacement for the tax base module's draft list apps and the draft template types each shows.
package kd.taxc.bdtaxr.common.taxdeclare.enums;

public enum DraftTypeEnum {
    TCCIT_QYSDSJB("tccit", "qysdsjb", "draft_qysdsjb"),
    TCCIT_QYSDSNB("tccit", "qysdsnb", "draft_qysdsnb"),
    TCVAT_ZZS("tcvat", "zzs", "draft_zzsybnsr", "draft_zzsxgmnsr", "draft_zzsybnsr_yz_zjg", "draft_zzsybnsr_ybhz", "draft_zzsybnsr_hz_zjg");

    private final String appId;
    private final String draftType;
    private final String[] templates;

    DraftTypeEnum(String appId, String draftType, String... templates) {
        this.appId = appId;
        this.draftType = draftType;
        this.templates = templates;
    }

    public String getAppId() {
        return appId;
    }

    public String getDraftType() {
        return draftType;
    }

    public String[] getTemplates() {
        return templates.clone();
    }

    /** The first constant of the app whose draft type matches (any draft type when null), or null. */
    public static DraftTypeEnum valueOfAppId(String appId, String draftType) {
        for (DraftTypeEnum value : values()) {
            if (value.appId.equals(appId) && (draftType == null || value.draftType.equals(draftType))) {
                return value;
            }
        }
        return null;
    }
}
