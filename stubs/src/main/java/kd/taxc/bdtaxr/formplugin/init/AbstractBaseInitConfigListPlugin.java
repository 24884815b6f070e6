// Replacement for the tax base module's base-init config list plug-in base: the list needs no behaviour of its own.
package kd.taxc.bdtaxr.formplugin.init;

import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractBaseInitConfigListPlugin extends AbstractListPlugin {
}
