package resto.rpc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Не содержащий бизнес-логики класс, используемый только для хранения данных.
 * Внимание: эту аннотацию нельзя использовать для других классов.
 * Используется, например, для DTO- и REST-классов.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface ApiVisibleDataClass {
}
