/*
 * Supplies each item's cache hash key, a type label for repeat counts, and full or short text
 * lines.
 */
package resto.utils.repeat;

import org.jetbrains.annotations.NotNull;

public interface RepeatItemFormatter<T> {

    @NotNull
    String getType(@NotNull T item);

    @NotNull
    String getHash(@NotNull T item);

    @NotNull
    String formatFull(@NotNull T item, int index);

    @NotNull
    String formatHeader(@NotNull T item, int index);

}
