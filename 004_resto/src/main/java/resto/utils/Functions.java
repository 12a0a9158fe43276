/*
 * Static helpers that build and combine Guava functions, predicates and comparators, and fold
 * collections through Aggregator and SymmetricAggregator. Nearly every fold, including sum, min,
 * max and aggregateResults, ends in aggregate(Iterator, Aggregator). That method seeds symmetric
 * aggregators with the first element and all others with emptyValue. The filter overloads check
 * the runtime collection type so that sets stay sets and sorted sets keep their comparator. The
 * transform and map helpers apply their function eagerly and return new HashMap, ArrayList or
 * HashMultimap instances; collectionFunction is the exception and returns a lazy view.
 */
package resto.utils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.index.ConstantFunction;
import resto.utils.collect.CollectionsUtil;
import resto.utils.collect.ComparatorUtil;

@SuppressWarnings("UtilityClass")
public class Functions {

    private Functions() {
    }

    @NotNull
    public static <X, T> Function<X, T> constant(@Nullable T c) {
        // Delegates to ConstantFunction; aggregateResults uses this to return an aggregator's
        // empty value when there are no functions to apply.
        return ConstantFunction.create(c);
    }

    @NotNull
    public static <T> Factory<T> constantFactory(@Nullable final T c) {
        // The lambda captures c, so every create call hands back that same reference.
        return () -> c;
    }

    /**
     * converts function to factory by applying function to given argument
     *
     * @param x        the argument
     * @param <X>      type of argument
     * @param <Y>      returned type
     * @param function function to be applied
     * @return factory that return result of applying function to given argument
     */
    public static @NotNull <X, Y> Factory<Y> asFactory(@Nullable final X x, @NotNull final Function<? super X, Y> function) {
        // The function is applied again on every create call, not once up front, so any side
        // effects repeat per call.
        return () -> function.apply(x);
    }

    public static @NotNull <T> Function<Object, T> asFunction(@NotNull final Factory<T> factory) {
        // The function's argument is ignored; each apply simply asks the factory for a new value.
        return o -> factory.create();
    }

    /**
     * Aggregates all the elements in the collection into a single value
     *
     * @param collection the collection
     * @param aggregator the aggregator to be used
     * @param <T>        type of elements in the collection
     * @param <S>        type of resulted value
     * @return aggregated value
     */
    public static <T, S> S aggregate(Iterable<T> collection, Aggregator<T, S> aggregator) {
        return aggregate(collection.iterator(), aggregator);
    }

    public static <T, S> S aggregate(Iterator<T> iterator, Aggregator<T, S> aggregator) {
        // Symmetric aggregators fold from the first element, and emptyValue is returned only for
        // an empty iterator. SUM over [2, 3] seeds with 2 and yields 5, while an empty input
        // yields ZERO. The unchecked cast works because a symmetric aggregator's result type is
        // its element type.
        if (aggregator instanceof SymmetricAggregator) {
            if (!iterator.hasNext()) {
                return aggregator.emptyValue();
            }
            final SymmetricAggregator<T> symmetricAggregator = (SymmetricAggregator<T>) aggregator;
            T reduced = iterator.next();
            while (iterator.hasNext()) {
                T t = iterator.next();
                reduced = symmetricAggregator.aggregate(reduced, t);
            }
            @SuppressWarnings ({"unchecked" })
            S result = (S) reduced;
            return result;
        } else {
            // Other aggregators start from emptyValue and fold every element into it. For example,
            // countingAggregator over [a, b, c] goes 0, 1, 2, 3.
            S reduced = aggregator.emptyValue();
            while (iterator.hasNext()) {
                @SuppressWarnings ({"unchecked" })
                T t = iterator.next();
                reduced = aggregator.aggregate(reduced, t);
            }
            return reduced;
        }
    }

    public static <T> Collection<T> filter(Collection<? extends T> collection, Predicate<? super T> predicate) {
        // Overload choice is static, so a Set passed in as a Collection is rerouted here to keep
        // set semantics. Anything else becomes an ArrayList in iteration order, with duplicates
        // kept.
        if (collection instanceof Set) {
            return filter((Set<T>) collection, predicate);
        }
        final ArrayList<T> result = new ArrayList<T>();
        addAllFiltering(collection, result, predicate);
        return result;
    }

    public static <T> List<T> filter(List<T> collection, Predicate<? super T> predicate) {
        final ArrayList<T> result = new ArrayList<T>();
        addAllFiltering(collection, result, predicate);
        return result;
    }

    public static <T> Set<T> filter(Set<T> collection, Predicate<? super T> predicate) {
        // A SortedSet is rerouted so the result keeps its ordering. Other sets become a HashSet,
        // whose iteration order is unspecified.
        if (collection instanceof SortedSet) {
            return filter((SortedSet<T>) collection, predicate);
        }
        return Sets.newHashSet(Iterables.filter(collection, predicate));
    }

