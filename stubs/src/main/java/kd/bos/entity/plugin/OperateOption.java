/*
 * Stand-in for the host platform's operation option.
 */
package kd.bos.entity.plugin;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public Map<String, String> getVariables() {
        return variables;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
