// Replacement for the tax base module's tax-parameter apply helper: tctb_param_apply bills of the orgs.
package kd.taxc.bdtaxr.common.helper.tctb.taxcparamapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TaxcParamApplyDataServiceHelper {

    public static TaxResult<List<DynamicObject>> getTaxcParamApplyByOrgIds(List<Long> orgIds) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("tctb_param_apply", "id,billno,org,billstatus",
                new QFilter[]{new QFilter("org", "in", StoreRows.toLongs(orgIds))});
        return TaxResult.success(new ArrayList<>(Arrays.asList(rows)));
    }
}
