package resto.index;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

import resto.db.Entity;
import resto.db.Guid;

/**
 * Index whose hash key is computed from each element by a function.
 *
 * @param <TData>      type of the data
 * @param <THashKey>   type of the data hash key
 * @param <TSearchKey> type of the data search key
 * @param <TId>        type of the data identity key
 */
public class DefaultIndexedView<TData, THashKey, TSearchKey extends Comparable<? super TSearchKey>, TId>
        extends AbstractIndexedView<TData, THashKey, TSearchKey, TId> {

    /**
     * The hash key is computed again from the element on add, remove and contains. An element
     * whose hash key changes while it is stored is then looked for under the new key.
     */
    @NotNull
    protected final Function<? super TData, ? extends THashKey> hashKeyFunction;

    /**
     * @param name                 имя индекса
     * @param hashKeyFunction      функция, вычисляющая хэш ключ элемента
     * @param indexHashingStrategy хеширующая стратегия для хэш ключей
     * @param dataPredicate        предикат, определяющий, включается ли элемент в индекс
     * @param idFunction           функция, вычисляющая идентификатор элемента
     * @param idComparator         сравниватель идентификаторов
     * @param searchKeyFunction    функция, результат которой используется в качестве ключа поиска
     * @param searchComparator     сравниватель по ключу поиска
     * @param unique               если true, то для каждого ключа поиска хранится не более одного элемента
     */
    public DefaultIndexedView(@NotNull String name,
                              @NotNull Function<? super TData, ? extends THashKey> hashKeyFunction,
                              @NotNull IndexHashingStrategy<? super THashKey> indexHashingStrategy,
                              @NotNull Predicate<? super TData> dataPredicate,
                              @NotNull Function<? super TData, ? extends TId> idFunction,
                              @NotNull Comparator<? super TId> idComparator,
                              @NotNull Function<? super TData, ? extends TSearchKey> searchKeyFunction,
                              @NotNull Comparator<? super TSearchKey> searchComparator,
                              boolean unique) {
        // The superclass takes the data predicate after the search comparator, unlike this
        // constructor's parameter order.
        super(name, indexHashingStrategy, idFunction, idComparator, searchKeyFunction, searchComparator, dataPredicate, unique);
        this.hashKeyFunction = hashKeyFunction;
    }

    /**
     * Non-unique index of entities over all elements, with ids and search keys in natural order
     * (null search keys first).
     */
    @NotNull
    public static <TData extends Entity, THashKey, TSearchKey extends Comparable<? super TSearchKey>>
    DefaultIndexedView<TData, THashKey, TSearchKey, Guid> createIndexedView(
            @NotNull String name,
            @NotNull Function<? super TData, ? extends THashKey> hashKeyFunction,
            @NotNull Function<? super TData, ? extends TSearchKey> searchKeyFunction,
            @NotNull IndexHashingStrategy<? super THashKey> indexHashingStrategy) {
        // Every element is included, ids are Guids in natural order, null search keys sort first,
        // and a search key may hold several elements.
        return new DefaultIndexedView<>(name, hashKeyFunction, indexHashingStrategy, Predicates.alwaysTrue(),
                Entity.FUNCTION_ID, Ordering.natural(), searchKeyFunction, Ordering.natural().nullsFirst(), false);
    }

    @Override
    protected boolean addInternal(TData data) {
        return addEntry(data, hashKeyFunction.apply(data));
    }

    @Override
    protected boolean removeInternal(TData data) {
        return removeEntry(data, hashKeyFunction.apply(data));
    }

    /**
     * True if the element is stored under its current hash and search keys.
     */
    @Override
    public boolean contains(TData entity) {
        THashKey hashKey = hashKeyFunction.apply(entity);
        // Elements the index does not include for this hash key are reported absent without a
        // lookup.
        if (!isIncluded(entity, hashKey)) {
            return false;
        }
        KeyedSortedSet<TData, TSearchKey> set = getElementsInternal(hashKey);
        // This searches at the element's current search key. No set for the hash key means the
        // element is absent.
        return set != null && set.searchRange(IntervalCriteria.point(searchKeyFunction.apply(entity))).contains(entity);
    }
}
