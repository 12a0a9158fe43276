/*
 * Converts OLAP report values between their enum or localized-message form and the display strings
 * shown to users, in both directions. When the class loads, a reverse-lookup map is built for
 * every report type from its field strategies. Each map is keyed by strategy id and holds, per
 * field, the strings that lead back to each value. formatReportData and localizeFilterValues
 * replace values with localized text, while parseFilterValues uses the prebuilt maps to turn
 * strings received in filters back into the original values. Filter criteria are rebuilt rather
 * than mutated, and report rows are sorted after localization, so their order follows the
 * displayed text.
 */
package resto.back.reports.olap.localization;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.accounting.TransactionType;
import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.ReportConfig;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterExcludeValuesCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterSingleValueCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterValuesSetCriteria;
import resto.core.RestoServiceLocator;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessage;
import resto.localization.RestoMessageSourceAccessor;
import resto.localization.enums.LocalizableName;
import resto.rpc.UsesDB;
import resto.utils.collect.ComparatorUtil;
import resto.utils.log4j.RestoLogger;

public class OlapReportLocalizationHelper {
	private static final RestoLogger LOG = RestoLogger.getLogger();

	// мапы для обратной подстановки локализованных значений, сгенерированных в момент формирования отчёта
	// для всех OLAP-отчётов
	private static final Map<OlapReports, Map<String, EnumReplacementInfo<? extends Enum<?>>>> REPLACEMENT_MAPS = new EnumMap<OlapReports, Map<String, EnumReplacementInfo<? extends Enum<?>>>>(OlapReports.class);

	static {
		// Runs once, when the class loads, for every report type; a duplicate display name in any
		// report's strategies throws here, so the class fails to initialize with
		// ExceptionInInitializerError.
		for (final OlapReports olapReportType : OlapReports.values()) {
			REPLACEMENT_MAPS.put(olapReportType, buildReplacementMap(olapReportType));
		}
	}

	/**
	 * Replaces each criterion in the caller's map and returns that same map; enum values become
	 * their localized names and LocalizedMessage values their message text, while other values
	 * pass through unchanged.
	 */
	public static Map<String, FilterCriteria<?>> localizeFilterValues(final Map<String, FilterCriteria<?>> filters) {
		for (final Map.Entry<String, FilterCriteria<?>> entry : filters.entrySet()) {
			entry.setValue(recreateFilterCriteria(entry.getValue(), new Function<Object, Object>() {
				@Override
				public Object apply(final Object input) {
					return formatReportValue(input);
				}
			}));
		}
		return filters;
	}

	@UsesDB(requiresSync = false)
	public static Map<String, FilterCriteria<?>> parseFilterValues(final OlapReports olapReportType, final Map<String, FilterCriteria<?>> filters) {
		// получаем мапу для выполнения обратной подстановки для ключа поля отчёта
		final Map<String, EnumReplacementInfo<? extends Enum<?>>> replacementMap = REPLACEMENT_MAPS.get(olapReportType);

		for (final Map.Entry<String, FilterCriteria<?>> entry : filters.entrySet()) {
			// Fields whose strategy produced no replacement info keep their criteria as they are;
			// the lookup map itself is non-null for any report type, because the static block
			// fills every one.
			final EnumReplacementInfo replacementInfo = replacementMap.get(entry.getKey());
			if (replacementInfo != null) {
				entry.setValue(recreateFilterCriteria(entry.getValue(), new Function<Object, Object>() {
					@Override
					public Object apply(final Object input) {
						// For set criteria this runs lazily whenever the values are iterated,
						// because Collections2.transform returns a view, so an unknown string
						// raises RestoException at that point rather than inside this method.
						return parseValue(replacementInfo.replacements, replacementInfo.cls, input);
					}
				}));
			}
		}
		return filters;
	}

