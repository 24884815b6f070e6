// Replacement for the provision bills' own generatevoucher / deletevoucher operations: the voucher engine is outside; the bill keeps its voucher state.
package kd.taxc.bdtaxr.business.accrual;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** generatevoucher marks each itp_proviston_taxes bill posted (isvoucher "1"), deletevoucher unposted ("0"). */
public class ProvisionVoucherOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String state = "generatevoucher".equals(e.getOperationKey()) ? "1" : "0";
        for (DynamicObject bill : e.getDataEntities()) {
            bill.set("isvoucher", state);
        }
        SaveServiceHelper.save(e.getDataEntities());
    }
}
