// Stand-in for the branobex host's logging-context helper (branobex.connector.LoggerUtil): keeps the
// application, type, operation, object type and native identity of the current thread for log lines.
package branobex.connector;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoggerUtil {

    public static final String opTestConfiguration = "TestConfiguration";

    private static final ThreadLocal<Map<String, String>> CONTEXT = ThreadLocal.withInitial(LinkedHashMap::new);

    public static Map<String, String> getContext() {
        return CONTEXT.get();
    }

    public static void setApplication(String application) {
        CONTEXT.get().put("application", application);
    }

    public static void setAppType(String appType) {
        CONTEXT.get().put("appType", appType);
    }

    public static void setOperation(String operation) {
        CONTEXT.get().put("operation", operation);
    }

    public static void setObjectType(String objectType) {
        CONTEXT.get().put("objectType", objectType);
    }

    public static void setNativeIdentity(String nativeIdentity) {
        CONTEXT.get().put("nativeIdentity", nativeIdentity);
    }

    public static void unsetNativeIdentity() {
        CONTEXT.get().remove("nativeIdentity");
    }
}
