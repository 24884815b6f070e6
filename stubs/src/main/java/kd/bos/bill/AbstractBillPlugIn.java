// Stand-in for the platform's bill form plug-in base: a form plug-in whose model holds a stored bill.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
