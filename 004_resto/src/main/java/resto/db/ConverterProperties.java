package resto.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Указывает, что нужно сгенерировать для данного поля.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface ConverterProperties {

    /**
     * Создавать ли поле.
     */
    boolean createField() default true;

    /**
     * Создавать ли геттер.
     */
    boolean createGetter() default true;

    /**
     * Создавать ли сеттер.
     */
    boolean createSetter() default true;

    /**
     * Создавать ли аргумент конструктора с типом этого поля.
     */
    boolean createConstructorArg() default true;
}
