package resto.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Используется для указания значения поля с строковым значением,
 * которое используется, когда поле не записано в файл (сериализованная версия).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface DefaultString {
    /**
     * Used when the field is absent from the serialized data.
     */
    String value();
}
