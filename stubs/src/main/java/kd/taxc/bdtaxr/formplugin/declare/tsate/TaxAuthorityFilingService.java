// Stand-in for the tax authority's filing service (an outside server): records each declaration sent to it.
package kd.taxc.bdtaxr.formplugin.declare.tsate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaxAuthorityFilingService {

    public static final String ENTITY = "bdtaxr_filing_request";

    /** Records one bdtaxr_filing_request row per declaration (action "declare" or "pay"); the answer arrives later as an event. */
    public static int send(String action, List<DynamicObject> declares) {
        List<DynamicObject> rows = new ArrayList<>();
        Date now = new Date();
        for (DynamicObject declare : declares) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set("action", action);
            row.set("sbbid", declare.getString("id"));
            row.set("billno", declare.getString("billno"));
            row.set("org", declare.getString("org.id"));
            row.set("type", declare.getString("type"));
            row.set("skssqq", declare.getDate("skssqq"));
            row.set("skssqz", declare.getDate("skssqz"));
            row.set("sender", RequestContext.get().getCurrUserId());
            row.set("sendtime", now);
            rows.add(row);
        }
        if (!rows.isEmpty()) {
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
        return rows.size();
    }
}
