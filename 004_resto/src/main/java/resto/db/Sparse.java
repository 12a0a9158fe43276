/*
 * Runtime type annotation, inherited by subclasses, that holds a list of excepted column names,
 * empty by default.
 */
package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface Sparse {
    String[] exceptColumns() default {};
}
