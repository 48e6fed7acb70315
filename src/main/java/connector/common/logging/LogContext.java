package connector.common.logging;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
        List<String> values = new ArrayList<>(SENSITIVE_VALUES.get());
        values.sort((a, b) -> Integer.compare(b.length(), a.length()));
        for (String value : values) {
            masked = masked.replace(value, MASK);
        }
        return masked;
    }
}
