package resto.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Указывает что класс есть сущность и содержит данные для фронта.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FrontSourceEntity {
    /**
     * Names of entries overridden for the front; empty by default.
     */
    String[] override() default {};
}
