// Stand-in for the platform's operation option: a String key/value bag shared by a form operation and its plug-ins.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String key, String value) {
        variables.put(key, value);
    }

    public String getVariableValue(String key) {
        if (!variables.containsKey(key)) {
            throw new KDException(new ErrorCode("bos.variableNotFound", "variable %s not found"), key);
        }
        return variables.get(key);
    }

    public String getVariableValue(String key, String defaultValue) {
        return variables.containsKey(key) ? variables.get(key) : defaultValue;
    }
}
