/*
 * Bundles the product DTOs with the list of XYZ split intervals, which is null when the range was
 * not split. Each split interval goes through the same conversion as the DTO value keys, so the
 * listed intervals line up with those keys.
 */
package resto.back.sales.analysis;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.db.DataClass;
import resto.index.IntervalCriteria;
import resto.utils.DateInterval;

@DataClass
public class SalesAnalysisReport {

	@NotNull
	private final Collection<SalesAnalysisDto> records;
	@Nullable
	private final Collection<DateInterval> xyzIntervals;

	protected SalesAnalysisReport() {
		records = null;
		xyzIntervals = null;
	}

	public SalesAnalysisReport(@NotNull Collection<SalesAnalysisDto> records,
		@Nullable Collection<IntervalCriteria<LocalDate>> xyzIntervals) {
		this.records = records;
		// A null interval list stays null rather than becoming empty, which tells callers that the
		// range was not split.
		this.xyzIntervals = xyzIntervals == null
			? null
			: xyzIntervals.stream().map(SalesAnalysisDto::convertInterval).collect(Collectors.toList());
	}

	@NotNull
	public Collection<SalesAnalysisDto> getRecords() {
		return records;
	}

	@Nullable
	public Collection<DateInterval> getXyzIntervals() {
		return xyzIntervals;
	}

}
