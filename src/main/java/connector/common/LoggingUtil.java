/*
 * Static logging helpers keyed by the calling class. Each call looks up the commons-logging Log
 * for that class and checks the level first, so no text is built when the level is off. The
 * finished text passes through LogContext.mask, which hides the secrets registered on this thread.
 */
package connector.common;

import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import connector.common.logging.LogContext;

/**
 * Static logging helpers for utility classes: method entry/exit at trace level, and messages given as
 * {@link MessageFormat} patterns with their parameters. Values registered with
 * {@link LogContext#addSensitiveValue(Object)} are masked.
 */
public class LoggingUtil {

    private LoggingUtil() {
    }

    public static void entering(Class<?> clazz, String method, Object[] args) {
        Log log = LogFactory.getLog(clazz);
        if (log.isTraceEnabled()) {
            log.trace(LogContext.mask("Entering " + method + "(" + toString(args) + ")"));
        }
    }

    public static void exiting(Class<?> clazz, String method, Object[] args, Object ret) {
        Log log = LogFactory.getLog(clazz);
        if (log.isTraceEnabled()) {
            log.trace(LogContext.mask("Exiting " + method + "(" + toString(args) + ") = " + ret));
        }
    }

    public static void debug(Class<?> clazz, String pattern, Object[] params) {
        Log log = LogFactory.getLog(clazz);
        if (log.isDebugEnabled()) {
            log.debug(format(pattern, params));
        }
    }

    public static void warn(Class<?> clazz, String pattern, Object[] params) {
        Log log = LogFactory.getLog(clazz);
        if (log.isWarnEnabled()) {
            log.warn(format(pattern, params));
        }
    }

    public static void error(Class<?> clazz, String pattern, Object[] params) {
        Log log = LogFactory.getLog(clazz);
        if (log.isErrorEnabled()) {
            log.error(format(pattern, params));
        }
    }

    private static String format(String pattern, Object[] params) {
        // Masking runs after formatting, so a secret passed as a parameter is hidden too; the
        // pattern "{0} failed" with the parameters {"job"} gives "job failed".
        return LogContext.mask(MessageFormat.format(pattern, params));
    }

    private static String toString(Object[] args) {
        String text = Arrays.deepToString(args);
        // Strips the brackets that deepToString adds: {"a", 1} gives "a, 1". An empty array gives
        // an empty string, and so does a null array, which deepToString renders as "null".
        return args == null ? "" : text.substring(1, text.length() - 1);
    }
}
