// Stand-in for the eldevan host's provisioning plan (eldevan.Plan): requests, plan options (read by
// getString) and the plan result.
package eldevan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;

public class Plan {

    private Map<String, Object> options = new HashMap<String, Object>();
    private List<Request> requests = new ArrayList<Request>();
    private Result result;

    public String getString(String name) {
        Object value = options.get(name);
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public List<Request> getRequests() {
        return requests;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String toJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public String toString() {
        return "{result=" + result + ", requests=" + requests + "}";
    }
}
