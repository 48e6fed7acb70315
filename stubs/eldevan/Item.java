// Stand-in for the eldevan host's attribute request (eldevan.Item): name, operation, value, scope,
// arguments and a per-item result.
package eldevan;

import java.util.HashMap;
import java.util.Map;

public class Item {

    public enum Operation { Add, Set, Remove }

    private String name;
    private Operation operation;
    private Object value;
    private String scope;
    private Map<String, Object> arguments = new HashMap<String, Object>();
    private Result result;

    public Item(String name, Operation operation, Object value) {
        this.name = name;
        this.operation = operation;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Operation getOperation() {
        return operation;
    }

    public Object getValue() {
        return value;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Object getArgument(String name) {
        return arguments.get(name);
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return operation + " " + name + "=" + value + (result != null ? " -> " + result : "");
    }
}
