// Stand-in for the platform's closed callback event: action id and the data the closed form returned.
package kd.bos.form.events;

import java.util.EventObject;

public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source == null ? actionId : source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public ClosedCallBackEvent(String actionId, Object returnData) {
        this(null, actionId, returnData);
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
