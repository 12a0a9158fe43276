/*
 * Type annotation kept at runtime for reflection and inherited by subclasses, holding an optional
 * string array that defaults to empty.
 */
package resto.localization.enums;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@Documented
public @interface LocalizationDuplicatesAllowed {
    String[] value() default {};
}
