package resto.rpc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Данная аннотация повторяет действие SpringSecurity аннотации @PermitAll в случае если проверка прав доступа включена.
 * Используется в тех случаях, когда нет возможности разместить аннотацию @PermitAll (требует spring-security)
 * или дополнительно прописывать пермишн в field_values
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
@Inherited
@Documented
public @interface NotAuthorized {
}
