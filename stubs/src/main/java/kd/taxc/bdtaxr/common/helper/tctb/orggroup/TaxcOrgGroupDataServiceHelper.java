// Replacement for the tax base module's org-group helper: summary-declaration groups of tctb_org_group_latest (entry entryentity.org).
package kd.taxc.bdtaxr.common.helper.tctb.orggroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TaxcOrgGroupDataServiceHelper {

    public static final String ENTITY = "tctb_org_group_latest";
    private static final String FIELDS = "id,number,name,taxtype,startdate,enddate,entryentity.org";

    private static List<DynamicObject> groupsOf(List<Long> orgIds, QFilter filter) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject group : BusinessDataServiceHelper.load(ENTITY, FIELDS, filter == null ? new QFilter[0] : new QFilter[]{filter})) {
            for (DynamicObject member : group.getDynamicObjectCollection("entryentity")) {
                if (orgIds.contains(StoreRows.toLong(member.get("org")))) {
                    result.add(group);
                    break;
                }
            }
        }
        return result;
    }

    /** Groups containing any of the orgs, in storage order. */
    public static TaxResult<List<DynamicObject>> queryOrgGroupByOrgIds(List<Long> orgIds) {
        return TaxResult.success(groupsOf(StoreRows.toLongs(orgIds), null));
    }

    /** Groups of the org and tax type valid over [from, to] (startdate <= from, enddate null or >= to). */
    public static TaxResult<DynamicObjectCollection> queryOrgGroupByOrgIdAndTaxTypeWithValidDate(Long orgId, String taxType, Date from, Date to) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject group : groupsOf(StoreRows.toLongs(Collections.singletonList(orgId)), new QFilter("taxtype", "=", taxType))) {
            Date start = group.getDate("startdate");
            Date end = group.getDate("enddate");
            if ((start == null || from == null || !start.after(from)) && (end == null || to == null || !end.before(to))) {
                result.add(group);
            }
        }
        return TaxResult.success(result);
    }

    public static TaxResult<DynamicObject> queryOrgGroupByNumber(String number) {
        return TaxResult.success(BusinessDataServiceHelper.loadSingle(ENTITY, "id,number,name,taxtype",
                new QFilter[]{new QFilter("number", "=", number)}));
    }
}
