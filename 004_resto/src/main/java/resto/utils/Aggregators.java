/*
 * Reusable reducers for sums, sets, extremes, averages, counts and ratios. Most classes implement
 * Aggregator, folding one value at a time into a result started from emptyValue(), and also
 * CollectionAggregator, reducing a whole collection in one call; the average, count and map-based
 * ratio classes implement only CollectionAggregator. Sum folds skip a null value, while the
 * map-based classes read named BigDecimal entries from each row map. The constants are shared
 * stateless instances.
 */
package resto.utils;

import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import resto.utils.math.Decimal;

public class Aggregators {

    public static final Aggregator<Integer, Integer> SUM_INTEGER = new SumIntegerAggregator();

    /**
     * The result must be non-null because it is unboxed before adding; int arithmetic wraps on
     * overflow, so Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
     */
    public static class SumIntegerAggregator implements Aggregator<Integer, Integer>, CollectionAggregator<Integer, Integer> {
        @Override
        public Integer aggregate(Integer result, Integer value) {
            return value != null ? result + value : result;
        }

        @Override
        public Integer emptyValue() {
            return 0;
        }

        @Override
        public Integer aggregate(Collection<Integer> values) {
            // Gives the same sum as folding from emptyValue(): null entries are skipped and an
            // empty collection gives 0.
            int sum = 0;
            for (Integer value : values) {
                if (value != null) {
                    sum += value;
                }
            }
            return sum;
        }
    }

    public static final Aggregator<Long, Long> SUM_LONG = new SumLongAggregator();

    /**
     * Long version of the integer sum, with the same null rules; overflow wraps at Long.MAX_VALUE.
     */
    public static class SumLongAggregator implements Aggregator<Long, Long>, CollectionAggregator<Long, Long> {
        @Override
        public Long aggregate(Long result, Long value) {
            return value != null ? result + value : result;
        }

        @Override
        public Long emptyValue() {
            return 0L;
        }

        @Override
        public Long aggregate(Collection<Long> values) {
            long sum = 0;
            for (Long value : values) {
                if (value != null) {
                    sum += value;
                }
            }
            return sum;
        }
    }

    public static final Aggregator<String, Integer> SUM_STRING = new SumStringAggregator();

    /**
     * Each non-null string goes through Integer.parseInt, so "2", null and "40" sum to 42, while
     * text such as "1.5" or " 3" throws NumberFormatException and ends the sum.
     */
    public static class SumStringAggregator implements Aggregator<String, Integer>, CollectionAggregator<String, Integer> {
        @Override
        public Integer aggregate(Integer result, String value) {
            return value != null ? result + Integer.parseInt(value) : result;
        }

        @Override
        public Integer emptyValue() {
            return 0;
        }

        @Override
        public Integer aggregate(Collection<String> values) {
            int sum = 0;
            for (String value : values) {
                if (value != null) {
                    sum += Integer.parseInt(value);
                }
            }
            return sum;
        }
    }

    public static final SumBigDecimalAggregator SUM_BIG_DECIMAL = new SumBigDecimalAggregator();

    /**
     * Null values are skipped but result must be non-null; BigDecimal.add keeps the larger scale,
     * so 1.50 plus 2 gives 3.50.
     */
    public static class SumBigDecimalAggregator implements Aggregator<BigDecimal, BigDecimal>, CollectionAggregator<BigDecimal, BigDecimal> {
        @Override
        public BigDecimal aggregate(BigDecimal result, BigDecimal value) {
            return value != null ? result.add(value) : result;
        }

        @Override
        public BigDecimal emptyValue() {
            return BigDecimal.ZERO;
        }

        @Override
        public BigDecimal aggregate(Collection<BigDecimal> values) {
            return Functions.aggregate(values, this);
        }
    }

    /**
     * Keeps null until a non-null value arrives: (null, null) gives null, (null, 5) gives 5 and
     * (3, 5) gives 8, and emptyValue() is null so folding only nulls yields null instead of zero.
     */
    public static class SumBigDecimalNullableAggregator extends SumBigDecimalAggregator {
        @Override
        @Nullable
        public BigDecimal aggregate(@Nullable BigDecimal result, @Nullable BigDecimal value) {
            if (result == null && value == null) {
                return null;
            } else if (result == null) {
                return value;
            } else if (value == null) {
                return result;
            }
            return result.add(value);
        }

        @Override
        @Nullable
        public BigDecimal emptyValue() {
            return null;
        }
    }

    public static final SumBigIntegerAggregator SUM_BIG_INTEGER = new SumBigIntegerAggregator();

    /**
     * Same rules as the BigDecimal sum; BigInteger grows as needed and does not overflow.
     */
    public static class SumBigIntegerAggregator implements Aggregator<BigInteger, BigInteger>, CollectionAggregator<BigInteger, BigInteger> {
        @Override
        public BigInteger aggregate(BigInteger result, BigInteger value) {
            return value != null ? result.add(value) : result;
        }