    private static <T> SortedSet<T> filter(SortedSet<T> from, Predicate<? super T> predicate) {
        // A null comparator, meaning natural ordering, gives a TreeSet that also uses natural
        // ordering.
        final TreeSet<T> result = new TreeSet<T>(from.comparator());
        addAllFiltering(from, result, predicate);
        return result;
    }

    private static <T> void addAllFiltering(Collection<T> source, Collection<? super T> to, Predicate<? super T> predicate) {
        for (T t : source) {
            if (predicate.apply(t)) {
                to.add(t);
            }
        }
    }

    public static <X, Y, Z> Function<X, Z> composition(final Function<? super X, ? extends Y> f,
                                                       final Function<? super Y, ? extends Z> g) {
        // Applies f first, then g to f's result.
        return x -> g.apply(f.apply(x));
    }

    public static <X, Y> Function<Function<? super X, ? extends Y>, Y> argumentFunction(final X x) {
        // Turns a fixed argument into a function over functions; aggregateResults uses it to feed
        // the same x to every function.
        return function -> function.apply(x);
    }

    public static <X, Y, Z> Function<X, Z> aggregateResults(final Collection<? extends Function<? super X, ? extends Y>> functions,
                                                            final Aggregator<Y, Z> aggregator) {
        // emptyValue is evaluated once here, when the function is built, not on each call.
        if (functions.isEmpty()) {
            return constant(aggregator.emptyValue());
        }
        return x -> {
            // Iterables.transform is lazy, so each function runs only as aggregate pulls its
            // result, once per call of the returned function.
            final Iterable<Y> objects = Iterables.transform(functions, argumentFunction(x));
            return aggregate(objects, aggregator);
        };
    }

    @SafeVarargs
    public static <X> Function<X, BigDecimal> sum(final Function<X, BigDecimal>... functions) {
        // Applies every function to the same argument and adds the results with SUM; with no
        // functions, the result is a constant ZERO.
        return aggregateResults(Arrays.asList(functions), SUM);
    }

    public static BigDecimal sum(Collection<BigDecimal> collection) {
        return aggregate(collection, SUM);
    }

    public static BigDecimal sum(Iterator<BigDecimal> iterator) {
        return aggregate(iterator, SUM);
    }

    public static <T> BigDecimal sum(Collection<T> collection, Function<? super T, BigDecimal> function) {
        // The transform is a lazy view, so the function runs once per element during the fold.
        return aggregate(Iterables.transform(collection, function), SUM);
    }

    public static <T> BigDecimal sum(Iterator<T> iterator, Function<? super T, BigDecimal> function) {
        return aggregate(Iterators.transform(iterator, function), SUM);
    }

    public static <X extends Comparable<? super X>> SymmetricAggregator<X> minAggregator() {
        // defaultComparator wraps ComparatorUtil.naturalNullsFirst, unlike the collection
        // overloads of min and max below.
        return minAggregator(defaultComparator());
    }

    public static <X extends Comparable<? super X>> SymmetricAggregator<X> maxAggregator() {
        return maxAggregator(defaultComparator());
    }

    public static <X> SymmetricAggregator<X> minAggregator(final Comparator<? super X> comparator) {
        return new SymmetricAggregator<X>() {
            public X aggregate(X result, X value) {
                // On ties the earlier element wins because of the <= 0 test. Comparing "ab" and
                // "cd" by length keeps "ab".
                return comparator.compare(result, value) <= 0 ? result : value;
            }

            public X emptyValue() {
                return null;
            }
        };
    }

    public static <X> SymmetricAggregator<X> maxAggregator(final Comparator<? super X> comparator) {
        return new SymmetricAggregator<X>() {
            public X aggregate(X result, X value) {
                // On ties the earlier element wins here too, because of the >= 0 test.
                return comparator.compare(result, value) >= 0 ? result : value;
            }

            public X emptyValue() {
                return null;
            }
        };
    }

    public static <X extends Comparable<? super X>> Comparator<X> defaultComparator() {
        return (o1, o2) -> ComparatorUtil.naturalNullsFirst().compare(o1, o2);
    }

    public static <X extends Comparable<? super X>> X min(Collection<X> collection) {
        // Uses Guava's natural ordering directly rather than defaultComparator; an empty
        // collection returns null, from emptyValue.
        return aggregate(collection, minAggregator(Ordering.<X>natural()));
    }

    public static <X extends Comparable<? super X>> X max(Collection<X> collection) {
        return aggregate(collection, maxAggregator(Ordering.<X>natural()));
    }

    public static <X> X min(Collection<X> collection, Comparator<? super X> comparator) {
        final SymmetricAggregator<X> aggregator = minAggregator(comparator);
        return aggregate(collection, aggregator);
    }

