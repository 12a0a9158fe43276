package resto.rpc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Помечает методы сервисов, использующие БД.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
@Documented
public @interface UsesDB {

    /**
     * Whether the method writes to the database; defaults to read-only.
     */
    boolean write() default false;

    /**
     * Возвращает ли метод ленивый результат
     *
     * @return true, если возвращается ленивый результат
     */
    boolean lazyResult() default false;

    /**
     * Требуется ли для работы метода, чтобы предшествующая обработка была завершена.
     */
    boolean requiresSync() default true;
}