	public static Map<String, EnumReplacementInfo<? extends Enum<?>>> buildReplacementMap(final OlapReports reportType) {
		final ReportConfig reportConfig = OlapReportService.getOlapReportConfig(reportType);
		final Collection<FieldStrategy> fieldStrategies = reportConfig.getStrategies(FieldStrategy.class);

		final Map<String, EnumReplacementInfo<? extends Enum<?>>> replacementMap = new LinkedHashMap<String, EnumReplacementInfo<? extends Enum<?>>>();

		// Entries follow the order in which the config returns strategies; a later strategy with
		// the same canonical id replaces the earlier entry.
		for (final FieldStrategy fieldStrategy : fieldStrategies) {
			final String strategyId = fieldStrategy.getCanonicalId();
			final Class<?> cls = fieldStrategy.getEnumClass();

			// Column types other than ENUM and OBJECT add nothing, and OBJECT adds an entry only
			// for the transaction-type code field whose class is a LocalizedMessage subtype.
			switch (fieldStrategy.getColumnType()) {
				case ENUM:
					// Validate.notNull throws NullPointerException and Validate.isTrue throws
					// IllegalArgumentException, both during static initialization of the class.
					Validate.notNull(cls, MessageFormat.format("javaType is null for Enum-typed strategy {0}: {1}", strategyId, fieldStrategy));
					Validate.isTrue(Enum.class.isAssignableFrom(cls), MessageFormat.format("Java type {0} of strategy {1} is not an instance of Enum", cls, strategyId));
					@SuppressWarnings("unchecked")
					final Class<Enum<? extends LocalizableName>> enumClass = (Class<Enum<? extends LocalizableName>>) cls;
					final Map<String, Enum<? extends LocalizableName>> enumMap = buildEnumMap(enumClass, strategyId);
					// The raw EnumReplacementInfo construction bypasses its Enum type bound, which
					// is also what lets the OBJECT branch below store LocalizedMessage values.
					replacementMap.put(strategyId, new EnumReplacementInfo(strategyId, enumClass, enumMap));
					break;
				case OBJECT:
					if (cls != null && LocalizedMessage.class.isAssignableFrom(cls)) {
						@SuppressWarnings("unchecked")
						final Class<LocalizedMessage> messageClass = (Class<LocalizedMessage>) cls;

						// TransactionType.Code
						if (strategyId.equals("TransactionType.Code")) {
							// Lazily maps each TransactionType constant to its short-name message,
							// and these messages become the values of the lookup.
							final Collection<LocalizedMessage> uniqueValues =
									Collections2.transform(Arrays.asList(TransactionType.values()),
											new Function<TransactionType, LocalizedMessage>() {
												@Override
												public LocalizedMessage apply(final TransactionType transactionType) {
													return transactionType == null ? null : transactionType.getShortNameLocalizedMessage();
												}
											});
							final Map<String, LocalizedMessage> messageMap = buildLocalizedMessageMap(uniqueValues, strategyId);
							replacementMap.put(strategyId, new EnumReplacementInfo(strategyId, messageClass, messageMap));
						}
					}
					break;
			}
		}
		return replacementMap;
	}


	/**
	 * Iterables.filter with Object.class drops nulls, so this returns the class of the first
	 * non-null element; an empty or all-null collection makes next() throw NoSuchElementException.
	 */
	private static Class<?> getClass(final Collection<?> values) {
		return Iterables.filter(values, Object.class).iterator().next().getClass();
	}

	private static Map<String, Enum<? extends LocalizableName>> buildEnumMap(final Class<Enum<? extends LocalizableName>> enumClass, final String strategyId) {
		final Map<String, Enum<? extends LocalizableName>> enumMap = Maps.newLinkedHashMap();
		// Each constant is reachable by two keys, its localized name and its Java name; for
		// example, a constant named A whose localized name is X yields keys X and A, both leading
		// to A. If the two strings are equal, the second put finds the same instance and keeps it.
		for (final Enum<? extends LocalizableName> value : enumClass.getEnumConstants()) {
			putIfAbsent(enumMap, LocalizationUtil.getEnumName(value), value, strategyId);
			putIfAbsent(enumMap, value.name(), value, strategyId);
		}
		return enumMap;
	}

	private static Map<String, LocalizedMessage> buildLocalizedMessageMap(final Collection<LocalizedMessage> uniqueValues,
																		  final String strategyId) {
		final Map<String, LocalizedMessage> fromStringMap = Maps.newLinkedHashMap();
		for (final LocalizedMessage value : uniqueValues) {
			// Same two-key scheme as for enums: both the displayed message text and the resource
			// id resolve to the message.
			putIfAbsent(fromStringMap, value.getMessage(), value, strategyId);
			putIfAbsent(fromStringMap, value.getResId(), value, strategyId);
		}
		return fromStringMap;
	}

