/*
 * Runtime-retained method annotation, so code can read it by reflection; both options default to
 * false, so a bare @Op keeps entity updates on and does not wait for a flush.
 */
package resto.caller;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
@Documented
public @interface Op {

    /**
     * Не отправлять обновления сущностей после выполнения операции.
     */
    boolean dontSendEntityUpdates() default false;
    
    /**
     * Дожидаться сброса изменений.
     */
    boolean waitFlush() default false;

}
