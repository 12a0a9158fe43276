package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Помечает поле класса, ошибки парсинга которого следует игнорировать.
 * В аннотации можно указать строку сообщения для описания ошибки.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IgnoreParseError {
    String message() default "";
}