	private static void putIfAbsent(final Map<String, Enum<? extends LocalizableName>> map,
									final String name, final Enum<? extends LocalizableName> value,
									final String strategyId) {
		// The accessor and the default locale are looked up on every call and are used only to
		// label the duplicate-name error.
		final RestoMessageSourceAccessor accessor = RestoServiceLocator.get(RestoMessageSourceAccessor.class);
		final Locale locale = accessor.getDefaultLocale();
		final Enum<? extends LocalizableName> oldValue = map.get(name);
		// A repeated key for a different value throws rather than overwriting, so every key maps
		// to exactly one value.
		if (oldValue != null && oldValue != value) {
			throw new IllegalArgumentException(MessageFormat.format(
					"Duplicate localized names for strategyId \"{0}\" ({1}, locale {2}).\n" +
							"{3} = \"{5}\"\n" +
							"{4} = \"{5}\"\n",
					strategyId,
					value.getClass(),
					locale,
					LocalizationUtil.getEnumNameResId(oldValue),
					LocalizationUtil.getEnumNameResId(value),
					name));
		}
		// Reached for a new key or for the same instance again, so adding a value a second time
		// leaves the map unchanged.
		map.put(name, value);
	}

	private static void putIfAbsent(final Map<String, LocalizedMessage> map,
									final String name, final LocalizedMessage value,
									final String strategyId) {
		final RestoMessageSourceAccessor accessor = RestoServiceLocator.get(RestoMessageSourceAccessor.class);
		final Locale locale = accessor.getDefaultLocale();
		final LocalizedMessage oldValue = map.get(name);
		// Identity comparison: two distinct LocalizedMessage objects under one key throw even if
		// equals would treat them as the same.
		if (oldValue != null && oldValue != value) {
			throw new IllegalArgumentException(MessageFormat.format(
					"Duplicate localized names for strategyId \"{0}\" ({1}, locale {2}).\n" +
							"{3} = \"{5}\"\n" +
							"{4} = \"{5}\"\n",
					strategyId,
					value.getClass(),
					locale,
					oldValue.getResId(),
					value.getResId(),
					name));
		}
		map.put(name, value);
	}

	private static FilterCriteria recreateFilterCriteria(@NotNull final FilterCriteria filterCriteria,
														 @NotNull final Function transformValueFunction) {
		// Set criteria are rebuilt around a lazy transformed view, single values are transformed
		// at once, and date ranges are returned unchanged; a set criterion that is neither include
		// nor exclude falls through to the exception below.
		if (filterCriteria instanceof FilterValuesSetCriteria) {
			final FilterValuesSetCriteria filterValuesSetCriteria = (FilterValuesSetCriteria) filterCriteria;
			@SuppressWarnings("unchecked")
			final Collection newFilterValues = Collections2.transform(filterValuesSetCriteria.getValues(), transformValueFunction);
			if (filterValuesSetCriteria instanceof FilterIncludeValuesCriteria) {
				return new FilterIncludeValuesCriteria<Object>(newFilterValues);
			} else if (filterValuesSetCriteria instanceof FilterExcludeValuesCriteria) {
				return new FilterExcludeValuesCriteria<Object>(newFilterValues);
			}
		} else if (filterCriteria instanceof FilterSingleValueCriteria) {
			final FilterSingleValueCriteria filterSingleValueCriteria = (FilterSingleValueCriteria) filterCriteria;
			final Object newFilterValue = transformValueFunction.apply(filterSingleValueCriteria.getValue());
			return new FilterSingleValueCriteria<Object>(newFilterValue);
		} else if (filterCriteria instanceof FilterDateRangeCriteria) {
			return filterCriteria;
		}
		throw new RestoException(MessageFormat.format("Unknown filter criteria type: {0} (value: {1})", filterCriteria.getClass().getName(), filterCriteria));
	}

