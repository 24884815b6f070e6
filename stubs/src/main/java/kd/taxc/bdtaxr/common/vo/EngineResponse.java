// Replacement for the tax base module's engine response: success flag, message and data.
package kd.taxc.bdtaxr.common.vo;

public class EngineResponse {
    private boolean success;
    private String message;
    private Object data;

    public EngineResponse() {
    }

    private EngineResponse(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static EngineResponse success(String message, Object data) {
        return new EngineResponse(true, message, data);
    }

    public static EngineResponse fail(String message, Object data) {
        return new EngineResponse(false, message, data);
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
