package resto.index;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.Exceptions;
import resto.utils.Factory;
import resto.utils.collect.HashingMap;

/**
 * View over index. Provides search over the index.
 *
 * @param <TData>       type of the data
 * @param <THashKey>    type of the data hash key
 * @param <TSearchKey>  type of the data search key
 * @param <TId>         type of the data identity key to distinguish entities which have equal hash and sort keys.
 */
@SuppressWarnings({"ParameterHidesMemberVariable"})
public abstract class AbstractIndexedView<TData, THashKey, TSearchKey extends Comparable<? super TSearchKey>,
        TId> implements IndexedView<TData, THashKey, TSearchKey> {
    @NotNull
    private final HashingMap<THashKey, KeyedSortedSet<TData, TSearchKey>> elements;

    @NotNull
    protected final Function<? super TData, ? extends TSearchKey> searchKeyFunction;
    @NotNull
    protected final IndexHashingStrategy<? super THashKey> indexHashingStrategy;
    @NotNull
    protected final Predicate<? super TData> dataPredicate;
    @NotNull
    protected final Comparator<? super TSearchKey> searchComparator;
    @NotNull
    protected final Function<? super TData, ? extends TId> idFunction;
    @NotNull
    protected final Comparator<? super TId> idComparator;
    @NotNull
    protected final Factory<KeyedSortedSet<TData, TSearchKey>> dataSetFactory;

    /**
     * Абстрактное представление индекса.
     *
     * @param name                  имя индекса
     * @param indexHashingStrategy  хеширующая стратегия для включаемых в индекс элементов
     * @param idFunction            в нашем случае, идентификатор - функция, по которой мы оцениваем сущность
     * @param idComparator          сравниватель идентификаторов
     * @param searchKeyFunction     функция, результат которой используется в качестве ключа поиска
     * @param searchComparator      сравниватель по ключу поиска
     * @param dataPredicate         предикат, используемый для определения возможности включения элемента в индекс
     * @param unique                если true, то данные могут быть добавлены только уникальными значениями
     */
    protected AbstractIndexedView(@NotNull final String name,
                                  @NotNull final IndexHashingStrategy<? super THashKey> indexHashingStrategy,
                                  @NotNull final Function<? super TData, ? extends TId> idFunction,
                                  @NotNull final Comparator<? super TId> idComparator,
                                  @NotNull final Function<? super TData, ? extends TSearchKey> searchKeyFunction,
                                  @NotNull final Comparator<? super TSearchKey> searchComparator,
                                  @NotNull final Predicate<? super TData> dataPredicate,
                                  final boolean unique) {
        this.name = name;
        this.idFunction = idFunction;
        this.idComparator = idComparator;
        this.indexHashingStrategy = indexHashingStrategy;
        this.dataPredicate = dataPredicate;
        this.searchComparator = searchComparator;
        this.searchKeyFunction = searchKeyFunction;
        this.elements = new HashingMap<THashKey, KeyedSortedSet<TData, TSearchKey>>(indexHashingStrategy);
        this.dataComparator = new KeyIdComparator<TData, TSearchKey, TId>(searchKeyFunction, searchComparator,
                idFunction, idComparator);
        // A unique index keeps at most one element per search key. A non-unique one orders by
        // search key and then by id, so elements with equal keys and different ids can all be
        // stored.
        if (unique) {
            this.dataSetFactory = createUniqueSetFactory(searchKeyFunction);
        } else {
            this.dataSetFactory = createNonUniqueSetFactory(idFunction, idComparator, searchKeyFunction, searchComparator);
        }
    }

    public static <TData, TSearchKey extends Comparable<? super TSearchKey>, TId> Factory<KeyedSortedSet<TData, TSearchKey>>
        createNonUniqueSetFactory(final Function<? super TData, ? extends TId> idFunction,
                                  final Comparator<? super TId> idComparator,
                                  final Function<? super TData, ? extends TSearchKey> searchKeyFunction,
                                  final Comparator<? super TSearchKey> searchComparator) {
        return new Factory<KeyedSortedSet<TData, TSearchKey>>() {
            @Override
            public KeyedSortedSet<TData, TSearchKey> create() {
                return new TreeKeyedSortedSet<>(idFunction, idComparator, searchKeyFunction, searchComparator);
            }
        };
    }

    public static <TData, TSearchKey extends Comparable<? super TSearchKey>> Factory<KeyedSortedSet<TData, TSearchKey>>
        createUniqueSetFactory(final Function<? super TData, ? extends TSearchKey> searchKeyFunction) {
        return new Factory<KeyedSortedSet<TData, TSearchKey>>() {
            @Override
            public KeyedSortedSet<TData, TSearchKey> create() {
                return new UniqueKeyedSortedSet<>(searchKeyFunction);
            }
        };
    }

    // Any runtime failure is rewrapped with the index name and the entry, so the message says
    // which index rejected which element.
    @Override
    public boolean add(TData data) {
        try {
            return addInternal(data);
        } catch (RuntimeException e) {
            throw RestoException.wrap(e).format("Error while adding entry to index %s. Entry: %s.", getName(), data);
        }
    }

    protected abstract boolean addInternal(TData data);

    @Override
    public boolean remove(TData data) {
        try {
            return removeInternal(data);
        } catch (RuntimeException e) {
            throw RestoException.wrap(e).format("Error while removing entry from index %s. Entry: %s.", getName(), data);
        }
    }

    protected abstract boolean removeInternal(TData data);

    // Creates the bucket for a hash key on first use. removeEntry drops it again once it is empty,
    // so every bucket present in elements holds at least one element.
    protected KeyedSortedSet<TData, TSearchKey> getOrCreateElements(THashKey hashKey) {
        KeyedSortedSet<TData, TSearchKey> set = getElementsInternal(hashKey);
        if (set == null) {
            set = newDataList();
            elements.put(hashKey, set);
        }
        return set;
    }

    @Override
    public void addAll(Collection<? extends TData> items) {
        for (TData data : items) {
            add(data);
        }
    }

    @Override
    public void removeAll(Collection<? extends TData> items) {
        for (TData data : items) {
            remove(data);
        }
    }

    // A read-only view of the live key set. It follows later adds and removes instead of being a
    // snapshot.
    @Override
    public Set<THashKey> getKeySet() {
        return Collections.<THashKey>unmodifiableSet(elements.keySet());
    }

    @Nullable
    public KeyedSortedSet<TData, TSearchKey> getElements(@Nullable THashKey key) {
        return getElementsInternal(key);
    }

    @Nullable
    protected KeyedSortedSet<TData, TSearchKey> getElementsInternal(@Nullable THashKey key) {
        return elements.get(key);
    }

    /**
     * Возвращает коллекцию элементов, для которых хэш ключ индекса и хэш[и сортировочный] ключ поиска
     * соответствуют параметрам поиска.
     *
     *
     * @param hashKey  хэш ключ индекса
     * @param searchKeyCriteria критерий поиска по ключу элемента
     * @return Элементы
     */
    @Override
    @NotNull
    public final Collection<TData> searchRange(THashKey hashKey, @NotNull IntervalCriteria<? extends TSearchKey> searchKeyCriteria) {
        // An excluded hash key throws instead of returning empty. This tells "never indexed" apart
        // from "indexed, but nothing there".
        assertKeyIncluded(hashKey);
        KeyedSortedSet<TData, TSearchKey> set = getElements(hashKey);
        SortedSet<TData> res;
        if (set != null) {
            // The wildcard type is cast through the raw type. The criteria is only read, so this
            // narrowing is unchecked but keeps the same value.
            res = set.searchRange((IntervalCriteria<TSearchKey>) (IntervalCriteria) searchKeyCriteria);
        } else {
            res = Collections.emptySortedSet();
        }
        return res;
    }

    /**
     * Возвращает коллекцию элементов, для которых хэш ключ[и] индекса и хэш[и сортировочный] ключ поиска
     * соответствуют параметрам поиска.
     *
     *
     * @param hashKeys  хэш ключи индекса
     * @param searchKeyCriteria критерий поиска по ключу элемента
     * @return Элементы
     */
    @Override
    @NotNull
    public final Map<THashKey, Collection<TData>> searchRange(@NotNull Collection<THashKey> hashKeys, @Nullable IntervalCriteria<? extends TSearchKey> searchKeyCriteria) {
        // Unlike the single-key version, this overload does not check whether keys are included.
        // Keys with no bucket are simply left out of the map, and a null criteria returns every
        // element of each bucket.
        Map<THashKey, Collection<TData>> result = new HashMap<THashKey, Collection<TData>>(hashKeys.size());
        for (THashKey hashKey : hashKeys) {
            KeyedSortedSet<TData, TSearchKey> set = getElements(hashKey);
            if (set != null) {
                if (searchKeyCriteria != null) {
                    result.put(hashKey, set.searchRange((IntervalCriteria<TSearchKey>) (IntervalCriteria) searchKeyCriteria));
                } else {
                    result.put(hashKey, set.getElements());
                }
            }
        }
        return result;
    }

    /**
     * Возвращает коллекцию всех элементов, соответствующих хэш ключю
     *
     *
     *
     * @param hashKey  хэш ключ индекса
     * @return коллекция всех элементов
     */
    @Override
    @NotNull
    @SuppressWarnings({"TypeMayBeWeakened"})
    public final Collection<TData> getAll(THashKey hashKey) {
        assertKeyIncluded(hashKey);
        KeyedSortedSet<TData, TSearchKey> set = getElements(hashKey);
        Collection<TData> res;
        if (set != null) {
            res = set.getElements();
        } else {
            res = Collections.emptySet();
        }
        return res;
    }

    /**
     * Возвращает копию коллекции всех элементов, соответствующих хэш ключам
     *
     *
     *
     * @param hashKeys  хэш ключи индекса
     * @return коллекция всех элементов
     */
    @Override
    public final Collection<TData> getAll(Collection<THashKey> hashKeys) {
        // The result is a fresh set ordered by the data comparator. Elements that compare equal
        // under search key plus id are kept only once across keys.
        SortedSet<TData> result = newDataSet();
        for (THashKey key : hashKeys) {
            result.addAll(getAll(key));
        }
        return result;
    }

    /**
     * Возвращает объединение всех элементов, соответствующих ключу поиска
     * (на всех уровнях индекса)
     *
     * @param searchKeyCriteria критерий поиска
     * @return коллекция найденных элементов
     */
    @Override
    public final Collection<TData> searchRangeUnion(IntervalCriteria<? extends TSearchKey> searchKeyCriteria) {
        // Runs over every hash key present. Each one goes through the single-key searchRange, so
        // it passes the inclusion check.
        NavigableSet<TData> result = newDataSet();
        for (THashKey hashKey : getKeySet()) {
            Collection<TData> set = searchRange(hashKey, searchKeyCriteria);
            result.addAll(set);
        }
        return result;
    }

    @NotNull
    public NavigableSet<TData> newDataSet() {
        // Every merged result uses the search-key-then-id comparator, whichever factory the
        // buckets use.
        return TreeKeyedSortedSet.newSortedSet(getDataComparator());
    }

    @NotNull
    public Comparator<TData> getDataComparator() {
        return dataComparator;
    }

    @NotNull
    private final Comparator<TData> dataComparator;

    /**
     * Возвращает единственное значение для заданного хеш-ключа.
     * Используется если заранее известно, что количество элементов не может превышать 1.
     * @param hashKey  хэш ключ индекса
     * @return единственное значение или NULL если его нет
     * @throws IllegalStateException если больше чем одно
     */
    @Override
    @SuppressWarnings({"IfStatementWithTooManyBranches"})
    @Nullable
    public TData getUniqueElement(@Nullable THashKey hashKey) {
        // A missing bucket gives null. An existing bucket always holds at least one element, so
        // first() does not run on an empty set here.
        KeyedSortedSet<TData, TSearchKey> set = getElements(hashKey);
        if (set != null) {
            int size = set.size();
            // For example, three values under one key give an IllegalStateException that reports
            // the size as 3.
            if (size > 1) {
                throw Exceptions.illegalState("One element expected for key %s in index %s but %s values found.",
                        hashKey, getName(), size);
            }
            return set.first();
        } else {
            return null;
        }
    }

    @NotNull
    protected KeyedSortedSet<TData, TSearchKey> newDataList() {
        return dataSetFactory.create();
    }

    @NotNull
    public IndexHashingStrategy<? super THashKey> getIndexingStrategy() {
        return indexHashingStrategy;
    }

    // Checks only the hash key against the hashing strategy. The data predicate is not checked
    // here.
    private void assertKeyIncluded(THashKey key) {
        if (!indexHashingStrategy.isIncluded(key)) {
            throw RestoException.format("Index %s does not contain %s values", getName(), key);
        }
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    private String name;

    /**
     * Позволяет изменить имя индекса
     *
     * @param name      имя
     */
    public void setName(@NotNull String name) {
        this.name = name;
    }

    /**
     * Добавляет элемент в индекс, если в соответствии с {@code IndexingStrategy} и {@code dataPredicate}
     * элемент должен быть включен в индекс
     *
     * @param entry     добавляемый элемент
     * @param hashKey   ключ хэширования
     * @return          true если элемент добавлен или не подлежит включению в индекс
     */
    protected boolean addEntry(TData entry, THashKey hashKey) {
        // An element the strategy or predicate rejects is reported as handled (true), so callers
        // treat it the same as a successful add.
        if (!isIncluded(entry, hashKey)) {
            return true;
        }
        KeyedSortedSet<TData, TSearchKey> set = getOrCreateElements(hashKey);
        try {
            // The result is false when the set refuses the element, for example an equal element
            // already stored.
            return set.add(entry);
        } catch (RuntimeException e) {
            throw RestoException.wrap(e).format("Failed to add entry to index %s." +
                    " Entry: %s, hash key: %s.", getName(), entry, hashKey);
        }
    }

    /**
     * Удаляет элемент из индекса, если в соответствии с {@code IndexingStrategy} и {@code dataPredicate}
     * элемент должен быть включен в индекс
     *
     * @param entry     удаляемый элемент
     * @param hashKey   хэш-ключ
     * @return          true если элемент был удалён или не подлежит включению в индекс
     */
    protected boolean removeEntry(TData entry, THashKey hashKey) {
        // The same inclusion test as addEntry. Elements that were never indexable report true
        // without looking up any bucket.
        if (!isIncluded(entry, hashKey)) {
            return true;     // такого точно нет
        }
        KeyedSortedSet<TData, TSearchKey> set = getElementsInternal(hashKey);
        // The inclusion result must match the one used when the element was added. If the
        // predicate gives a different answer now, the element stays in the index.
        boolean removed = set != null  && set.remove(entry);

        // Empty buckets are removed, so getKeySet and toString count only keys that still hold
        // elements.
        if (removed && set.isEmpty()) {
            elements.remove(hashKey);
        }
        return removed;
    }

    /**
     * Возвращает признак того, должен ли быть элемент включен в индекс
     *
     * @param entry     проверяемый элемент
     * @param hashKey   хэш-ключ
     * @return          true если элемент должен быть включен
     */
    protected boolean isIncluded(TData entry, THashKey hashKey) {
        // Strategy is checked first. The data predicate runs only for included keys.
        return indexHashingStrategy.isIncluded(hashKey) && dataPredicate.apply(entry);
    }

    @Override
    public String toString() {
        return String.format("%s{'%s', keys: %d}", getClass().getSimpleName(), name, elements.size());
    }
}