        @Override
        public BigInteger emptyValue() {
            return BigInteger.ZERO;
        }

        @Override
        public BigInteger aggregate(Collection<BigInteger> values) {
            return Functions.aggregate(values, this);
        }
    }

    public static final SumDecimalAggregator SUM_DECIMAL = new SumDecimalAggregator();

    /**
     * Null values are skipped in the fold; the collection form passes everything to Decimal.sumOf.
     */
    public static class SumDecimalAggregator implements Aggregator<Decimal, Decimal>, CollectionAggregator<Decimal, Decimal> {
        @Override
        public Decimal aggregate(Decimal result, Decimal value) {
            return value != null ? result.add(value) : result;
        }

        @Override
        public Decimal emptyValue() {
            return Decimal.ZERO;
        }

        @Override
        public Decimal aggregate(Collection<Decimal> values) {
            return Decimal.sumOf(values);
        }
    }

    /**
     * When result is null a new HashSet is made; the set is then changed in place and returned, so
     * the caller's set changes too. Duplicates collapse and a null value is stored like any other.
     */
    public static class SetAggregator<T> implements Aggregator<T, Set<T>> {

        @Override
        public Set<T> aggregate(Set<T> result, T value) {
            if (result == null) {
                result = emptyValue();
            }
            result.add(value);
            return result;
        }

        @Override
        public Set<T> emptyValue() {
            return new HashSet<T>();
        }
    }

    /**
     * Nulls order first and count as the smallest value, so a null start from emptyValue() is
     * neutral and max(null, 7) is 7. The collection form returns null for an empty collection or
     * one holding only nulls.
     */
    public static class MaxAggregator<T extends Comparable<? super T>> implements Aggregator<T, T>, CollectionAggregator<T, T> {
        private final Ordering<T> ordering = Ordering.<T>natural().nullsFirst();

        @Override
        public T aggregate(T result, T value) {
            return ordering.max(result, value);
        }

        @Override
        @Nullable
        public T emptyValue() {
            return null;
        }

        @Nullable
        @Override
        public T aggregate(Collection<T> values) {
            return values.isEmpty() ? null : Collections.max(values, ordering);
        }
    }

    /**
     * Mirror of the max: nulls order last and count as the largest value, so min(null, 7) is 7 and
     * null remains only if no non-null value was seen.
     */
    public static class MinAggregator<T extends Comparable<? super T>> implements Aggregator<T, T>, CollectionAggregator<T, T> {
        private final Ordering<T> ordering = Ordering.<T>natural().nullsLast();

        @Override
        public T aggregate(T result, T value) {
            return ordering.min(result, value);
        }

        @Override
        @Nullable
        public T emptyValue() {
            return null;
        }

        @Nullable
        @Override
        public T aggregate(Collection<T> values) {
            return values.isEmpty() ? null : Collections.min(values, ordering);
        }
    }

    public static <T> Aggregator<T, Set<T>> set() {
        return new SetAggregator<T>();
    }

    public static final Aggregator<Decimal, Decimal> DECIMALS_POSITIVES_SUM = new SignedSumDecimalAggregator(1);
    public static final Aggregator<Decimal, Decimal> DECIMALS_NEGATIVES_SUM = new SignedSumDecimalAggregator(-1);

    /**
     * A non-null value is added only when its signum() equals sign, or always when sign is 0; null
     * values are skipped.
     */
    private static class SignedSumDecimalAggregator extends SumDecimalAggregator {
        private final int sign;

        public SignedSumDecimalAggregator(int sign) {
            this.sign = sign;
        }

        @Override
        public Decimal aggregate(Decimal result, Decimal value) {
            return value != null && (value.signum() == sign || sign == 0)
                    ? super.aggregate(result, value) : result;
        }
    }

    /**
     * Any negative sign picks the negatives sum, any positive the positives sum and 0 the plain
     * sum, so -3 selects DECIMALS_NEGATIVES_SUM; returned instances are shared.
     */
    public static Aggregator<Decimal, Decimal> signedDecimalAggregator(int sign) {
        return (sign == 0) ? SUM_DECIMAL
                : (sign < 0) ? DECIMALS_NEGATIVES_SUM : DECIMALS_POSITIVES_SUM;
    }

    /**
     * Nulls are left out of both sum and count, so 4, null and 6 average to 5. The sum is kept in
     * a long so adding ints does not wrap at int range, and integer division truncates toward
     * zero: 1 and 2 give 1, -1 and -2 give -1. With no non-null values the result is null.
     */
    public static class AverageIntegerAggregator implements CollectionAggregator<Integer, Integer> {
        @Override
        @Nullable
        public Integer aggregate(Collection<Integer> values) {
            long sum = 0;
            int count = 0;
            for (Integer value : values) {
                if (value != null) {
                    sum += value;
                    count++;
                }
            }
            return (count > 0) ? (int) (sum / count) : null;
        }

    }
    
