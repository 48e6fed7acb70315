package connector.common.logging;

import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logger of the connectors. Messages are given as {@link Callable}s and built only when the level is
 * enabled; a message that fails to build is not logged. Values registered with
 * {@link LogContext#addSensitiveValue(Object)} are masked in every message.
 */
public class ConnectorLogger {

    private final Log log;

    private ConnectorLogger(Log log) {
        this.log = log;
    }

    public static ConnectorLogger getLogger(Class<?> clazz) {
        return new ConnectorLogger(LogFactory.getLog(clazz));
    }

    public void debug(Callable<String> message) {
        if (log.isDebugEnabled()) {
            String text = build(message);
            if (text != null) {
                log.debug(text);
            }
        }
    }

    public void info(Callable<String> message) {
        if (log.isInfoEnabled()) {
            String text = build(message);
            if (text != null) {
                log.info(text);
            }
        }
    }

    public void warn(Callable<String> message) {
        warn(message, null);
    }

    public void warn(Callable<String> message, Throwable t) {
        if (log.isWarnEnabled()) {
            String text = build(message);
            if (text != null) {
                log.warn(text, t);
            }
        }
    }

    public void error(Callable<String> message) {
        error(message, null);
    }

    public void error(Callable<String> message, Throwable t) {
        if (log.isErrorEnabled()) {
            String text = build(message);
            if (text != null) {
                log.error(text, t);
            }
        }
    }

    private static String build(Callable<String> message) {
        try {
            return LogContext.mask(message.call());
        } catch (Exception e) {
            return null;
        }
    }
}
