package resto.db.hibernate;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.javatuples.Tuple;
import org.javatuples.Unit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.utils.collect.CollectionsUtil;
import resto.utils.collect.UnionIterator;
import resto.utils.log4j.RestoLogger;

public class PropertyUtil {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private PropertyUtil() {
    }

    /**
     * For all elements of "filters" check if it's larger then allowed by DB.
     * If it is, check it later in memory, otherwise (or if it's last filter to split),
     * split it into parts and for each part call body() and collect result via collector.
     * <p>
     * Base implementation of calling body multiple times with splitted filters collections.
     *
     * @param filters   to filter data (if filter is null it's considered to be absent)
     * @param getters   to retrieve data for filter, at the same index
     *                  in filters. Pass null as getter if the filter cannot be checked in memory.
     * @param body      to create collection of whatever elements, need to have List of filters as parameter.
     *                  Filters List will be the same as argument filters, except one or zero
     *                  of its elements will be collection of filter values to split.
     * @param collector to process result element.
     * @param <TReturn> type of body() result
     * @return the collector.
     */
    public static <TReturn> SplitCollector<TReturn> splitN(
            @NotNull final Tuple filters,
            @NotNull final Tuple getters,
            @NotNull final Function<List<PropertyValues<?>>, TReturn> body,
            @NotNull final SplitCollector<TReturn> collector) {
        if (filters.getSize() != getters.getSize()) {
            throw RestoException.format("Values and getters have different size: %d != %d", filters.getSize(), getters.getSize());
        }
        final int size = filters.getSize();
        final int maxQueryParamsCount = RestoServiceLocator.get(RestoCoreProperties.class).getSqlServerMaxQueryParamsCount();
        final int maxQuerySplitCount = RestoServiceLocator.get(RestoCoreProperties.class).getSqlServerMaxQuerySplitCount();
        // The 3 + 8 + 2 + 17 = 30 parameters are held back for the rest of the query; with a limit
        // of 2100 this leaves 2070 for filter values.
        int availableParams =
                // leave room for parameters added by the rest of the query
                maxQueryParamsCount - 3 - 8 - 2 - 17;
        final List<PropertyValues<?>> filtersDb = Arrays.asList(new PropertyValues<?>[size]);
        List<? extends List<?>> filterSplitted = null;
        int filterSplittedIndex = -1;
        final Collection<Predicate<?>> filtersMemory = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            Collection<?> filter = (Collection<?>) filters.getValue(index);
            Function<?, ?> getter = (Function<?, ?>) getters.getValue(index);
            if (filter == null) {
                filtersDb.set(index, PropertyValues.ofNull());
                continue;
            }
            // Filters that fit in the remaining budget go straight into the query and use up that
            // part of the budget, so earlier filters get priority.
            if (filter.size() <= availableParams) {
                filtersDb.set(index, PropertyValues.ofPart(filter));
                availableParams -= filter.size();
                continue;
            }
            // A filter is split when it fits into maxQuerySplitCount queries, or when it has no
            // getter and nothing else has been split yet; only one filter is ever split.
            if (filter.size() <= maxQuerySplitCount * availableParams
                    || getter == null && filterSplitted == null) {
                filterSplitted = Lists.partition(CollectionsUtil.toList(filter), availableParams);
                filterSplittedIndex = index;
                // The split filter takes the whole remaining budget, so every later non-null
                // filter is either checked in memory or causes an exception.
                availableParams = 0;
                final int filterSplittedSize = ((Collection<?>) filters.getValue(filterSplittedIndex)).size();
                final int filterChunkSize = filterSplitted.get(0).size();
                if (LOG.isDebugEnabled()) {
                    LOG.debug.format(
                            "Splitting filter values for filter #%d: %d values in %d chunks %d each, %s",
                            filterSplittedIndex, filterSplittedSize, 1 + filterSplittedSize / filterChunkSize, filterChunkSize,
                            formatParams(filters, getters)
                    );
                }
            } else {
                // This filter is left out of the database query (ofNull) and is checked in memory
                // after the rows are loaded.
                filtersDb.set(index, PropertyValues.ofNull());
                if (getter == null) {
                    // This is reached with no split filter only when availableParams is 0 or
                    // lower, so the split test could not succeed.
                    if (filterSplitted == null) {
                        throw RestoException.format(
                                "Cannot split filter values, illegal state: filter #%d have %d values to split in %d chunks %d each, but something went wrong, %s",
                                index, filter.size(), 1 + filter.size() / availableParams, availableParams,
                                formatParams(filters, getters)
                        );
                    }
                    final int filterSplittedSize = ((Collection<?>) filters.getValue(filterSplittedIndex)).size();
                    final int filterChunkSize = filterSplitted.get(0).size();
                    throw RestoException.format(
                            "Cannot split filter values, another filter requires split too: filter #%d have %d values to split in %d chunks %d each, filter #%d have %d values to split, %s",
                            filterSplittedIndex, filterSplittedSize, 1 + filterSplittedSize / filterChunkSize, filterChunkSize,
                            index, filter.size(),
                            formatParams(filters, getters)
                    );
                }
                // A set copy gives a constant-time lookup for each loaded row instead of a scan of
                // the original collection.
                final Set<?> filterAsSet = CollectionsUtil.toSet(filter);
                filtersMemory.add(o -> filterAsSet.contains(((Function<Object, ?>) getter).apply(o)));
            }
        }
        // Every chunk gets the same in-memory predicate, and it is checked per row after loading,
        // which is why the in-memory filters do not use up query parameters.
        final Predicate filterInMemory = andOrAlwaysTrue(filtersMemory);
        if (filterSplitted == null) {
            final TReturn filterValues = body.apply(filtersDb);
            collector.accept(filterInMemory, filterValues);
        } else {
            // The body runs once per chunk against the same filtersDb list; only the split slot
            // changes, so the body must not keep the list between calls.
            for (final Collection<?> filterPart : filterSplitted) {
                filtersDb.set(filterSplittedIndex, PropertyValues.ofPart(filterPart));
                final TReturn filterValues = body.apply(filtersDb);
                collector.accept(filterInMemory, filterValues);
            }
        }
        return collector;
    }

    @NotNull
    private static Predicate andOrAlwaysTrue(@NotNull final Collection<Predicate<?>> predicates) {
        // Predicates are ANDed and evaluation stops at the first failure; with no predicates every
        // row is accepted.
        return !predicates.isEmpty()
                ? o -> {
                    for (final Predicate predicate : predicates) {
                        if (!predicate.test(o)) {
                            return false;
                        }
                    }
                    return true;
                }
                : o -> true;
    }

    @NotNull
    private static String formatParams(@NotNull final Tuple filters, @NotNull final Tuple getters) {
        return String.format(
                "filters: %s, getters: %s",
                filters.toList().stream().map(CollectionsUtil::toStringSizeOnly).collect(Collectors.toList()),
                getters.toList().stream().map(String::valueOf).collect(Collectors.toList())
        );
    }

    /**
     * For filter elements if it's larger then allowed by DB, split it into parts and for each part
     * call body() and accumulate result into one Collection.
     *
     * @param filter    to filter data
     * @param body      to create collection of whatever elements,
     *                  need to accept filter as parameter.
     * @param <TValue>  type of elements to filter with
     * @param <TResult> type of elements to filter from
     * @return accumulation of body() results.
     */
    @NotNull
    public static <TValue, TResult> List<TResult> split1(
            @Nullable final Collection<TValue> filter,
            @NotNull final Split1Body<TValue, TResult> body) {
        // A null getter means this filter can never be moved to memory, so a large filter is
        // always split.
        return (List<TResult>) splitN(
                Unit.with(filter),
                Unit.with(null),
                filters -> body.apply((PropertyValues<TValue>) filters.get(0)),
                new ToList<>()
        ).getTotal();
    }

    /**
     * For filter elements if it's larger then allowed by DB
     * check returned values if it's among filtered.
     * If values are too many, filter in memory after getting data,
     * otherwise (or if it's last filter to split),
     * split it into parts and for each part call body().
     *
     * @param filter    to filter data
     * @param getter    to retrieve data for filter
     * @param body      to create collection of whatever elements,
     *                  need to accept filter as parameter.
     * @param <TValue>  type of elements to filter with
     * @param <TResult> type of elements to filter from (must have getter)
     * @return accumulation of body() results.
     */
    @NotNull
    public static <TValue, TResult> List<TResult> split1(
            @Nullable final Collection<TValue> filter,
            @NotNull final Function<TResult, TValue> getter,
            @NotNull final Split1Body<TValue, TResult> body) {
        // A filter too large for maxQuerySplitCount chunks is checked in memory using the getter
        // instead of running many queries.
        return (List<TResult>) splitN(
                Unit.with(filter),
                Unit.with(getter),
                filters -> body.apply((PropertyValues<TValue>) filters.get(0)),
                new ToList<>()
        ).getTotal();
    }

    /**
     * For filter elements if it's larger then allowed by DB, split it into parts and for each part
     * call body() and lazily accumulate result into one Iterator.
     * Accumulated Iterator is not filtered, so it may be wise to filter it then.
     *
     * @param filter    to filter data
     * @param body      to create collection of whatever elements,
     *                  need to accept filter as parameter.
     * @param <TValue>  type of elements to filter with
     * @param <TResult> type of elements to filter from
     * @return accumulation of body() results.
     */
    @NotNull
    public static <TValue, TResult> UnionIterator<TResult> lazySplit1(
            @Nullable final Collection<TValue> filter,
            @NotNull final LazySplit1Body<TValue, TResult> body) {
        // Each chunk's iterator is appended and only read when the result is consumed, so the body
        // queries may run before their rows are read.
        return (UnionIterator<TResult>) splitN(
                Unit.with(filter),
                Unit.with(null),
                filters -> body.apply((PropertyValues<TValue>) filters.get(0)),
                new ToUnionIterator<TResult>()
        ).getTotal();
    }

    @NotNull
    public static <TValue1, TValue2, TResult> List<TResult> split2(
            @Nullable final Collection<TValue1> filter1,
            @Nullable final Collection<TValue2> filter2,
            @NotNull final Function<TResult, TValue2> getter2,
            @NotNull final Split2Body<TValue1, TValue2, TResult> body) {
        // The first filter has no getter and can only be sent to the database or split; only the
        // second filter can fall back to an in-memory check.
        return (List<TResult>) splitN(
                Pair.with(filter1, filter2),
                Pair.with(null, getter2),
                filters -> body.apply((PropertyValues<TValue1>) filters.get(0), (PropertyValues<TValue2>) filters.get(1)),
                new ToList<>()
        ).getTotal();
    }

    @NotNull
    public static <TValue1, TValue2, TResult> UnionIterator<TResult> lazySplit2(
            @Nullable final Collection<TValue1> filter1,
            @Nullable final Collection<TValue2> filter2,
            @NotNull final Function<TResult, TValue2> getter2,
            @NotNull final LazySplit2Body<TValue1, TValue2, TResult> body) {
        // This has the same filter rules as split2, but the chunk results are joined lazily
        // instead of being collected into a list.
        return (UnionIterator<TResult>) splitN(
                Pair.with(filter1, filter2),
                Pair.with(null, getter2),
                filters -> body.apply((PropertyValues<TValue1>) filters.get(0), (PropertyValues<TValue2>) filters.get(1)),
                new ToUnionIterator<TResult>()
        ).getTotal();
    }

    /**
     * This is called once per query with the shared in-memory predicate and that query's raw
     * result, and getTotal returns the combined result.
     */
    public interface SplitCollector<T> extends BiConsumer<Predicate<?>, T> {
        T getTotal();
    }

    public static class ToList<T> implements SplitCollector<Collection<T>> {
        private final List<T> total = new ArrayList<>();

        public void accept(final Predicate<?> predicate, final Collection<T> col) {
            //noinspection unchecked
            total.addAll(col.stream().filter((Predicate<? super T>) predicate).collect(Collectors.toList()));
        }

        public List<T> getTotal() {
            // Callers get a read-only view, but the view still reflects later accept calls on this
            // collector.
            return Collections.unmodifiableList(total);
        }
    }

    /**
     * This is a raw SplitCollector, so splitN's generic dispatch reaches the Object overload
     * below, which casts and delegates.
     */
    public static class ToUnionIterator<T> implements SplitCollector {
        private final UnionIterator<T> total = new UnionIterator<>();

        public void accept(final Predicate<?> predicate, final Iterator<T> iter) {
            //noinspection unchecked
            total.append(Iterators.filter(iter, i -> ((Predicate<Object>) predicate).test(i)));
        }

        @Override
        public UnionIterator<T> getTotal() {
            return total;
        }

        @Override
        public void accept(final Object predicate, final Object iter) {
            accept((Predicate<?>) predicate, (Iterator<T>) iter);
        }
    }

    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface Split1Body<TValue, TResult>
            extends Function<PropertyValues, Collection<TResult>> {
    }

    @FunctionalInterface
    public interface LazySplit1Body<TValue, TResult>
            extends Function<PropertyValues<TValue>, Iterator<TResult>> {
    }

    @FunctionalInterface
    public interface Split2Body<TValue1, TValue2, TResult>
            extends BiFunction<PropertyValues<TValue1>, PropertyValues<TValue2>, Collection<TResult>> {
        @Override
        Collection<TResult> apply(@NotNull PropertyValues<TValue1> values1, @NotNull PropertyValues<TValue2> values2);
    }

    @FunctionalInterface
    public interface LazySplit2Body<TValue1, TValue2, TResult>
            extends BiFunction<PropertyValues<TValue1>, PropertyValues<TValue2>, Iterator<TResult>> {
        @Override
        Iterator<TResult> apply(@NotNull PropertyValues<TValue1> values1, @NotNull PropertyValues<TValue2> values2);
    }
}
