// Replacement for the tax base module's org-mapping helper: tctb_orgmaprelation rows by use org.
package kd.taxc.bdtaxr.common.helper.tctb.orgmapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TaxcOrgMappingDataServiceHelper {

    public static TaxResult<List<DynamicObject>> getOrgMappingByOrgIds(List<Long> orgIds) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("tctb_orgmaprelation", "id,number,name,useorg",
                new QFilter[]{new QFilter("useorg", "in", StoreRows.toLongs(orgIds))});
        return TaxResult.success(new ArrayList<>(Arrays.asList(rows)));
    }
}
