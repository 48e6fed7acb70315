// Stand-in for the eldevan host's provisioning request (eldevan.Request): one operation on one object,
// with its items, arguments (read by getString/getArgument) and result.
package eldevan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public enum Operation { Create, Update, Delete, Enable, Disable, Unlock }

    private String objectType;
    private String identity;
    private Operation operation;
    private Map<String, Object> arguments = new HashMap<String, Object>();
    private List<Item> items = new ArrayList<Item>();
    private Result result;

    public Request(String objectType, String identity, Operation operation) {
        this.objectType = objectType;
        this.identity = identity;
        this.operation = operation;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getIdentity() {
        return identity;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getString(String name) {
        Object value = arguments.get(name);
        return value == null ? null : value.toString();
    }

    public Object getArgument(String name) {
        return arguments.get(name);
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    public List<Item> getItems() {
        return items;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return operation + " " + objectType + " " + identity + " " + items + (result != null ? " -> " + result : "");
    }
}