	@Nullable
	private static <T> T parseValue(final Map<String, T> fromStringMap, final Class<T> cls, final Object input) {
		// Null input yields null, and a null lookup map returns the input as is; otherwise only a
		// String input is accepted and it must be a key of the map, while anything else throws
		// RestoException.
		if (input != null) {
			if (fromStringMap == null) {
				return (T) input;
			}
			if (String.class.isAssignableFrom(input.getClass())) {
				final String key = (String) input;
				final T value = fromStringMap.get(key);
				if (value != null) {
					return value;
				}
				throw new RestoException(MessageFormat.format("{0} value not found for message {1}", cls.getName(), input));
			}
			// In this message, {0} is the input, {1} its class, and {2} and {3} the two accepted
			// types.
			throw new RestoException(MessageFormat.format("Invalid type: {1} while expected: {2} or {3} for input value: {0}", input, input.getClass(), cls, String.class));
		}
		return null;
	}

	/**
	 * Локализует все названия элементов и измерений,
	 * а также выполняет их правильную сортировку
	 */
	public static void formatReportData(Report report) {
		// Rows are changed in place through entry.setValue, which leaves their keys as they were.
		for (Map<String, Object> row : report.getData()) {
			for (final Map.Entry<String, Object> entry : row.entrySet()) {
				entry.setValue(formatReportValue(entry.getValue()));
			}
		}
		// Sorting comes after formatting, so rows are ordered by localized text rather than by the
		// enum ordinal order that compareTo would use.
		sortReportData(report);

		// copy map to avoid incorrect key usage during replacement
		final Map<Map<String, Object>, Map<String, Object>> reportSummaryCopy = new HashMap(report.getSummary());

		final Map<Map<String, Object>, Map<String, Object>> reportSummary = report.getSummary();
		// clear report summary
		reportSummary.clear();
		// populate with modified values
		for (Map.Entry<Map<String, Object>, Map<String, Object>> summaryEntry : reportSummaryCopy.entrySet()) {
			// Summary keys are themselves maps, so changing their values in place would change
			// their hash codes; a fresh key map is built for each entry and reinserted after the
			// clear.
			final Map<String, Object> newSummaryKey = new HashMap<String, Object>();
			for (final Map.Entry<String, Object> entry : summaryEntry.getKey().entrySet()) {
				newSummaryKey.put(entry.getKey(), formatReportValue(entry.getValue()));
			}
			// If two original keys format to the same strings, whichever is iterated later
			// replaces the earlier one.
			reportSummary.put(newSummaryKey, summaryEntry.getValue());
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.valueOf(report.getSummary()));
		}
	}

	/**
	 * Enums map to their localized name and LocalizedMessage to its message text; any other value,
	 * including null, is returned unchanged.
	 */
	private static Object formatReportValue(final Object value) {
		if (value instanceof Enum) {
			return LocalizationUtil.getEnumName((Enum) value);
		} else if (value instanceof LocalizedMessage) {
			return ((LocalizedMessage) value).getMessage();
		}
		return value;
	}

	private static void sortReportData(Report report) {
		// Row grouping fields are compared first and then column grouping fields, in their listed
		// order; the first field that differs decides the result.
		final Collection<String> groupingFields = Lists.newArrayList(report.getGroupingRowFields());
		groupingFields.addAll(report.getGroupingColFields());

		final List<Map<String, Object>> reportData = report.getData();
		Collections.sort(reportData, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(final Map<String, Object> k1, final Map<String, Object> k2) {
				int result = 0;
				for (final String fieldKey : groupingFields) {
					// A row that has a field sorts before a row that lacks it; for example, a row
					// with the first grouping key present comes ahead of one where that key is
					// absent.
					if (k1.containsKey(fieldKey) != k2.containsKey(fieldKey)) {
						return k1.containsKey(fieldKey) ? -1 : 1;
					}
					// Values that are not Comparable, including null, for which instanceof is
					// false, skip this field and move on to the next one.
					if (!(k1.get(fieldKey) instanceof Comparable) || !(k2.get(fieldKey) instanceof Comparable)) {
						continue;
					}
					result = ComparatorUtil.<Comparable>naturalNullsFirst().compare((Comparable) k1.get(fieldKey), (Comparable) k2.get(fieldKey));
					if (result != 0) {
						break;
					}
				}
				// The result is zero when every field compared equal or was skipped;
				// Collections.sort is stable, so such rows keep their prior order.
				return result;
			}
		});
	}
}
