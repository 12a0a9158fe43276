/*
 * Static helpers for BigDecimal arithmetic, comparison, parsing and formatting of money and
 * amounts, plus null-safe wrappers for Decimal. Rounding goes through shared MathStrategy
 * constants: distributeProportionally turns its weights into target values and hands them to
 * distributeUniformly, which rescales with DEFAULT_DECIMAL_STRATEGY and rounds with the caller's
 * strategy. The isInteger checks and the getSimplePretty methods depend on the money and amount
 * strategies. Conversion from arbitrary Number types is table driven through NUMBER_CONVERSIONS,
 * filled in the static initializer, and per-thread DecimalFormat instances back the two XML
 * adapters.
 */
package resto.utils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableByte;
import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.mutable.MutableLong;
import org.apache.commons.lang3.mutable.MutableShort;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.io.StringPrintWriter;
import resto.utils.math.BigDecimalMathStrategy;
import resto.utils.math.Decimal;
import resto.utils.math.DynamicMathStrategy;
import resto.utils.math.MathStrategy;

public class DecimalUtils {

	public static final MathStrategy<BigDecimal> MATH_AMOUNT_STRATEGY = new BigDecimalMathStrategy(3);

    public static final MathStrategy<BigDecimal> MATH_ASSEMBLY_CHART_STRATEGY = new BigDecimalMathStrategy(4);

    public static final MathStrategy<BigDecimal> MATH_MONEY_STRATEGY = new DynamicMathStrategy<>("Money");

    // Precision = количество знаков в числе, в том числе и до и после запятой
    public static final int DEFAULT_NUMERIC_PRECISION = 19;

    public static final int EXTENDED_NUMERIC_PRECISION = 28;

    public static final int DEFAULT_NUMERIC_SCALE = 9;

    /**
     * Built with DEFAULT_NUMERIC_SCALE (9); distributeUniformly always computes its rescaling rate
     * with this strategy, whatever strategy the caller passes for rounding.
     */
    public static final MathStrategy<BigDecimal> DEFAULT_DECIMAL_STRATEGY = new BigDecimalMathStrategy(DEFAULT_NUMERIC_SCALE);

    /**
     * Unchecked cast that holds because MATH_MONEY_STRATEGY is created as a DynamicMathStrategy;
     * it gives callers the concrete type instead of the MathStrategy interface.
     */
    public static DynamicMathStrategy<BigDecimal, BigDecimalMathStrategy> getDynamicMathMoneyStrategy() {
        return (DynamicMathStrategy<BigDecimal, BigDecimalMathStrategy>) MATH_MONEY_STRATEGY;
    }

	/**
	 * The first part is amount * multiplicand / divisor, divided by the amount strategy; the
	 * second is amount minus that part, so whatever rounding the division applies, the two parts
	 * add back to amount exactly.
	 */
	public static BigDecimal[] split(@NotNull BigDecimal amount, @NotNull BigDecimal multiplicand, @NotNull BigDecimal divisor) {
		BigDecimal[] results = new BigDecimal[2];
		results[0] = MATH_AMOUNT_STRATEGY.divide(amount.multiply(multiplicand), divisor);
		results[1] = amount.subtract(results[0]);
		return results;
	}

    /**
     * Works in whole thousandths so the parts always sum back to the input: 10 split into 3 gives
     * 10000 / 3 = 3333 remainder 1, so the result is 3.334, 3.333, 3.333. A partsCount of zero
     * makes the long division throw ArithmeticException.
     */
    public static BigDecimal[] splitEvenly(@NotNull BigDecimal amount, int partsCount) {
        // longValue drops digits beyond the third decimal, e.g. 1.2345 becomes 1234 thousandths.
        long amountX = amount.movePointRight(3).longValue();//in thousandths
        long splitX = amountX / partsCount;
        long undistributedCount = amountX % partsCount;

        BigDecimal[] amounts = new BigDecimal[partsCount];
        for (int i = 0; i < partsCount; i ++) {
            long itemAmountX = splitX;
            // Each of the first (remainder) parts takes one extra thousandth, so the leftover
            // lands at the front of the array.
            if (undistributedCount > 0) {
                undistributedCount--;
                itemAmountX++;
            }
            amounts[i] = BigDecimal.valueOf(itemAmountX, 3);
        }
        return amounts;
    }

