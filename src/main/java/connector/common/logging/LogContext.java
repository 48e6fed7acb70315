package connector.common.logging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Values of the current thread that must not appear in log output (passwords and the like).
 * ConnectorLogger replaces each registered value in its messages by {@link #MASK}.
 */
public class LogContext {

    public static final String MASK = "****";

    private static final ThreadLocal<Set<String>> SENSITIVE_VALUES =
            ThreadLocal.withInitial(LinkedHashSet::new);

    private LogContext() {
    }

    /**
     * Registers a secret for masking in later log output of this thread. Null and empty values are ignored.
     */
    public static void addSensitiveValue(Object value) {
        if (value == null) {
            return;
        }
        String text = value.toString();
        if (!text.isEmpty()) {
            SENSITIVE_VALUES.get().add(text);
        }
    }

    /**
     * Returns the message with every registered value replaced by the mask.
     */
    public static String mask(String message) {
        if (message == null) {
            return null;
        }
        String masked = message;
        for (String value : SENSITIVE_VALUES.get()) {
            masked = masked.replace(value, MASK);
        }
        return masked;
    }
}
