/*
 * Refreshes the home page's card container: any field change, or a custom event keyed
 * refreshFromGridContainer, makes refreshView call the client-side trigger method of the
 * gridcontainerap control with an empty data map.
 */
package kd.taxc.tam.formplugin.home;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 应用首页
 */
public class TamAppHomePlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        refreshView();
    }

    /**
     * 刷新视图，触发卡片容器的刷新
     */
    private void refreshView(){
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        Map<String,Object> dataMap = new HashMap<>();
        proxy.invokeControlMethod("gridcontainerap","trigger",new Object[]{dataMap});
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // Other custom event keys are ignored.
        if ("refreshFromGridContainer".equals(e.getKey())) {
            refreshView();
        }
    }
}