    /**
     * Compares by compareTo, not equals, so scale is ignored; two nulls are equal, one null is
     * not.
     */
    public static boolean areEqual(@Nullable BigInteger amount1, @Nullable BigInteger amount2) {
        if (amount2 == null) {
            return amount1 == null;
        }
        return amount1 != null && amount1.compareTo(amount2) == 0;
    }

	/**
	 * compareTo makes 2.0 and 2.00 equal, which BigDecimal.equals would not.
	 */
	public static boolean areEqual(@Nullable BigDecimal amount1, @Nullable BigDecimal amount2) {
		if (amount2 == null) {
			return amount1 == null;
		}
		return amount1 != null && amount1.compareTo(amount2) == 0;
	}

	/**
	 * Equal when the absolute difference rounds to zero at the given scale with HALF_DOWN: at
	 * scale 2 a difference of 0.005 rounds to 0.00 and counts as equal, while 0.006 rounds to 0.01
	 * and does not.
	 */
	public static boolean areEqual(@Nullable BigDecimal amount1, @Nullable BigDecimal amount2, int scale) {
		if (amount2 == null) {
			return amount1 == null;
		}
		if (amount1 == null) {
			return false;
		}

		BigDecimal diff = amount1.subtract(amount2).abs();
		return diff.setScale(scale, RoundingMode.HALF_DOWN).signum() == 0;
	}

	/**
	 * Hashes the stripped form so values that areEqual treats as equal, such as 1.50 and 1.5,
	 * produce the same hash.
	 */
	public static int hashCode(@Nullable BigDecimal decimal) {
		return decimal == null ? 0 : stripTrailingZeros(decimal).hashCode();
	}

	@NotNull
	public static BigDecimal stripTrailingZeros(@NotNull BigDecimal decimal) {
		// Every zero, whatever its scale, maps to the single scale-0 ZERO value so 0.00 and 0
		// strip to the same representation.
		if (decimal.signum() == 0) {
			return BigDecimal.ZERO;
		}else {
			decimal = new BigDecimal(decimal.unscaledValue(), decimal.scale()); // rebuild as a plain BigDecimal
			return decimal.stripTrailingZeros();
		}
	}

    /**
     * Keyed by exact runtime class; numberToBigDecimal does a plain map lookup, so subclasses and
     * unlisted types fall back to the Number.class entry.
     */
    public static final Map<Class<? extends Number>, Function<Number, BigDecimal>> NUMBER_CONVERSIONS = new HashMap<>();

    static {
        // Integral types go through longValue so they convert exactly; the double route passes
        // through BigDecimal.valueOf(double), which uses the double's decimal string form.
        Function<Number, BigDecimal> asDoubleFunction = number -> BigDecimal.valueOf(number.doubleValue());
        Function<Number, BigDecimal> asLongFunction = number -> BigDecimal.valueOf(number.longValue());

        NUMBER_CONVERSIONS.put(BigDecimal.class, (number) -> (BigDecimal)number);
        NUMBER_CONVERSIONS.put(Number.class, asDoubleFunction);
        NUMBER_CONVERSIONS.put(Integer.class, asLongFunction);
        NUMBER_CONVERSIONS.put(Long.class, asLongFunction);
        NUMBER_CONVERSIONS.put(Short.class, asLongFunction);
        NUMBER_CONVERSIONS.put(Byte.class, asLongFunction);

        NUMBER_CONVERSIONS.put(BigInteger.class, asLongFunction);

        NUMBER_CONVERSIONS.put(AtomicInteger.class, asLongFunction);
        NUMBER_CONVERSIONS.put(AtomicLong.class, asLongFunction);

        NUMBER_CONVERSIONS.put(MutableInt.class, asLongFunction);
        NUMBER_CONVERSIONS.put(MutableLong.class, asLongFunction);
        NUMBER_CONVERSIONS.put(MutableByte.class, asLongFunction);
        NUMBER_CONVERSIONS.put(MutableShort.class, asLongFunction);
    }

    private static final int EQUALS_PRECISION = 10;

    /**
     * About 1e-10; areEqual(double, double) needs the difference to be strictly below it.
     */
    private static final double EQUALS_MAX_DIFF = StrictMath.pow(0.1, EQUALS_PRECISION);

