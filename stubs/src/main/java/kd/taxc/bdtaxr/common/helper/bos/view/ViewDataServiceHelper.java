// Replacement for the tax base module's org-view helper: ids of all orgs (bos_org).
package kd.taxc.bdtaxr.common.helper.bos.view;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class ViewDataServiceHelper {

    public static TaxResult<List<Long>> getAllOrg() {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", new QFilter[0])) {
            ids.add(org.getLong("id"));
        }
        return TaxResult.success(ids);
    }
}
