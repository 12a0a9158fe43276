package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация указывает на метод конвертера, вызываемый после десериализации всех полей конвертируемого класса
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
    // Inherited by subclasses of the annotated class.
    ElementType.TYPE,
})
@Inherited
public @interface XmlConverterCallAfterFieldsSet {
    /** Имя метода */
    String methodName();
}
