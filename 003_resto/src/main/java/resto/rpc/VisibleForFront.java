package resto.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация специфичная для фронта. Указывает, что метод должен быть доступен на фронте.
 *
 * impersonationMode =
 * - REQUIRED (пользователь, от имени которого исполняется операция, обязателен)
 * - ALLOWED (разрешено передавать пользователя, от имени которого исполняется операция, но не обязательно)
 * - PROHIBITED (запрещено использовать пользователя для исполнения операции)
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface VisibleForFront {
    // Has no default, so every use of the annotation must choose a mode.
    ImpersonationMode impersonationMode();

    /**
     * Для тех команд которые несмотря на @{@link VisibleForFront},
     * вызываются только внутренне из состояний.
     */
    boolean usedImplicitly() default false;

    public enum ImpersonationMode {
        REQUIRED, ALLOWED, PROHIBITED
    }
}
