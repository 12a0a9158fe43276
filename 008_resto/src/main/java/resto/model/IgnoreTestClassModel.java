/*
 * Marks a type, readable at runtime, for ClassModelClasses to drop from its class set.
 */
package resto.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface IgnoreTestClassModel {
}
