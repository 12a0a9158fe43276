package resto.db.hibernate.type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation for enums which do not need check against DB mapping.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface IgnoreEnumMappingCheck {
    /**
     * Must contain a detailed explanation of why the check is not needed.
     */
    String value();
}
