/*
 * Builds a sales analysis report for a date range, taking per-product data either from foodcost
 * analysis records or from an OLAP sales report grouped by dish, optionally narrowed to chosen
 * store, dish group and category ids. Each source row is added, per analysis factor and date, into
 * one raw record per product, and each raw record then yields a SalesAnalysisDto. The xyzIntervals
 * field is shared state set by defineXyzIntervals at the start of build. The OLAP request range,
 * the date grouping and the kind of raw record created all read that field, so defineXyzIntervals
 * must run before any of them.
 */
package resto.back.sales.analysis;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.back.documents.DocumentType;
import resto.back.reports.OrderDeletionStatus;
import resto.back.reports.foodcost.FoodcostAbcAnalysisRecord;
import resto.back.reports.foodcost.FoodcostAnalysisService;
import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.back.sales.DishDeletionStatus;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.ServiceFee;
import resto.index.IntervalCriteria;
import resto.localization.generated.RestoServerErrors;
import resto.utils.log4j.RestoLogger;

import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;
import static java.lang.String.format;
import static java.util.Arrays.asList;
import static java.util.Objects.requireNonNull;
import static resto.DisplayableException.error;
import static resto.back.sales.analysis.AnalysisFactorType.AMOUNT;
import static resto.back.sales.analysis.AnalysisFactorType.AVERAGE_PRICE;
import static resto.back.sales.analysis.AnalysisFactorType.CHEQUE_AMOUNT;
import static resto.back.sales.analysis.AnalysisFactorType.COST;
import static resto.back.sales.analysis.AnalysisFactorType.MAIN_DISHES_PROFIT;
import static resto.back.sales.analysis.AnalysisFactorType.REENTRANCE;
import static resto.back.sales.analysis.AnalysisFactorType.SALES_COST;
import static resto.back.sales.analysis.AnalysisFactorType.SUM;

class SalesAnalysisBuilder {

	private static final RestoLogger LOG = RestoLogger.getLogger();

	/**
	 * Factors filled from the OLAP report; each one matches one requested aggregate column that
	 * buildRawRecords reads by the same key.
	 */
	private static final ImmutableSet<AnalysisFactorType> FACTORS =
		ImmutableSet.of(AVERAGE_PRICE, SUM, AMOUNT, CHEQUE_AMOUNT, COST);

	/**
	 * Factors filled from foodcost records in buildRawRecordsByFoodcostData.
	 */
	private static final ImmutableSet<AnalysisFactorType> FOODCOST_FACTORS =
	    ImmutableSet.of(SALES_COST, AMOUNT, MAIN_DISHES_PROFIT, REENTRANCE, SUM);

	@NotNull
	private IntervalCriteria<LocalDate> mainInterval;
	@Nullable
	private XyzAnalysisInterval xyzAnalysisInterval;
	@Nullable
	private Set<Guid> storeFilter;
	@Nullable
	private Set<Guid> groupFilter;
	@Nullable
	private Set<Guid> categoryFilter;

	/**
	 * Recomputed on every build call; it is null unless the XYZ interval is WEEK or MONTH, and
	 * when it is set it holds at least two intervals.
	 */
	@Nullable
	private List<IntervalCriteria<LocalDate>> xyzIntervals;

	public SalesAnalysisBuilder(@NotNull Date dateFrom, @NotNull Date dateTo,
	                          @Nullable XyzAnalysisInterval xyzAnalysisInterval,
	                          @Nullable Set<Guid> storeFilter,
	                          @Nullable Set<Guid> groupFilter,
	                          @Nullable Set<Guid> categoryFilter) {
		// Equal dates are allowed: dateFrom and dateTo on the same day D give the interval from D
		// to D+1, which is a single day.
		if (dateTo.before(dateFrom)) {
			throw RestoException.format("dateTo must be greater than dateFrom");
		}
		// upper bound is the start of the day after dateTo, so the whole last day is covered
		this.mainInterval = new IntervalCriteria<>(
			new LocalDate(dateFrom).toDateTimeAtStartOfDay().toLocalDate(), false,
			new LocalDate(dateTo).plusDays(1).toDateTimeAtStartOfDay().toLocalDate(), true);
		this.xyzAnalysisInterval = xyzAnalysisInterval;
		this.storeFilter = storeFilter;
		this.groupFilter = groupFilter;
		this.categoryFilter = categoryFilter;
	}

