// Stand-in for the branobex host's provisioning plan (branobex.object.ProvisioningPlan): account and group
// requests, each with attribute requests, plus plan arguments and requesters; toXml renders it.
package branobex.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import branobex.tools.GeneralException;

public class ProvisioningPlan {

    public enum ObjectOperation { Create, Modify, Delete, Enable, Disable, Unlock }

    public enum Operation { Set, Add, Remove }

    private String nativeIdentity;
    private List<AbstractRequest> requests = new ArrayList<AbstractRequest>();
    private List<Identity> requesters = new ArrayList<Identity>();
    private Attributes<String, Object> arguments = new Attributes<String, Object>();

    public List<AbstractRequest> getAllRequests() {
        return requests;
    }

    public void add(AbstractRequest request) {
        requests.add(request);
    }

    public List<Identity> getRequesters() {
        return requesters;
    }

    public String getNativeIdentity() {
        return nativeIdentity;
    }

    public void setNativeIdentity(String nativeIdentity) {
        this.nativeIdentity = nativeIdentity;
    }

    public Attributes<String, Object> getArguments() {
        return arguments;
    }

    public void setArguments(Attributes<String, Object> arguments) {
        this.arguments = arguments;
    }

    public String toXml() throws GeneralException {
        StringBuilder xml = new StringBuilder("<ProvisioningPlan");
        attr(xml, "nativeIdentity", nativeIdentity).append(">\n");
        args(xml, arguments, "  ");
        for (Identity requester : requesters)
            attr(xml.append("  <Requester"), "name", requester.getName()).append("/>\n");
        for (AbstractRequest req : requests) {
            xml.append("  <").append(req.getClass().getSimpleName());
            attr(attr(attr(xml, "application", req.application), "op", req.op), "type", req.type);
            attr(xml, "nativeIdentity", req.nativeIdentity).append(">\n");
            args(xml, req.arguments, "    ");
            for (AttributeRequest ar : req.attributeRequests) {
                attr(attr(attr(xml.append("    <AttributeRequest"), "name", ar.name), "op", ar.op), "value", ar.value);
                xml.append(">\n");
                args(xml, ar.arguments, "      ");
                xml.append("    </AttributeRequest>\n");
            }
            xml.append("  </").append(req.getClass().getSimpleName()).append(">\n");
        }
        return xml.append("</ProvisioningPlan>").toString();
    }

    private static StringBuilder attr(StringBuilder xml, String name, Object value) {
        if (value != null)
            xml.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
        return xml;
    }

    private static void args(StringBuilder xml, Map<String, Object> args, String indent) {
        if (args != null)
            for (Map.Entry<String, Object> e : args.entrySet())
                attr(attr(xml.append(indent).append("<Argument"), "name", e.getKey()), "value", e.getValue()).append("/>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        try {
            return toXml();
        } catch (GeneralException e) {
            return super.toString();
        }
    }

    public static abstract class AbstractRequest {

        private String application;
        private ObjectOperation op;
        private String type;
        private String nativeIdentity;
        private ProvisioningResult result;
        private List<AttributeRequest> attributeRequests = new ArrayList<AttributeRequest>();
        private Attributes<String, Object> arguments = new Attributes<String, Object>();

        protected AbstractRequest(String type) {
            this.type = type;
        }

        public String getApplication() {
            return application;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public ObjectOperation getOp() {
            return op;
        }

        public void setOp(ObjectOperation op) {
            this.op = op;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isGroupRequest() {
            return this instanceof ObjectRequest;
        }

        public String getNativeIdentity() {
            return nativeIdentity;
        }

        public void setNativeIdentity(String nativeIdentity) {
            this.nativeIdentity = nativeIdentity;
        }

        public ProvisioningResult getResult() {
            return result;
        }

        public void setResult(ProvisioningResult result) {
            this.result = result;
        }

        public Attributes<String, Object> getArguments() {
            return arguments;
        }

        public List<AttributeRequest> getAttributeRequests() {
            return attributeRequests;
        }

        public List<AttributeRequest> getAttributeRequests(String name) {
            List<AttributeRequest> found = new ArrayList<AttributeRequest>();
            for (AttributeRequest ar : attributeRequests)
                if (ar.getName().equals(name))
                    found.add(ar);
            return found;
        }

        public AttributeRequest getAttributeRequest(String name) {
            List<AttributeRequest> found = getAttributeRequests(name);
            return found.isEmpty() ? null : found.get(0);
        }

        public void add(AttributeRequest request) {
            attributeRequests.add(request);
        }
    }

    public static class AccountRequest extends AbstractRequest {

        public AccountRequest() {
            super("account");
        }
    }

    /** A request on a group (or other non-account object). */
    public static class ObjectRequest extends AbstractRequest {

        public ObjectRequest(String type) {
            super(type);
        }
    }

    public static class AttributeRequest {

        private String name;
        private Operation op;
        private Object value;
        private ProvisioningResult result;
        private Attributes<String, Object> arguments = new Attributes<String, Object>();

        public AttributeRequest(String name, Operation op, Object value) {
            this.name = name;
            this.op = op;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public String getDisplayValue() {
            return value == null ? null : value.toString();
        }

        public Operation getOp() {
            return op;
        }

        public Operation getOperation() {
            return op;
        }

        public Attributes<String, Object> getArguments() {
            return arguments;
        }

        public ProvisioningResult getResult() {
            return result;
        }

        public void setResult(ProvisioningResult result) {
            this.result = result;
        }
    }
}
