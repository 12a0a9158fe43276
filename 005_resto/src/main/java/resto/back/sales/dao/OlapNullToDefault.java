package resto.back.sales.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * In OLAP reports a null value of a property of this enum type (or shown as this enum) stands for
 * the constant with the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OlapNullToDefault {

    /** Name of the constant that null stands for. */
    String value();
}