    public static <X> X max(Collection<X> collection, Comparator<? super X> comparator) {
        final SymmetricAggregator<X> aggregator = maxAggregator(comparator);
        return aggregate(collection, aggregator);
    }

    public static <X, Y> Comparator<X> transformComparator(final Comparator<Y> comparator,
                                                           final Function<? super X, ? extends Y> f) {
        // f is applied to both operands on every comparison; results are not cached.
        return (o1, o2) -> comparator.compare(f.apply(o1), f.apply(o2));
    }

    public static <X, Y extends Comparable<? super Y>> Comparator<X> transformComparator(final Function<? super X, ? extends Y> f) {
        return (o1, o2) -> ComparatorUtil.naturalNullsFirst().compare(f.apply(o1), f.apply(o2));
    }

    public static <T> int countUnique(Iterable<T> collection, Function<? super T, ?> function) {
        // Counts the distinct function results; the counting rule itself is in CollectionsUtil.
        return CollectionsUtil.countUnique(Iterables.transform(collection, function));
    }

    public static <K, V> Multimap<K, V> split(Collection<V> collection, Function<? super V, K> function) {
        return transformToMultiMap(collection, function);
    }

    public static <T, K> Map<K, T> transformToMap(Collection<T> collection,
                                                  Function<? super T, ? extends K> function,
                                                  Aggregator<T, T> duplicatesAggregator) {
        final Map<K, T> map = Maps.newHashMap();
        for (T t : collection) {
            K k = function.apply(t);
            // put runs first, and a non-null old value marks a duplicate key, which is then
            // replaced by the aggregate. Keying ["apple", "avocado"] by first letter gives "apple"
            // with firstElementAggregator and "avocado" with lastElementAggregator. An earlier
            // null value counts as no duplicate.
            T oldValue = map.put(k, t);
            if (oldValue != null) {
                T aggregatedValue = duplicatesAggregator.aggregate(oldValue, t);
                map.put(k, aggregatedValue);
            }
        }
        return map;
    }

    public static <K, V> Multimap<K, V> transformToMultiMap(Collection<V> collection, Function<? super V, ? extends K> function) {
        // HashMultimap stores each key-value pair once, so equal elements mapping to the same key
        // collapse.
        final Multimap<K, V> result = HashMultimap.create();
        for (V collectionValue : collection) {
            result.put(function.apply(collectionValue), collectionValue);
        }
        return result;
    }

