// Replacement for the tax base module's wizard steps: the base-init configuration steps "1".."5".
package kd.taxc.bdtaxr.common.taxdeclare;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaxStepsConstant {
    /** Step entities in order: org, tax main, org mapping, org group, org parameter. */
    public static final String BASE_INIT_ORG = "tam_base_init_org";
    public static final String BASE_INIT_TAX_MAIN = "tam_base_init_taxmain";
    public static final String BASE_INIT_ORG_MAPPING = "tam_base_init_orgmapping";
    public static final String BASE_INIT_ORG_GROUP = "tam_base_init_orggroup";
    public static final String BASE_INIT_ORG_PARAM = "tam_base_init_orgparam";

    public static final Map<String, DeclarePageType> TAM_BASE_INIT;

    static {
        Map<String, DeclarePageType> steps = new LinkedHashMap<>();
        String[] entities = {BASE_INIT_ORG, BASE_INIT_TAX_MAIN, BASE_INIT_ORG_MAPPING, BASE_INIT_ORG_GROUP, BASE_INIT_ORG_PARAM};
        for (int i = 0; i < entities.length; i++) {
            steps.put(String.valueOf(i + 1), new DeclarePageType(entities[i]));
        }
        TAM_BASE_INIT = Collections.unmodifiableMap(steps);
    }
}
