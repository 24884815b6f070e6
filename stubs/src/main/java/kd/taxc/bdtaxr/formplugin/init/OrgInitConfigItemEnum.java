// Replacement for the tax base module's enum of the base-init sub-config bills (entity ids as in TaxStepsConstant.TAM_BASE_INIT).
package kd.taxc.bdtaxr.formplugin.init;

import kd.taxc.bdtaxr.common.taxdeclare.TaxStepsConstant;

public enum OrgInitConfigItemEnum {
    ORG(TaxStepsConstant.BASE_INIT_ORG),
    TAX_MAIN(TaxStepsConstant.BASE_INIT_TAX_MAIN),
    ORG_MAPPING(TaxStepsConstant.BASE_INIT_ORG_MAPPING),
    ORG_GROUP(TaxStepsConstant.BASE_INIT_ORG_GROUP),
    ORG_PARAM(TaxStepsConstant.BASE_INIT_ORG_PARAM);

    private final String meta;

    OrgInitConfigItemEnum(String meta) {
        this.meta = meta;
    }

    public String getMeta() {
        return meta;
    }
}
