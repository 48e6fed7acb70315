/*
 * Expects ConnectorLogger to write into the java.util.logging logger named after the class it was
 * created for. It should mask every registered sensitive value and drop, without throwing, any
 * message whose supplier fails.
 */
package connector.common.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ConnectorLoggerTest {

    @Test
    void masksSensitiveValuesAndSwallowsFailingMessages() {
        List<String> messages = new ArrayList<>();
        Logger.getLogger(ConnectorLoggerTest.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord r) { messages.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        ConnectorLogger log = ConnectorLogger.getLogger(ConnectorLoggerTest.class);
        LogContext.addSensitiveValue("s3");
        // s3 is a prefix of s3cret, and the expected text shows that the whole s3cret becomes
        // ****, not ****cret.
        LogContext.addSensitiveValue("s3cret");
        log.warn(() -> "user modify \"bob\" password \"s3cret\"");
        // Only the warning reaches the handler: the failing supplier leaves no record and no
        // exception escapes.
        log.error(() -> { throw new IllegalStateException("no message"); });
        assertEquals(List.of("user modify \"bob\" password \"****\""), messages);
    }
}
