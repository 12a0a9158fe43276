package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация, указывающая на то, что таргет-типу соответствует {@link FieldConverterFactory} с указанием класса как value
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
        // Inherited, so subclasses of an annotated type share the factory.
        ElementType.TYPE,
})
@Inherited
public @interface XMLConverterFactory {
    // Factory class for the annotated type.
    Class<? extends FieldConverterFactory> value();
}
