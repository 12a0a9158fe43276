/*
 * Extends the read-only index queries with membership, a name, and adding or removing entries
 * singly or in bulk; getUniqueElement may return null.
 */
package resto.index;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexedView<TData, THashKey, TSearchKey extends Comparable<? super TSearchKey>> extends IndexedDao<TData, THashKey, TSearchKey> {

    boolean contains(TData entity);

    @NotNull
    String getName();


    boolean add(TData entity);

    boolean remove(TData entity);

    void addAll(Collection<? extends TData> entities);

    void removeAll(Collection<? extends TData> entities);

    @Nullable
    TData getUniqueElement(THashKey key);


}
