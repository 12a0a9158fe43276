package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация задаёт имя метода, используемого для установки значения поля при десериализации.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
    // Field-level; the setter name is looked up by reflection.
    ElementType.FIELD,
})
public @interface XmlConverterSetter {
    /** Имя метода */
    String setterName();
}
