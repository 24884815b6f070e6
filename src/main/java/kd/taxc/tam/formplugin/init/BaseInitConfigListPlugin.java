package kd.taxc.tam.formplugin.init;

import kd.taxc.bdtaxr.formplugin.init.AbstractBaseInitConfigListPlugin;

/**
 * initTamPlug->tam
 *
 */
public class BaseInitConfigListPlugin extends AbstractBaseInitConfigListPlugin {

}
