// Replacement for the tax base module's reason form of void and correct (bdtaxr_declare_msg_input).
package kd.taxc.bdtaxr.formplugin.declare.msginput;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.plugin.AbstractFormPlugin;

/** OK runs the opener's inputType operation (invalid or rectify) with option type=msgInput and the reason, then closes. */
public class DeclareMsgInputPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("type", "msgInput");
        option.setVariableValue("msg", (String) getModel().getValue("msg"));
        getView().getParentView().invokeOperation((String) getView().getFormShowParameter().getCustomParam("inputType"), option);
        getView().close();
    }
}