    /**
     * The result is never null; an empty collection gives 0.
     */
    public static class CountIfNotNullAggregator implements CollectionAggregator<BigDecimal, Integer> {
        @Override
        @Nullable
        public Integer aggregate(Collection<BigDecimal> values) {
            int count = 0;
            for (BigDecimal value : values) {
                if (value != null) {
                    count++;
                }
            }
            return count;
        }
    }
    
    /**
     * Computes a ratio of sums, not an average of ratios: rows with dividend 10, divisor 4 and
     * dividend 5, divisor 1 give 15 over 5, that is 3, where averaging 2.5 and 5 would give 3.75.
     * A row counts only when both entries are present. Entries that are not BigDecimal throw
     * ClassCastException.
     */
    public static class SumAndDivideAggregator implements CollectionAggregator<Map<String,Comparable<?>>, BigDecimal> {
        @Override
        public BigDecimal aggregate(Collection<Map<String, Comparable<?>>> values) {
            BigDecimal sumDividend = BigDecimal.ZERO;
            BigDecimal sumDivisor = BigDecimal.ZERO;
            for (Map<String,Comparable<?>> value : values) {
                BigDecimal currSumDividend = (BigDecimal) value.get("sumDividend");
                BigDecimal currSumDivisor = (BigDecimal) value.get("sumDivisor");
                if (currSumDivisor != null && currSumDividend != null) {
                    sumDividend = sumDividend.add(currSumDividend);
                    sumDivisor = sumDivisor.add(currSumDivisor);
                }
            }
            // compareTo ignores scale, so a total of 0.00 also returns zero, and the divide
            // strategy is then not called.
            if (sumDividend.compareTo(BigDecimal.ZERO)==0) {
                return BigDecimal.ZERO;
            }
            return DecimalUtils.MATH_MONEY_STRATEGY.divide(sumDividend, sumDivisor);
        }
    }
    
    /**
     * Sums part and full separately, each skipping only its own missing entries, then returns part
     * over full as a fraction rounded half up to four places, not multiplied by 100: part 1 and
     * full 3 give 0.3333. When DecimalUtils.isNullOrZero holds for the total full, zero is
     * returned without dividing.
     */
    public static class PercentAggregator implements CollectionAggregator<Map<String,Comparable<?>>, BigDecimal> {
        @Override
        public BigDecimal aggregate(Collection<Map<String, Comparable<?>>> values) {
            BigDecimal full = BigDecimal.ZERO;
            BigDecimal part = BigDecimal.ZERO;
            for (Map<String,Comparable<?>> value : values) {
                BigDecimal currFull = (BigDecimal) value.get("full");
                BigDecimal currPart = (BigDecimal) value.get("part");
                if (currFull != null) {
                    full = full.add(currFull);
                }
                if (currPart != null) {
                    part = part.add(currPart);
                }
            }
            return DecimalUtils.isNullOrZero(full) ? BigDecimal.ZERO : part.divide(full, 4, RoundingMode.HALF_UP);
        }
    }
    
    /**
     * Returns (price minus cost) divided by cost from the summed entries, rounded half up to four
     * places: price 150 and cost 120 give 30 / 120 = 0.2500. When DecimalUtils.isNullOrZero holds
     * for the total cost, zero is returned.
     */
    public static class CostRatioAggregator implements CollectionAggregator<Map<String,Comparable<?>>, BigDecimal> {
        @Override
        public BigDecimal aggregate(Collection<Map<String, Comparable<?>>> values) {
            BigDecimal price = BigDecimal.ZERO;
            BigDecimal cost = BigDecimal.ZERO;
            for (Map<String,Comparable<?>> value : values) {
                BigDecimal currFull = (BigDecimal) value.get("price");
                BigDecimal currBase = (BigDecimal) value.get("cost");
                if (currFull != null) {
                    price = price.add(currFull);
                }
                if (currBase != null) {
                    cost = cost.add(currBase);
                }
            }
            return DecimalUtils.isNullOrZero(cost) ? BigDecimal.ZERO : price.subtract(cost).divide(cost, 4, RoundingMode.HALF_UP);
        }
    }
    
    /**
     * Total minuend minus total subtrahend, skipping missing entries: rows with minuend 10,
     * subtrahend 3 and minuend 5 alone give 12, and an empty collection gives 0.
     */
    public static class MinusAggregator implements CollectionAggregator<Map<String,Comparable<?>>, BigDecimal> {
        @Override
        public BigDecimal aggregate(Collection<Map<String, Comparable<?>>> values) {
            BigDecimal full = BigDecimal.ZERO;
            BigDecimal part = BigDecimal.ZERO;
            for (Map<String,Comparable<?>> value : values) {
                BigDecimal currFull = (BigDecimal) value.get("minuend");
                BigDecimal currPart = (BigDecimal) value.get("subtrahend");
                if (currFull != null) {
                    full = full.add(currFull);
                }
                if (currPart != null) {
                    part = part.add(currPart);
                }
            }
            return full.subtract(part);
        }
    }

}