	public static boolean areEqual(double amount1, double amount2) {
		return Math.abs(amount1 - amount2) < EQUALS_MAX_DIFF;
	}

    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);

    /**
     * Collections2.transform yields a lazy view, so the function runs while the aggregator
     * iterates rather than up front.
     */
    public static <T> BigDecimal sum(Collection<T> elements, Function<? super T, BigDecimal> function) {
		return Aggregators.SUM_BIG_DECIMAL.aggregate(Collections2.transform(elements, function));
    }

	public static final Function<BigDecimal, Object> FUNCTION_FORMAT_SUM = DecimalUtils::formatSum;

	/**
	 * Held per thread because DecimalFormat is not safe for concurrent use; the fixed '.'
	 * separator keeps output independent of the default locale, e.g. 1234.5 formats as 1234.50
	 * with no grouping.
	 */
	public static final ThreadLocal<DecimalFormat> MONEY_FORMAT = new ThreadLocal<DecimalFormat>() {
		@Override
		protected DecimalFormat initialValue() {
			DecimalFormat decimalFormat = new DecimalFormat("##0.00");
			DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
			decimalFormatSymbols.setDecimalSeparator('.');
			decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
			return decimalFormat;
		}
	};
	public static final ThreadLocal<DecimalFormat> AMOUNT_FORMAT = new ThreadLocal<DecimalFormat>() {
		@Override
		protected DecimalFormat initialValue() {
			DecimalFormat decimalFormat = new DecimalFormat("##0.000");
			DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
			decimalFormatSymbols.setDecimalSeparator('.');
			decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
			return decimalFormat;
		}
	};
	/**
	 * The format string asks for grouping separators and two decimals, unlike MONEY_FORMAT, which
	 * has no grouping.
	 */
	public static String formatSum(BigDecimal d) {
		return StringPrintWriter.sprintf("%,.2f", d);
	}

	public static String formatPercent(@NotNull BigDecimal d) {
		return StringPrintWriter.sprintf("%.2f", d) + "%";
	}

	@Contract("null -> true")
	public static boolean isNullOrZero(@Nullable BigDecimal value) {
		// signum makes any zero count, including 0.000, which equals(BigDecimal.ZERO) would
		// reject.
		return value == null || value.signum() == 0;
	}

    public static boolean isZero(@NotNull BigDecimal value) {
        return value.signum() == 0;
    }

    public static boolean isZero(@NotNull BigInteger value) {
        return value.signum() == 0;
    }

	@Contract("null -> false")
	public static boolean isNotNullAndPositive(@Nullable BigDecimal value) {
		return value != null && value.signum() > 0;
	}

	@Contract("null -> false")
	public static boolean isNotNullAndNegative(@Nullable BigDecimal value) {
		return value != null && value.signum() < 0;
	}

	public static String formatAmount(@NotNull BigDecimal bigDecimal) {
		return StringPrintWriter.sprintf("%.3f", bigDecimal);
	}

	@NotNull
	public static BigDecimal nullSafeAbs(@Nullable BigDecimal value) {
		return guardNulls(value).abs();
	}

	@NotNull
	public static BigDecimal guardNulls(@Nullable BigDecimal decimal) {
		return decimal != null ? decimal : BigDecimal.ZERO;
	}

	@NotNull
	public static Decimal guardNulls(@Nullable Decimal decimal) {
		return decimal != null ? decimal : Decimal.ZERO;
	}

    @Nullable
    public static BigDecimal nullSafeNegate(@Nullable BigDecimal decimal) {
        return decimal != null ? decimal.negate() : null;
    }

    @Nullable
    public static Decimal nullSafeNegate(@Nullable Decimal decimal) {
        return decimal != null ? decimal.negate() : null;
    }

	public static boolean isMoneyInteger(@NotNull BigDecimal value) {
		return isInteger(value, MATH_MONEY_STRATEGY);
	}

	public static boolean isAmountInteger(@NotNull BigDecimal value) {
		return isInteger(value, MATH_AMOUNT_STRATEGY);
	}

	public static boolean isInteger(@NotNull BigDecimal value, @NotNull MathStrategy<BigDecimal> strategy) {
		// True when the strategy-rounded value compares equal to its integer part: 5.000 gives 5
		// against 5, so true; 5.5 gives false. The answer depends on how finely the strategy
		// rounds.
		return strategy.round(value).compareTo(new BigDecimal(value.intValue())) == 0;
	}

	/**
	 * Shares out sum in proportion to weights: weights 1 and 3 with sum 8 give total 4, target 12,
	 * rescaled weights 3 and 9, and shares 2 and 6.
	 */
	public static BigDecimal[] distributeProportionally(@NotNull BigDecimal sum, @NotNull BigDecimal[] weights, @NotNull MathStrategy<BigDecimal> strategy) {
		// A null or zero sum short-circuits to an array of rounded zeros, one per weight.
		if (isNullOrZero(sum)) {
			BigDecimal[] result = new BigDecimal[weights.length];
			Arrays.fill(result, strategy.round(BigDecimal.ZERO));
			return result;
		}

		BigDecimal totalWeight = BigDecimal.ZERO;
		for (BigDecimal weight : weights) {
			totalWeight = totalWeight.add(weight);
		}
		// Distributing the weights up to totalWeight + sum lets distributeUniformly's remainder
		// handling guarantee the shares add up before the final rounding of each difference.
		BigDecimal expectedSum = totalWeight.add(sum);
		BigDecimal[] distributedWeights = distributeUniformly(weights, expectedSum, strategy);

		BigDecimal[] result = new BigDecimal[distributedWeights.length];
		for (int i = 0; i < distributedWeights.length; i++) {
			// If the weights total zero, distributeUniformly hands the weights back unchanged, so
			// every share here comes out as zero.
			result[i] = strategy.round(distributedWeights[i].subtract(weights[i]));
		}
		return result;
	}

	public static BigDecimal[] distributeUniformly(BigDecimal[] sums, BigDecimal expectedSum) {
		return distributeUniformly(sums, expectedSum, MATH_MONEY_STRATEGY);
	}

	/**
	 * Scales values so they total expectedSum. Returns the same input array instance, not a copy,
	 * when it is empty or totals zero. Elements must be non-null.
	 */
	public static BigDecimal[] distributeUniformly(BigDecimal[] sums, BigDecimal expectedSum, MathStrategy<BigDecimal> mathStrategy) {
		if (sums.length == 0) {
			return sums;
		}

		BigDecimal currentSum = BigDecimal.ZERO;
		for (BigDecimal value : sums) {
			currentSum = currentSum.add(value);
		}

		if (BigDecimal.ZERO.compareTo(currentSum) == 0) {
			return sums;
		}

		// A single rate at scale 9 is applied to running prefix sums rather than to each element,
		// so rounding errors never accumulate.
		BigDecimal rate = DEFAULT_DECIMAL_STRATEGY.divide(expectedSum, currentSum);
		BigDecimal[] result = new BigDecimal[sums.length];
		BigDecimal initialPartialSum = BigDecimal.ZERO;
		BigDecimal previousFixedPartialSum = BigDecimal.ZERO;
		// Each result is the difference between consecutive scaled prefix sums: for 1, 1, 1 toward
		// 10 at two decimals the prefixes scale to about 3.33 and 6.67, giving 3.33 and 3.34.
		for (int i = 0; i < sums.length - 1; i++) {
			initialPartialSum = initialPartialSum.add(sums[i]);
			BigDecimal fixedPartialSum = mathStrategy.multiply(initialPartialSum, rate);
			result[i] = mathStrategy.round(fixedPartialSum.subtract(previousFixedPartialSum));
			previousFixedPartialSum = fixedPartialSum;
		}

		// The last element takes whatever remains of expectedSum, 10 - 6.67 = 3.33 in the example,
		// so the total matches exactly.
		result[sums.length - 1] = mathStrategy.round(expectedSum.subtract(previousFixedPartialSum));
		return result;
	}

	public static String getSimplePrettySum(@NotNull BigDecimal sum) {
		// Drops decimals for whole money values, e.g. 12.00 prints as 12 while 12.5 prints as
		// 12.50.
		String format = isMoneyInteger(sum) ? "%.0f" : "%.2f";
		return StringPrintWriter.sprintf(format, sum);
	}

	public static String getSimplePrettyAmount(@NotNull BigDecimal amount) {
		String format = isAmountInteger(amount) ? "%.0f" : "%.3f";
		return StringPrintWriter.sprintf(format, amount);
    }

    @Contract("!null -> !null")
    @Nullable
    public static BigDecimal numberToBigDecimal(@Nullable Number number) {
        if (number != null) {
            // Exact-class lookup; a Float, for instance, has no entry and converts through
            // doubleValue.
            Function<Number, BigDecimal> function = NUMBER_CONVERSIONS.get(number.getClass());
            if (function == null) {
                // default strategy
                function = NUMBER_CONVERSIONS.get(Number.class);
            }
            return function.apply(number);
        }
        return null;
    }

    private static final Pattern PATTERN_SPACE = Pattern.compile(" ");
    private static final Pattern PATTERN_COMMA_DELIMITTER = Pattern.compile(",");
    public static final Pattern PATTERN_NUMBER = Pattern.compile("\\d*");

    @NotNull
    public static BigDecimal newBigDecimal(@NotNull String value) {
        // Rethrows with the offending text in the message and the original exception kept as
        // cause, so callers still get a NumberFormatException.
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            NumberFormatException wrapper = new NumberFormatException(String.format("Cannot parse string as decimal: '%s'", value));
            wrapper.initCause(e);
            throw wrapper;
        }
    }

    /**
     * Lenient parse: removes plain spaces and turns commas into dots, so "1 234,5" gives 1234.5.
     * Empty text, a null value (the matcher throws) and unparseable text such as "1,234.5", which
     * becomes "1.234.5", all yield defaultValue.
     */
    public static BigDecimal parseDecimal(String value, BigDecimal defaultValue) {
        try {
            value = PATTERN_SPACE.matcher(value).replaceAll("");
            value = PATTERN_COMMA_DELIMITTER.matcher(value).replaceAll(".");
            return StringUtils.isEmpty(value) ? defaultValue : new BigDecimal(value);
        }catch(Exception ignored) {
            return defaultValue;
        }
    }

    @NotNull
    public static BigDecimal parseDecimal(String value) {
        // Same cleanup as the lenient overload, but null input or a bad number throws instead of
        // falling back.
        value = PATTERN_SPACE.matcher(value).replaceAll("");
        value = PATTERN_COMMA_DELIMITTER.matcher(value).replaceAll(".");
        return new BigDecimal(value);
    }

	@NotNull
	public static String nullSafeFormat(@Nullable BigDecimal decimal, int scale) {
		// Builds the pattern from scale, e.g. 2 gives "%.2f"; null becomes an empty string rather
		// than "null".
		return (decimal != null) ? StringPrintWriter.sprintf("%." + scale + "f", decimal) : "";
	}

	@Nullable
	public static BigDecimal toBigDecimal(@Nullable Decimal decimal) {
		return decimal != null ? decimal.toBigDecimal() : null;
	}

	/**
	 * Unmarshalling goes through newBigDecimal, so unlike parseDecimal it accepts no commas or
	 * spaces; marshalling always writes two decimals, so "1.5" comes back out as "1.50".
	 */
	public static class BigDecimalMoneyXmlAdapter extends XmlAdapter<String, BigDecimal> {

		@Override
		@Nullable
		public BigDecimal unmarshal(String v) throws Exception {
			return v != null ? DecimalUtils.newBigDecimal(v) : null;
		}

		@Override
		@Nullable
		public String marshal(BigDecimal v) throws Exception {
			return v != null ? MONEY_FORMAT.get().format(v) : null;
		}
	}

	public static class BigDecimalAmountXmlAdapter extends XmlAdapter<String, BigDecimal> {

		@Override
		@Nullable
		public BigDecimal unmarshal(String v) throws Exception {
			return v != null ? DecimalUtils.newBigDecimal(v) : null;
		}

		@Override
		@Nullable
		public String marshal(BigDecimal v) throws Exception {
			return v != null ? AMOUNT_FORMAT.get().format(v) : null;
		}
	}

    /**
     * Sorts null before any value and otherwise by natural BigDecimal order.
     */
    public static final Ordering<BigDecimal> NULL_FIRST_ORDERING = Ordering.natural().nullsFirst();

	public static <TItem> Optional<BigDecimal> safeSum(
			@NotNull Collection<TItem> items,
			@NotNull java.util.function.Function<TItem, BigDecimal> mapFunction
	) {
		// Null mapped values are skipped; the Optional is empty when the collection is empty or
		// every value maps to null.
		return items.stream().map(mapFunction)
				.filter(Objects::nonNull)
				.reduce(BigDecimal::add);
	}

	@Nullable
	public static <TItem> BigDecimal safeSumNullable(
			@NotNull Collection<TItem> items,
			@NotNull java.util.function.Function<TItem, BigDecimal> mapFunction
	) {
		// Returns null, not zero, when nothing non-null was summed, letting callers tell "no
		// values" from a zero total.
		return safeSum(items, mapFunction).orElse(null);
	}

	@NotNull
	public static <TItem> BigDecimal safeSumStrict(
			@NotNull Collection<TItem> items,
			@NotNull java.util.function.Function<TItem, BigDecimal> mapFunction,
			@NotNull BigDecimal defaultValue
	) {
		// Same as safeSumNullable but falls back to the caller's defaultValue.
		return safeSum(items, mapFunction).orElse(defaultValue);
	}
}
