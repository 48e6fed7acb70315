// Stand-in for the eldevan host's logging-context helper (eldevan.LoggerUtil): keeps the operation and native
// identity of the current thread for log lines.
package eldevan;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoggerUtil {

    public static final String opCreate = "Create";
    public static final String opDelete = "Delete";
    public static final String opDisable = "Disable";
    public static final String opEnable = "Enable";
    public static final String opModify = "Modify";
    public static final String opTestConfiguration = "TestConfiguration";

    private static final ThreadLocal<Map<String, String>> CONTEXT = ThreadLocal.withInitial(LinkedHashMap::new);

    public static Map<String, String> getContext() {
        return CONTEXT.get();
    }

    public static void setOperation(String operation) {
        CONTEXT.get().put("operation", operation);
    }

    public static void setNativeIdentity(String nativeIdentity) {
        CONTEXT.get().put("nativeIdentity", nativeIdentity);
    }

    public static void unsetNativeIdentity() {
        CONTEXT.get().remove("nativeIdentity");
    }
}
