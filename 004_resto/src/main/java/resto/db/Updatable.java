/*
 * Declares a documented marker annotation with no attributes, kept at runtime and allowed on types
 * and fields, so reflection can test for its presence.
 */
package resto.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Помечает {@link Entity} или поле как обновляемые.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
    ElementType.FIELD,
    ElementType.TYPE,
})
@Documented
public @interface Updatable {
}
