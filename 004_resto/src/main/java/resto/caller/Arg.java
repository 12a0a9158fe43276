package resto.caller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Задаёт имя параметра метода для вызова.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Inherited
public @interface Arg {
    
    /**
     * @return Имя параметра.
     */
    String value();
    
    /**
     * @deprecated
     * @return {@code true}, если параметр обязательный.
     */
    @Deprecated
    boolean req() default true;
}