	/**
	 * The foodcost branch passes the main interval's bounds straight through, while the OLAP
	 * branch uses getRequestInterval, which may widen them to cover the split intervals.
	 */
	public SalesAnalysisReport build(boolean isFoodcostReport) {
		defineXyzIntervals();
		Collection<RawAnalysisRecordAbc> rawRecords;
		if (isFoodcostReport) {
			final List<FoodcostAbcAnalysisRecord> data = FoodcostAnalysisService.getDataForSalesReport(
					mainInterval.getFrom().toDate(), mainInterval.getTo().toDate(),
					getDepartments(), getStores(), groupFilter, categoryFilter);
			rawRecords = buildRawRecordsByFoodcostData(data);
		}
		else {
			rawRecords = buildRawRecords(getOlapData());
		}
		debug("SalesAnalysisReport.buildRecords");
		final List<SalesAnalysisDto> resultRecords = rawRecords.stream()
			.map(RawAnalysisRecordAbc::buildRecord)
			.collect(Collectors.toList());
		debug("SalesAnalysisReport.return");
		return new SalesAnalysisReport(resultRecords, xyzIntervals);
	}

	private void defineXyzIntervals() {
		debug(format("SalesAnalysisReport.defineXyzIntervals (XyzAnalysisInterval = %s)", xyzAnalysisInterval));
		// Reset first so a value left by an earlier build call cannot leak into this one.
		xyzIntervals = null;
		if (xyzAnalysisInterval == XyzAnalysisInterval.WEEK
			|| xyzAnalysisInterval == XyzAnalysisInterval.MONTH) {
			xyzIntervals = XyzIntervalsSplitter.split(mainInterval, requireNonNull(xyzAnalysisInterval));
			// A range that yields fewer than two week or month intervals is rejected with a
			// displayable error.
			if (xyzIntervals.size() < 2) {
				throw error(RestoServerErrors.XyzAnalysisIntervalTooLarge);
			}
			String intervalsStr = Joiner.on(", ").join(xyzIntervals.stream()
				.map(IntervalCriteria::toString).collect(Collectors.toList()));
			debug(format("XYZ-intervals: %s", intervalsStr));
		}
	}

	@NotNull
	private FilterDateRangeCriteria getRequestInterval() {
		// Takes the earlier of the first split interval's start and the main start, and the later
		// of the last split interval's end and the main end, so rows for every split interval are
		// fetched even where one reaches past the main range.
		final LocalDate requestDateFrom = xyzIntervals == null
			? mainInterval.getFrom()
			: Ordering.<LocalDate>natural().min(requireNonNull(xyzIntervals.get(0).getFrom()), mainInterval.getFrom());
		final LocalDate requestDateTo = xyzIntervals == null
			? mainInterval.getTo()
			: Ordering.<LocalDate>natural().max(requireNonNull(xyzIntervals.get(xyzIntervals.size() - 1).getTo()), mainInterval.getTo());

		return new FilterDateRangeCriteria(
			requestDateFrom.toDate(), true,
			requestDateTo.toDate(), false);
	}

