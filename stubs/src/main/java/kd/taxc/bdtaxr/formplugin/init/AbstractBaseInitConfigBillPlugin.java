// Replacement for the tax base module's base-init config bill plug-in base: the bill form needs no behaviour of its own.
package kd.taxc.bdtaxr.formplugin.init;

import kd.bos.bill.AbstractBillPlugIn;

public class AbstractBaseInitConfigBillPlugin extends AbstractBillPlugIn {
}
