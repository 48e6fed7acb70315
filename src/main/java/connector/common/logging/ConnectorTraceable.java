package connector.common.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose calls are traced; catchAndWrap tells whether a failure is to be wrapped
 * into a connector exception.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface ConnectorTraceable {
    boolean catchAndWrap() default true;
}
