// Replacement for the tax base module's draft templates: draft page, declaration page and declare type.
package kd.taxc.bdtaxr.common.enums;

public enum TemplateEnum {
    QYSDSJB("draft_qysdsjb", "tccit_draft_qysdsjb", "tccit_declare_qysdsjb", "qysdsjb"),
    QYSDSNB("draft_qysdsnb", "tccit_draft_qysdsnb", "tccit_declare_qysdsnb", "qysdsnb"),
    ZZSYBNSR("draft_zzsybnsr", "tcvat_draft_zzsybnsr", "tcvat_declare_zzsybnsr", "zzsybnsr"),
    ZZSXGMNSR("draft_zzsxgmnsr", "tcvat_draft_zzsxgmnsr", "tcvat_declare_zzsxgmnsr", "zzsxgmnsr"),
    ZZSYBNSR_YZ_ZJG("draft_zzsybnsr_yz_zjg", "tcvat_draft_zzsybnsr_hz", "tcvat_declare_zzsybnsr", "zzsybnsr"),
    ZZSYBNSR_YBHZ("draft_zzsybnsr_ybhz", "tcvat_draft_zzsybnsr_hz", "tcvat_declare_zzsybnsr", "zzsybnsr"),
    ZZSYBNSR_HZ_ZJG("draft_zzsybnsr_hz_zjg", "tcvat_draft_zzsybnsr_hz", "tcvat_declare_zzsybnsr", "zzsybnsr"),
    SDSJT_BD("sdsjt_bd", "tccit_draft_sdsjt", "tccit_declare_qysdsjb", "qysdsjb"),
    SDSJT_JT("sdsjt_jt", "tccit_draft_sdsjt", "tccit_declare_qysdsjb", "qysdsjb"),
    ZZSJT_YBNSR("zzsjt_ybnsr", "tcvat_draft_zzsjt", "tcvat_declare_zzsybnsr", "zzsybnsr"),
    ZZSJT_XGMNSR("zzsjt_xgmnsr", "tcvat_draft_zzsjt", "tcvat_declare_zzsxgmnsr", "zzsxgmnsr");

    private final String draftType;
    private final String draftPage;
    private final String declarePage;
    private final String declareType;

    TemplateEnum(String draftType, String draftPage, String declarePage, String declareType) {
        this.draftType = draftType;
        this.draftPage = draftPage;
        this.declarePage = declarePage;
        this.declareType = declareType;
    }

    public String getDraftType() {
        return draftType;
    }

    /** Form id of the draft page. */
    public String getDraftPage() {
        return draftPage;
    }

    /** Form id of the declaration page. */
    public String getDeclarePage() {
        return declarePage;
    }

    /** Declaration template type built from this draft. */
    public String getDeclareType() {
        return declareType;
    }

    /** The template of that draft template type, or null. */
    public static TemplateEnum getEnumByDraftType(String draftTemplateType) {
        for (TemplateEnum value : values()) {
            if (value.draftType.equals(draftTemplateType)) {
                return value;
            }
        }
        return null;
    }
}
