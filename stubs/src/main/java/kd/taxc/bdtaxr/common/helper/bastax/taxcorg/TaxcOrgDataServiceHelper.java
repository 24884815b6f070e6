// Replacement for the tax base module's tax-org helper: reads bastax_taxorg (org, isvirtual, enable).
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcOrgDataServiceHelper {

    public static final String ENTITY = "bastax_taxorg";

    /** The tax-org record of the org, or null data. */
    public static TaxResult<DynamicObject> queryTaxcOrgByOrgId(Long orgId) {
        return TaxResult.success(BusinessDataServiceHelper.loadSingle(ENTITY, "id,org,isvirtual,enable",
                new QFilter[]{new QFilter("org", "=", orgId)}));
    }

    /** True when the org is synced to the tax-org list and enabled. */
    public static TaxResult<Boolean> isTaxcOrgExistByOrgId(Long orgId) {
        DynamicObject taxOrg = queryTaxcOrgByOrgId(orgId).getData();
        return TaxResult.success(taxOrg != null && "1".equals(taxOrg.getString("enable")));
    }
}
