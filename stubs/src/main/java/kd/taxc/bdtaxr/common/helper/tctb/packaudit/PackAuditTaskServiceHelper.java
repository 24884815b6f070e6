// Replacement for the tax base module's pack-audit helper: records each base-init config sync in tctb_pack_audit_sync.
package kd.taxc.bdtaxr.common.helper.tctb.packaudit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class PackAuditTaskServiceHelper {

    /** One sync row (org, action, synctime) per org; the list is only read. */
    public static void syncBaseInitConfig(List<Long> orgIds, String action) {
        List<DynamicObject> rows = new ArrayList<>();
        Date now = new Date();
        for (Long orgId : StoreRows.toLongs(orgIds)) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("tctb_pack_audit_sync");
            row.set("org", orgId);
            row.set("action", action);
            row.set("synctime", now);
            rows.add(row);
        }
        if (!rows.isEmpty()) {
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
    }
}
