/*
 * Contract for Java type converters: each supplies its reserved words and value type names, never
 * null.
 */
package resto.tool.classconverter;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Базовый интерфейс для конвертеров Java-типов.
 */
public interface TypeConverter {
    @NotNull
    Collection<String> getReservedWords();

    @NotNull
    Collection<String> getValueTypes();
}
