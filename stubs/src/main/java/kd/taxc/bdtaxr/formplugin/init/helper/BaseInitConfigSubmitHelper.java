// Replacement for the tax base module's helper moving the base-init sub-config bills (OrgInitConfigItemEnum) with their config.
package kd.taxc.bdtaxr.formplugin.init.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.helper.StoreRows;
import kd.taxc.bdtaxr.formplugin.init.OrgInitConfigItemEnum;

public class BaseInitConfigSubmitHelper {

    /** Every sub-config bill of the orgs becomes audited ("C"). */
    public void batchAuditSubBillsByOrgs(List<Long> orgIds) {
        move(orgIds, "C");
    }

    /** Every sub-config bill of the orgs goes back to the temporary state ("A"). */
    public void batchUnSubmitSubBillsByOrgs(List<Long> orgIds) {
        move(orgIds, "A");
    }

    private void move(List<Long> orgIds, String status) {
        List<Long> orgs = StoreRows.toLongs(orgIds);
        for (OrgInitConfigItemEnum item : OrgInitConfigItemEnum.values()) {
            List<DynamicObject> changed = new ArrayList<>();
            for (DynamicObject bill : BusinessDataServiceHelper.load(item.getMeta(), "id,org,billstatus",
                    new QFilter[]{new QFilter("org", "in", orgs)})) {
                if (!status.equals(bill.getString("billstatus"))) {
                    bill.set("billstatus", status);
                    changed.add(bill);
                }
            }
            if (!changed.isEmpty()) {
                SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
            }
        }
    }
}
