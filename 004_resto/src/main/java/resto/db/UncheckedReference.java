/*
 * Declares a field annotation with no attributes that is kept at runtime, so code can find it on
 * fields through reflection.
 */
package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UncheckedReference {
}
