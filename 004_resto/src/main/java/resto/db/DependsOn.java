package resto.db;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Объекты помеченного аннотацией класса нельзя удалять, пока на них ссылаются сущности, перечисленные в соотв. аннотации.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
public @interface DependsOn {
    /**
     * Entity classes whose objects must not reference an annotated object for it to be deletable.
     */
    Class<? extends Entity>[] value();
}
