// Stand-in for the platform's close callback: the plug-in and action id told when an opened form closes.
package kd.bos.form;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {
    private IFormPlugin plugin;
    private String className;
    private String actionId;

    public CloseCallBack() {
    }

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin == null ? null : plugin.getClass().getName();
        this.actionId = actionId;
    }

    /** A callback to the plug-in of that class on the opener's view. */
    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    @JsonIgnore
    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
