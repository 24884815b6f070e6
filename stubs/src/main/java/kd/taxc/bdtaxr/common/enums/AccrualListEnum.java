// Replacement for the tax base module's accrual categories: app, tax category, account-set type and accrual bill.
package kd.taxc.bdtaxr.common.enums;

import java.util.Objects;

public enum AccrualListEnum {
    SDSJT_BD("sdsjt_bd", "tccit", AccrualListEnum.TAX_QYSDS, "bd", "tpo_declare_main_tsd"),
    SDSJT_JT("sdsjt_jt", "tccit", AccrualListEnum.TAX_QYSDS, "jt", "tpo_declare_main_tsd"),
    ZZSJT("zzsjt", "tcvat", AccrualListEnum.TAX_ZZS, null, "tpo_declare_main_tsd"),
    FCS("fcs", "tcret", AccrualListEnum.TAX_FCS, null, "tcret_fcs_accrual_draft"),
    CZTDSYS("cztdsys", "tcret", AccrualListEnum.TAX_CZTDSYS, null, "tcret_fcs_accrual_draft"),
    YHS("yhs", "tcret", AccrualListEnum.TAX_YHS, null, "tcret_yhs_acccrual");

    /** Ids of the bd_taxcategory rows the categories belong to. */
    public static final long TAX_ZZS = 1L;
    public static final long TAX_QYSDS = 2L;
    public static final long TAX_FCS = 3L;
    public static final long TAX_CZTDSYS = 4L;
    public static final long TAX_YHS = 5L;

    private final String category;
    private final String appId;
    private final long baseTaxId;
    private final String accountsettype;
    private final String entryentity;

    AccrualListEnum(String category, String appId, long baseTaxId, String accountsettype, String entryentity) {
        this.category = category;
        this.appId = appId;
        this.baseTaxId = baseTaxId;
        this.accountsettype = accountsettype;
        this.entryentity = entryentity;
    }

    public String getCategory() {
        return category;
    }

    public String getAppId() {
        return appId;
    }

    /** Entity number of the accrual bill the list operations are run on. */
    public String getEntryentity() {
        return entryentity;
    }

    /** The category with that code, or null (also for "null"). */
    public static AccrualListEnum valueOfCateGory(String category) {
        for (AccrualListEnum value : values()) {
            if (value.category.equals(category)) {
                return value;
            }
        }
        return null;
    }

    /** Match on the tax category id and, where the category names one, the account-set type. */
    public static AccrualListEnum valueOfBaseTaxIdAndAccountsettype(long taxTypeId, String accountsettype) {
        for (AccrualListEnum value : values()) {
            if (value.baseTaxId == taxTypeId && (value.accountsettype == null || Objects.equals(value.accountsettype, accountsettype))) {
                return value;
            }
        }
        return null;
    }
}
