package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Используется чтобы пометить конструкторы без аргументов.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface ConstructorWithoutArgs {
    /**
     * Синтезировать публичный метод вызова данного конструктора в C#.
     */
    boolean publicInSharp() default false;
}
