/*
 * Holds one product's analysis values as a map from factor to per-interval amounts, keyed by
 * DateInterval. The constructor turns each IntervalCriteria key, whose upper bound is exclusive,
 * into an inclusive DateInterval. For example, the interval from day D to D+7 becomes D through
 * D+6. The report class uses the same conversion for its interval list.
 */
package resto.back.sales.analysis;

import java.math.BigDecimal;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;

import resto.db.DataClass;
import resto.db.Guid;
import resto.index.IntervalCriteria;
import resto.utils.DateInterval;

import static com.google.common.collect.Maps.newHashMap;
import static java.util.stream.Collectors.toMap;

@DataClass
public class SalesAnalysisDto {
	
	@NotNull
	private Guid productId;
	@NotNull
	private final Map<AnalysisFactorType, Map<DateInterval, BigDecimal>> values;

	/**
	 * Leaves both fields unset.
	 */
	protected SalesAnalysisDto() {
		values = null;
	}
	
	public SalesAnalysisDto(@NotNull Guid productId,
							@NotNull Map<AnalysisFactorType, Map<IntervalCriteria<LocalDate>, BigDecimal>> values) {
		this.productId = productId;
		// Builds a new outer map whose inner maps are freshly converted, so the DTO holds none of
		// the caller's map objects.
		this.values = values.entrySet()
			.stream()
			.collect(toMap(Map.Entry::getKey,
				pair -> convertIntervalMap(pair.getValue())));
	}

	@NotNull
	public Guid getProductId() {
		return productId;
	}

	@NotNull
	public Map<AnalysisFactorType, Map<DateInterval, BigDecimal>> getValues() {
		return values;
	}

	// the interval's upper bound is exclusive, so the last included day is the day before it
	@NotNull
	public static DateInterval convertInterval(@NotNull IntervalCriteria<LocalDate> interval) {
		return new DateInterval(interval.getFrom().toDate(), interval.getTo().minusDays(1).toDate());
	}

	@NotNull
	private static Map<DateInterval, BigDecimal> convertIntervalMap(@NotNull Map<IntervalCriteria<LocalDate>, BigDecimal> map) {
		Map<DateInterval, BigDecimal> result = newHashMap();
		for (Map.Entry<IntervalCriteria<LocalDate>, BigDecimal> pair: map.entrySet()) {
			result.put(convertInterval(pair.getKey()), pair.getValue());
		}
		return result;
	}
	
}
