package kd.taxc.tam.formplugin.init;

import kd.taxc.bdtaxr.formplugin.init.AbstractBaseInitConfigBillPlugin;

/**
 * initBillPulg->tam
 *
 */
public class BaseInitConfigBillPlugin extends AbstractBaseInitConfigBillPlugin {
}
