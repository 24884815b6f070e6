/*
 * Reuses the inherited direct-declare plugin and only overrides getListControlKey, so the
 * inherited logic works on the list control keyed billlistap1.
 */
package kd.taxc.tam.formplugin.declare.direct;

import kd.taxc.bdtaxr.formplugin.declare.tsate.DirectDeclarePlugin;

/**
 * 税款申报直报申报插件
 */
public class TamDirectDeclarePlugin extends DirectDeclarePlugin {

    private final static String BILLLISTID1 = "billlistap1";

    private final static String DIRECTDECLARE = "btn_directdeclare";

    @Override
    protected String getListControlKey() {
        return BILLLISTID1;
    }
}
