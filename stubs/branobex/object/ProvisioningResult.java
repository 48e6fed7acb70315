// Stand-in for the branobex host's provisioning result (branobex.object.ProvisioningResult).
package branobex.object;

import java.util.ArrayList;
import java.util.List;

import branobex.tools.Message;

public class ProvisioningResult {

    public static final String STATUS_COMMITTED = "committed";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_QUEUED = "queued";

    private String status;
    private String requestID;
    private ResourceObject object;
    private List<Message> errors = new ArrayList<Message>();
    private List<Message> warnings = new ArrayList<Message>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void addError(String error) {
        errors.add(new Message(error));
    }

    public void addError(Message error) {
        errors.add(error);
    }

    public void addError(Throwable t) {
        errors.add(new Message(t.toString()));
    }

    public void addWarning(String warning) {
        warnings.add(new Message(warning));
    }

    public void addWarning(List warnings) {
        if (warnings != null)
            for (Object w : warnings)
                this.warnings.add(w instanceof Message ? (Message) w : new Message(String.valueOf(w)));
    }

    public List<Message> getErrors() {
        return errors;
    }

    public List<Message> getWarnings() {
        return warnings;
    }

    public void setObject(ResourceObject object) {
        this.object = object;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    @Override
    public String toString() {
        return "{status=" + status + (requestID != null ? ", requestID=" + requestID : "")
            + (errors.isEmpty() ? "" : ", errors=" + errors) + (warnings.isEmpty() ? "" : ", warnings=" + warnings)
            + (object != null ? ", object=" + object : "") + "}";
    }
}
