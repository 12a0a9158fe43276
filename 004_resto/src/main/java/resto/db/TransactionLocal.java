/*
 * Holder of one nullable value that can be read, replaced or removed.
 */
package resto.db;

import org.jetbrains.annotations.Nullable;

public interface TransactionLocal<T> {
    @Nullable
    T get();

    void set(@Nullable T value);

    void remove();
}
