package resto.db.metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Интерфейс классов для работы с классами
 *
 */
public interface ClassResolver {
    /**
     * Получить класс с фатальным условием
     *
     * @param name имя класса
     * @return {@link Class}
     */
    @NotNull
    Class<?> forName(String name);

    /**
     * Получить класс с без фатального условия
     *
     * @param name имя класса
     * @return {@link Class} или {@code null}
     */
    @Nullable
    Class<?> forNameNonStrict(String name);

    /**
     * True when forNameNonStrict would return a class; it never throws for an unknown name.
     */
    boolean isKnownClass(String name);

    /**
     * Gives the registered short name, or the full class name when none is registered.
     */
    String getName(Class<?> cls);
}
