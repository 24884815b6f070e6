// Replacement for the accrual bills' own newjtd / deletejtd operations: make or remove the provision bill of each accrual draft.
package kd.taxc.bdtaxr.business.accrual;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** newjtd: an itp_proviston_taxes row (entitynumber = draft billno, its org and amount) unless one exists; deletejtd removes it. */
public class ProvisionBillOp extends AbstractOperationServicePlugIn {

    public static final String PROVISION = "itp_proviston_taxes";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        boolean create = "newjtd".equals(e.getOperationKey());
        for (DynamicObject draft : e.getDataEntities()) {
            if (create == draft.getBoolean("generatebusinessdoc")) {
                continue;
            }
            if (create) {
                DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(PROVISION);
                bill.set("billno", "JTD-" + draft.getPkValue());
                bill.set("taxorg", draft.getLong("org"));
                bill.set("entitynumber", draft.getString("billno"));
                bill.set("total", draft.getBigDecimal("jtynsesum"));
                bill.set("isvoucher", "0");
                SaveServiceHelper.save(new DynamicObject[]{bill});
            } else {
                DeleteServiceHelper.delete(PROVISION, new QFilter("entitynumber", "=", draft.getString("billno")).toArray());
            }
            draft.set("generatebusinessdoc", create);
            SaveServiceHelper.save(new DynamicObject[]{draft});
        }
    }
}