	@NotNull
	private Report getOlapData() {
		debug("SalesAnalysisReport.getOlapData");
		final List<String> groupByRowFields = newArrayList();
		// Grouping by open date happens whenever any XYZ interval is given, including values that
		// are not split into intervals, so raw records get per-day values; without it each dish
		// comes back as a single row.
		if (xyzAnalysisInterval != null) {
			groupByRowFields.add("OpenDate.Typed");
		}
		groupByRowFields.add("DishId");
		final Map<String, FilterCriteria<?>> filters = newHashMap();
		filters.put("SessionID.OperDay", getRequestInterval());
		filters.put("DeletedWithWriteoff",
			new FilterIncludeValuesCriteria<>(DishDeletionStatus.NOT_DELETED));
		filters.put("OrderDeleted",
			new FilterIncludeValuesCriteria<>(OrderDeletionStatus.NOT_DELETED));
		filters.put("NonCashPaymentType.DocumentType", new FilterIncludeValuesCriteria<>(
			null, DocumentType.SALES_DOCUMENT, DocumentType.OUTGOING_INVOICE));
		// A null filter set means no restriction on that field; store and category ids are sent as
		// formatted strings, while group ids stay as Guid objects.
		if (storeFilter != null) {
			final List<String> filterValues = storeFilter.stream()
				.map(Guid::format).collect(Collectors.toList());
			filters.put("Store.Id", new FilterIncludeValuesCriteria<>(filterValues));
		}
		if (groupFilter != null) {
			final List<Guid> filterValues = new ArrayList<>();
			// an empty id stands for dishes without a group
			for (Guid id: groupFilter) {
				filterValues.add(Objects.equals(id, Guid.EMPTY) ? null : id);
			}
			filters.put("DishGroup.Id", new FilterIncludeValuesCriteria<>(filterValues));
		}
		if (categoryFilter != null) {
			final List<String> filterValues = categoryFilter.stream()
				.map(Guid::format).collect(Collectors.toList());
			filters.put("DishCategory.Id", new FilterIncludeValuesCriteria<>(filterValues));
		}

		// The query runs inside a Hibernate session; no column fields are given, so each row holds
		// only the grouping keys and these five aggregates.
		return HibernateSession.exec(() -> OlapReportService.buildReport(OlapReports.SALES,
			false,
			groupByRowFields,
			newArrayList(),
			asList("DishDiscountSumInt.averagePrice",
				"DishDiscountSumInt.withoutVAT",
				"DishAmountInt",
				"UniqOrderId",
				"ProductCostBase.ProductCost"),
			filters));
	}

	@NotNull
	private Collection<RawAnalysisRecordAbc> buildRawRecords(Report olapData) {
		debug("SalesAnalysisReport.buildRawRecords");
		Map<Guid, RawAnalysisRecordAbc> result = newHashMap();		
		// Loaded once per call; the check below then scans every fee's discount-type entries for
		// each row.
		List<ServiceFee> serviceFees = RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(ServiceFee.class);
		for (Map<String, Object> recordInfo : olapData.getData()) {
			Guid productId = Guid.fromString(recordInfo.get("DishId").toString());

			// skip products used by service fees as discounts
			if (serviceFees.stream()
					.map(ServiceFee::getServiceByDiscountType)
					.flatMap(e -> e.entrySet().stream())
					.anyMatch(discountType -> discountType.getKey().isDiscount() && discountType.getValue().getId().equals(productId))) {
				continue;
			}
			// The first row for a product creates its record with the OLAP factor set, and later
			// rows for that product reuse it.
			RawAnalysisRecordAbc rawRecord = result.computeIfAbsent(productId, this::buildRawRecord);
			// Without the open-date column every value is filed under the start of the main
			// interval.
			Date date = (Date) recordInfo.getOrDefault("OpenDate.Typed", mainInterval.getFrom().toDate());
			LocalDate localDate = new LocalDate(date);

			rawRecord.addValue(SUM, localDate, (BigDecimal) recordInfo.get("DishDiscountSumInt.withoutVAT"));
			rawRecord.addValue(AMOUNT, localDate, (BigDecimal) recordInfo.get("DishAmountInt"));
			// The order count comes back as an Integer and is converted so every factor is stored
			// as a BigDecimal.
			rawRecord.addValue(CHEQUE_AMOUNT, localDate, BigDecimal.valueOf(((Integer) recordInfo.get("UniqOrderId"))));
			rawRecord.addValue(COST, localDate, (BigDecimal) recordInfo.get("ProductCostBase.ProductCost"));
			rawRecord.addValue(AVERAGE_PRICE, localDate, (BigDecimal) recordInfo.get("DishDiscountSumInt.averagePrice"));

		}
		traceIntervals(result);
		return result.values();
	}

