// Stand-in for the eldevan host's connector log (eldevan.Log): the host hands each connector one; this one
// writes through commons-logging.
package eldevan;

import org.apache.commons.logging.LogFactory;

public class Log {

    private final org.apache.commons.logging.Log log;

    public Log(String name) {
        log = LogFactory.getLog(name);
    }

    public boolean isDebugEnabled() { return log.isDebugEnabled(); }

    public boolean isInfoEnabled() { return log.isInfoEnabled(); }

    public boolean isWarnEnabled() { return log.isWarnEnabled(); }

    public boolean isErrorEnabled() { return log.isErrorEnabled(); }

    public boolean isFatalEnabled() { return log.isFatalEnabled(); }

    public void debug(Object message) { log.debug(message); }

    public void info(Object message) { log.info(message); }

    public void info(Object message, Throwable t) { log.info(message, t); }

    public void warn(Object message) { log.warn(message); }

    public void warn(Object message, Throwable t) { log.warn(message, t); }

    public void error(Object message) { log.error(message); }

    public void error(Object message, Throwable t) { log.error(message, t); }

    public void fatal(Object message) { log.fatal(message); }
}
