package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used on entity class to remove specified fields from the database structure.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ObsoleteFields {
    // Names of fields of the annotated entity class to remove from the database structure.
    String[] value();
}
