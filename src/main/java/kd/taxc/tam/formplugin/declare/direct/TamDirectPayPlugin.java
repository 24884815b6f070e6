/*
 * Reuses the inherited direct-pay plugin and only overrides getListControlKey, so the inherited
 * logic works on the list control keyed billlistap2.
 */
package kd.taxc.tam.formplugin.declare.direct;

import kd.taxc.bdtaxr.formplugin.declare.tsate.DirectPayPlguin;

/**
 * 税款直报缴款插件
 */
public class TamDirectPayPlugin extends DirectPayPlguin {

    private final static String BILLLISTID2 = "billlistap2";

    private final static String DIRECTPAY = "btn_directpay";

    @Override
    protected String getListControlKey() {
        return BILLLISTID2;
    }
}
