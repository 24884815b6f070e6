// Replacement for the tax base module's rule-fetch constants (ids of the default tax system and area group).
package kd.taxc.bdtaxr.common.constant;

public class RuleFetchConstant {
    /** Id of the default tax system, stored in bdtaxr_taxable_listing.taxationsys. */
    public static final Long DEFALUT_TAXSYSTEM = 1L;
    /** Id of the default tax area group, stored in bdtaxr_taxable_listing.taxareagroup. */
    public static final Long DEFALUT_TAXAREAGROUP = 1L;
}