	/**
	 * Each foodcost record yields its own raw record, which is stored under its product id.
	 */
	private Collection<RawAnalysisRecordAbc> buildRawRecordsByFoodcostData(@NotNull Iterable<FoodcostAbcAnalysisRecord> foodcostData) {
		debug("SalesAnalysisReport.buildRawRecordsByFoodcostData");
		Map<Guid, RawAnalysisRecordAbc> result = newHashMap();
		for (FoodcostAbcAnalysisRecord info : foodcostData) {
			Guid productId = info.getProductId();
			RawAnalysisRecordAbc rawRecord = buildRawRecord(productId, FOODCOST_FACTORS);
			// Reentrance, main-dish profit and sum carry no date, so they are filed under the
			// start of the main interval; amount and sales cost keep their own per-date values.
			LocalDate date = mainInterval.getFrom();
			rawRecord.addValue(REENTRANCE, date, info.getReentrance());
			rawRecord.addValue(MAIN_DISHES_PROFIT, date, info.getMainDishesProfit());
			rawRecord.addValue(SUM, date, info.getSum());
			for (Map.Entry<Date, BigDecimal> entry : info.getAmountMap().entrySet()) {
			    LocalDate localDate = new LocalDate(entry.getKey());
			    rawRecord.addValue(AMOUNT, localDate, entry.getValue());
            }
			for (Map.Entry<Date, BigDecimal> entry : info.getSalesCostMap().entrySet()) {
			    LocalDate localDate = new LocalDate(entry.getKey());
			    rawRecord.addValue(SALES_COST, localDate, entry.getValue());
            }
            result.put(productId, rawRecord);
		}
		traceIntervals(result);
		return result.values();
	}

	@NotNull
	private RawAnalysisRecordAbc buildRawRecord(@NotNull Guid productId, Set<AnalysisFactorType> factors) {
		// With no XYZ interval the plain ABC record is used; with an XYZ interval but no split
		// (any value other than WEEK or MONTH) the by-days record is used; otherwise the record is
		// split by xyzIntervals.
		final RawAnalysisRecordAbc abc = xyzAnalysisInterval == null
			? new RawAnalysisRecordAbc(mainInterval, productId, factors)
			: xyzIntervals == null
			? new RawAnalysisRecordXyzByDays(mainInterval, productId, factors)
			: new RawAnalysisRecordXyzByIntervals(mainInterval, productId, factors, xyzIntervals);
		return abc;
	}

	@NotNull
	private RawAnalysisRecordAbc buildRawRecord(@NotNull Guid productId) {
		return buildRawRecord(productId, FACTORS);
	}

	private static void debug(String s) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(s);
		}
	}

	private static void traceIntervals(Map<Guid, RawAnalysisRecordAbc> result) {
		for (RawAnalysisRecordAbc record : result.values()) {
			record.traceIntervals();
		}
	}

	@NotNull
	private Set<DepartmentEntity> getDepartments() {
		// Departments come only from the stores left after the store filter, and the set collapses
		// stores that share a department.
		return getStores().stream().map(Store::getDepartment).collect(Collectors.toSet());
	}

	@NotNull
	private Set<Store> getStores() {
		// A null store filter keeps every store that is not deleted.
		final EntityManager em = RestoServiceLocator.get(EntityManager.class);
		return em.getAllNotDeletedCopy(Store.class).stream()
			.filter(s -> storeFilter == null || storeFilter.contains(s.getId()))
			.collect(Collectors.toSet());
	}
}