    public static <K, V, K1> Map<K1, V> transformKeys(Map<K, V> map, Function<? super K, ? extends K1> function) {
        final HashMap<K1, V> result = new HashMap<K1, V>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // If the function maps two keys to one, the entry visited later in entrySet order
            // overwrites the earlier one.
            result.put(function.apply(entry.getKey()), entry.getValue());
        }
        return result;
    }

    public static <K, V, V1> Map<K, V1> transformValues(Map<K, V> map, Function<? super V, ? extends V1> function) {
        final HashMap<K, V1> result = new HashMap<K, V1>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            result.put(entry.getKey(), function.apply(entry.getValue()));
        }
        return result;
    }

    public static <K, V> Collection<V> transform(Collection<K> collection, Function<? super K, V> function) {
        // Presized to the source size; results keep the source's iteration order.
        final ArrayList<V> result = new ArrayList<V>(collection.size());
        for (K k : collection) {
            result.add(function.apply(k));
        }
        return result;
    }

    @SafeVarargs
    public static <K, V, S> Map<K, S> aggregateValues(Aggregator<V, S> aggregator,
                                                                         Map<? extends K, ? extends V>... maps) {
        if (aggregator instanceof SymmetricAggregator) {
            // The symmetric path never calls emptyValue. Summing {a:1} and {a:2, b:3} with SUM
            // gives {a:3, b:3}.
            return aggregateValuesSymmetric((SymmetricAggregator) aggregator, maps);
        }
        Map<K, S> result = new HashMap<K, S>();
        for (Map<? extends K, ? extends V> map : maps) {
            for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
                K k = entry.getKey();
                V v = entry.getValue();
                // containsKey, rather than a null check on get, means a stored null result is
                // still folded as the previous value. Counting over {a:x} and {a:y} takes a
                // through 0, 1, 2.
                S prevSum = result.containsKey(k) ? result.get(k) : aggregator.emptyValue();
                S newSum = aggregator.aggregate(prevSum, v);
                result.put(k, newSum);
            }
        }
        return result;
    }

    @SafeVarargs
    public static <K, V> Map<K, V> aggregateValuesSymmetric(SymmetricAggregator<V> aggregator,
                                                            Map<? extends K, ? extends V>... maps) {
        Map<K, V> result = new HashMap<K, V>();
        for (Map<? extends K, ? extends V> map : maps) {
            for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
                K k = entry.getKey();
                V v = entry.getValue();
                if (result.containsKey(k)) {
                    V prevSum = result.get(k);
                    V newSum = aggregator.aggregate(prevSum, v);
                    result.put(k, newSum);
                } else {
                    // The first value seen for a key is stored as is; later maps fold into it in
                    // argument order.
                    result.put(k, v);
                }
            }
        }
        return result;
    }

    public static <X> Aggregator<X, Integer> countingAggregator() {
        return new Aggregator<X, Integer>() {
            public Integer aggregate(Integer result, X value) {
                // The value is ignored, so every element counts, nulls included.
                return result + 1;
            }

            public Integer emptyValue() {
                return 0;
            }
        };
    }

    public static <X> SymmetricAggregator<X> firstElementAggregator() {
        return new SymmetricAggregator<X>() {
            public X aggregate(X x1, X x2) {
                // Keeps the first non-null value, so [null, b, c] folds to b.
                return x1 == null ? x2 : x1;
            }

            public X emptyValue() {
                return null;
            }
        };
    }

    public static <X> SymmetricAggregator<X> lastElementAggregator() {
        return new SymmetricAggregator<X>() {
            public X aggregate(X x1, X x2) {
                // Always keeps the latest value, even when that value is null.
                return x2;
            }

            public X emptyValue() {
                return null;
            }
        };
    }

    public static <I, O> Function<Collection<I>, Collection<O>> collectionFunction(final Function<I, O> function) {
        // Collections2.transform returns a lazy view that reapplies the function whenever elements
        // are read.
        return collection -> Collections2.transform(collection, function);
    }

    public static final SymmetricAggregator<BigDecimal> SUM = new SymmetricAggregator<BigDecimal>() {
        public BigDecimal aggregate(BigDecimal result, BigDecimal value) {
            // Both operands go through DecimalUtils.guardNulls before adding; ZERO is the
            // identity.
            return DecimalUtils.guardNulls(result).add(DecimalUtils.guardNulls(value));
        }

        public BigDecimal emptyValue() {
            return BigDecimal.ZERO;
        }
    };

    public static final SymmetricAggregator<BigDecimal> PRODUCT = new SymmetricAggregator<BigDecimal>() {
        public BigDecimal aggregate(BigDecimal result, BigDecimal value) {
            // ONE is the identity, but since PRODUCT is symmetric, aggregate uses it only for
            // empty input.
            return DecimalUtils.guardNulls(result).multiply(DecimalUtils.guardNulls(value));
        }

        public BigDecimal emptyValue() {
            return BigDecimal.ONE;
        }
    };

    public static final SymmetricAggregator<Boolean> AND = new SymmetricAggregator<Boolean>() {
        public Boolean aggregate(Boolean result, Boolean value) {
            // Combines through Util.nullSafeAnd; TRUE is the identity for an empty input.
            return Util.nullSafeAnd(result, value);
        }

        public Boolean emptyValue() {
            return Boolean.TRUE;
        }
    };

    public static final SymmetricAggregator<Boolean> OR = new SymmetricAggregator<Boolean>() {
        public Boolean aggregate(Boolean result, Boolean value) {
            // Combines through Util.nullSafeOr; FALSE is the identity.
            return Util.nullSafeOr(result, value);
        }

        public Boolean emptyValue() {
            return Boolean.FALSE;
        }
    };

    public static final SymmetricAggregator<Boolean> XOR = new SymmetricAggregator<Boolean>() {
        public Boolean aggregate(Boolean result, Boolean value) {
            // Combines through Util.nullSafeXOr; FALSE is the identity.
            return Util.nullSafeXOr(result, value);
        }

        public Boolean emptyValue() {
            return Boolean.FALSE;
        }
    };

    public static Aggregator<String, StringBuilder> stringsAppender(final String delimiter) {
        return new Aggregator<String, StringBuilder>() {

            public StringBuilder aggregate(StringBuilder result, String value) {
                // The delimiter goes only between entries, so ["a", "b"] with ", " gives "a, b".
                // Because the test checks builder length, an empty first string means no delimiter
                // before the next: ["", "b"] gives "b".
                if (result.length() > 0) {
                    result.append(delimiter);
                }
                return result.append(value);
            }

            public StringBuilder emptyValue() {
                // A fresh builder is made per call, and aggregate calls this once per fold, so
                // separate folds do not share text.
                return new StringBuilder();
            }
        };
    }

    @Nullable
    public static <T> T chooseFirst(@NotNull Iterable<? extends T> elements, @NotNull Predicate<? super T> predicate) {
        // Returns the first match in iteration order, or null when none matches; a matching null
        // element is indistinguishable from no match.
        for (T element : elements) {
            if (predicate.apply(element)) {
                return element;
            }
        }
        return null;
    }
}
