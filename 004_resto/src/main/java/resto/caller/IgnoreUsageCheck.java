package resto.caller;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method that no known client calls, so a usage check must not report it.
 * The value says why the method is kept (usually the task that needs it).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
@Documented
public @interface IgnoreUsageCheck {

    /**
     * @return Причина, по которой метод оставлен.
     */
    String value();
}
