// Stand-in for the eldevan host's operation result (eldevan.Result): status, messages, object and token.
package eldevan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Result {

    public enum Status { Committed, Failed, Queued, Retry }

    private Status status;
    private List<String> messages = new ArrayList<String>();
    private Map<String, Object> object;
    private String token;

    public Result() {
    }

    public Result(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void add(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public Map<String, Object> getObject() {
        return object;
    }

    public void setObject(Map<String, Object> object) {
        this.object = object;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "{status=" + status + (messages.isEmpty() ? "" : ", messages=" + messages)
            + (object != null ? ", object=" + object : "") + (token != null ? ", token=" + token : "") + "}";
    }
}
