// Replacement for the tax base module's direct-pay form plug-in: sends the selected declared, unpaid declarations for payment.
package kd.taxc.bdtaxr.formplugin.declare.tsate;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;

public class DirectPayPlguin extends DirectDeclarePlugin {

    @Override
    protected String getOperationKey() {
        return "btn_directpay";
    }

    @Override
    protected String getAction() {
        return "pay";
    }

    /** A declared declaration that is not paid (nor needs no payment) can be paid. */
    @Override
    protected boolean canSend(DynamicObject declare) {
        return "declared".equals(declare.getString("declarestatus"))
                && !Arrays.asList("paid", "nopay", "partpaid").contains(declare.getString("paystatus"));
    }
}
