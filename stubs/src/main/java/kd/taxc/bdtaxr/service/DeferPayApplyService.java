// Replacement for the tax base module's deferred-pay service (a dispatch target): manual payment of declarations.
package kd.taxc.bdtaxr.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class DeferPayApplyService {

    /** Marks the declarations (tcvat_nsrxx) paid and writes one bdtaxr_pay_record per declaration (sbbid, paydate). */
    public void manualPay(List<Long> declareIds) {
        List<Long> ids = StoreRows.toLongs(declareIds);
        DynamicObject[] declares = BusinessDataServiceHelper.load("tcvat_nsrxx", "id,paystatus,paydate",
                new QFilter[]{new QFilter("id", "in", ids)});
        List<DynamicObject> records = new ArrayList<>();
        List<String> sbbIds = new ArrayList<>();
        for (DynamicObject declare : declares) {
            Date payDate = declare.getDate("paydate") == null ? new Date() : declare.getDate("paydate");
            declare.set("paystatus", "paid");
            declare.set("paydate", payDate);
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("bdtaxr_pay_record");
            record.set("sbbid", declare.getString("id"));
            record.set("paydate", payDate);
            record.set("paytype", "manual");
            record.set("payer", RequestContext.get().getCurrUserId());
            records.add(record);
            sbbIds.add(declare.getString("id"));
        }
        if (declares.length == 0) {
            return;
        }
        SaveServiceHelper.save(declares);
        DeleteServiceHelper.delete("bdtaxr_pay_record", new QFilter[]{new QFilter("sbbid", "in", sbbIds)});
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }
}
