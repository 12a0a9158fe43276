/*
 * Serves OLAP reports as a remote service named "olapReport", covering column metadata, report
 * building, the distinct values of fields, and saved report presets. Column metadata comes from
 * the field strategies of the ReportConfig that matches the report id, which are folded into one
 * column per canonical id and given names and tags from the MessageSourceAdapter. A report build
 * checks permission first, then applies department filters, resolves the summary flag and passes
 * the request to doBuildReport. doBuildReport assembles a ReportBuilder through createReport and
 * addFiltersToReport, validates the date filters and then builds the report. Presets are
 * OlapReportSetting entities that are filtered and saved against the current session user.
 */
package resto.back.reports.olap;

import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.NamedThreadFactory;
import resto.RestoException;
import resto.RestoProperties;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FieldVisibility;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapReportSetting;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.ReportConfig;
import resto.back.reports.olap.engine.Tag;
import resto.back.reports.olap.localization.OlapReportLocalizationHelper;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.core.threadpool.ActivityExecutors;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.front.User;
import resto.localization.MessageSourceAdapter;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.rpc.ServiceMethodCallInfo;
import resto.rpc.UsesDB;
import resto.rpc.VisibleForFront;
import resto.utils.Exceptions;
import resto.utils.Named;
import resto.utils.collect.ComparatorUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис OLAP-отчетов.
 */
@RemoteService(name = "olapReport")
public class OlapReportService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Prefix that is joined to a tag id to form a message key, for example tag id "x" gives
     * "OlapTag_x"; a tag whose key resolves to blank text is left out of the column tags.
     */
    public static final String TAG_RESOURCE_PREFIX = "OlapTag_";
    private static final String PRESET_RESOURCE_PREFIX = "OlapReportSettings_";

    /**
     * Public concurrent map from MapMaker with default settings, keyed by ReportBuilder instance
     * and shared across threads through static access.
     */
    public static final ConcurrentMap<ReportBuilder, ServiceMethodCallInfo> REPORT_BUILDER_CALL_INFO_MAP =
            new MapMaker().makeMap();

    /**
     * Scheduled pool of three daemon threads created once at class load, with threads named
     * through the "OlapInterrupter" factory.
     */
    public static final ScheduledExecutorService WAITER_EXECUTOR_SERVICE = ActivityExecutors.newScheduledThreadPoolExecutor(
            3, NamedThreadFactory.multiDaemon("OlapInterrupter"));

    /**
     * Looks up the ReportConfig service registered under the report's id string.
     */
    public static ReportConfig getOlapReportConfig(OlapReports reportId) {
        return RestoServiceLocator.getInstance().getService(ReportConfig.class, reportId.getReportId());
    }

    /**
     * Builds a map from strategy canonical id to column, counting only strategies at or above
     * minVisibility. Several strategies can share one canonical id, and they then merge into a
     * single column: a group strategy and a filter strategy with the same id give one column that
     * allows grouping and filtering.
     */
    @NotTransacted
    public static Map<String, OlapReportColumn> getReportColumns(OlapReports reportId, FieldVisibility minVisibility) {
        final ReportConfig reportConfig = getOlapReportConfig(reportId);
        final Collection<FieldStrategy> fieldStrategies = reportConfig.getStrategies(FieldStrategy.class);

        final Map<String, OlapReportColumn> reportColumnsMap = new HashMap<>();
        final MessageSourceAdapter messageAdapter = RestoServiceLocator.get(MessageSourceAdapter.class);
        // Tag names are resolved once per call, so the loop below does plain map lookups.
        final Map<Tag, String> availableTagNames = getAvailableTagNamesByIds(messageAdapter);

        for (FieldStrategy<?, ?> strategy : fieldStrategies) {
            if (strategy.getVisibility().isAtLeast(minVisibility)) {
                final String name = getOlapFieldName(reportId, strategy, messageAdapter);
                final String strategyId = strategy.getCanonicalId();

                // Find or create column
                OlapReportColumn column = reportColumnsMap.get(strategyId);
                // The first strategy seen for an id creates the column with its own localized
                // name, and later strategies with that id only update its flags.
                if (column == null) {
                    column = new OlapReportColumn(name);
                    reportColumnsMap.put(strategyId, column);
                }
                // This is overwritten by each strategy that shares the id, so the deprecated flag
                // comes from the last such strategy in iteration order.
                column.setDeprecated(strategy.getVisibility().isDeprecated());

                // Fill column properties
                if (strategy instanceof FieldGroupStrategy || strategy instanceof FieldAggregationStrategy) {
                    column.setName(name);
                    column.setType(strategy.getColumnType());
                    if (strategy instanceof FieldGroupStrategy) {
                        column.setGroupingAllowed(true);
                    } else {
                        column.setAggregationAllowed(true);
                    }
                }
                // Grouping implies filtering, so a group strategy also marks the column as
                // filterable.
                if (strategy instanceof FieldFilterStrategy || strategy instanceof FieldGroupStrategy) {
                    column.setFilteringAllowed(true);
                }

                // Tags with no non-blank localized name are skipped, and tags shared by merged
                // strategies are added once for each strategy that carries them.
                for (Tag tag : strategy.getTags()) {
                    if (availableTagNames.containsKey(tag)) {
                        column.addTag(availableTagNames.get(tag));
                    }
                }
            }
        }
        return reportColumnsMap;
    }

    @Op
    @NotTransacted
    public static Map<String, OlapReportColumn> getAvailableColumns(
            @Arg("olapReportType") OlapReports reportId
    ) {
        // The property string must match a FieldVisibility constant exactly, because valueOf
        // throws IllegalArgumentException for any other value.
        final FieldVisibility fieldVisibility = FieldVisibility.valueOf(
                RestoServiceLocator.get(RestoProperties.class).getBackOfficeOlapFieldVisibility());
        return getAvailableColumns(reportId, fieldVisibility);
    }

    public static Map<String, OlapReportColumn> getAvailableColumns(
            OlapReports reportId, FieldVisibility minVisibility
    ) {
        final Map<String, OlapReportColumn> reportColumnsMap = getReportColumns(reportId, minVisibility);

        // Sorts columns by localized name and breaks ties by id. The tie-break is needed because
        // TreeMap treats a comparator result of zero as the same key, so two columns with equal
        // names would otherwise collapse into one entry.
        final TreeMap<String, OlapReportColumn> result = new TreeMap<>((o1, o2) -> {
            try {
                int compareTranslated = ComparatorUtil.naturalNullsFirst().compare(reportColumnsMap.get(o1).getName(),
                        reportColumnsMap.get(o2).getName());
                if (compareTranslated != 0) {
                    return compareTranslated;
                }
            } catch (NullPointerException e) {
                String field = reportColumnsMap.get(o1) == null ? o1 : o2;
                throw RestoException.wrap(e).format("Column '%s' is not available in specified visibility mode: '%s'",
                        field, minVisibility);
            }
            return ComparatorUtil.naturalNullsFirst().compare(o1, o2);
        });
        // The entries are inserted after the comparator exists, so every key is one that the
        // comparator can resolve.
        result.putAll(reportColumnsMap);

        return result;
    }

    /**
     * Возвращает локализованное имя для стратегии олап отчетов
     * (взятое из MessageSource).
     * Если стратегия помечена как "устаревшая", то возвращается null
     *
     * @param olapReportType тип олап отчет
     * @param strategy       стратегия
     * @param messageAdapter адаптер свойств
     * @return имя для поля или null
     */
    @Nullable
    public static String getVisibleName(@NotNull final OlapReports olapReportType,
                                        @NotNull final FieldStrategy<?, ?> strategy,
                                        @NotNull final MessageSourceAdapter messageAdapter) {
        // Gives a name only for strategies at DEPRECATED visibility or higher, and returns null
        // for anything below that threshold.
        return strategy.getVisibility().isAtLeast(FieldVisibility.DEPRECATED) ?
                getOlapFieldName(olapReportType, strategy, messageAdapter) :
                null;
    }

    /**
     * Возвращает локализованное имя для стратегии олап отчетов
     * (взятое из MessageSource).
     *
     * @param olapReportType тип олап отчета
     * @param strategy       стратегия
     * @param messageAdapter адаптер свойств
     * @return имя для поля
     */
    public static String getOlapFieldName(final OlapReports olapReportType,
                                          final FieldStrategy<?, ?> strategy,
                                          final MessageSourceAdapter messageAdapter) {
        // A non-blank calculable caption takes precedence. Otherwise the message key is
        // "<reportId>_<canonicalId>", for example report id "R" and field "F" give "R_F".
        String calculatableCaption = strategy.getCalculableCaption();
        if (StringUtils.hasText(calculatableCaption)) {
            return calculatableCaption;
        }
        return messageAdapter.getMessage(
                String.format("%s_%s", olapReportType.getReportId(),
                strategy.getCanonicalId()));
    }

    /**
     * Collects every registered Tag service and keeps those whose "OlapTag_"-prefixed message has
     * text, mapping each one to its localized name.
     */
    private static Map<Tag, String> getAvailableTagNamesByIds(MessageSourceAdapter messageAdapter) {
        final Map<Tag, String> availableTagNames = Maps.newHashMap();
        final Map<String, Tag> allTags = RestoServiceLocator.getInstance().getServices(Tag.class);
        for (Tag tag : allTags.values()) {
            final String tagName = messageAdapter.getMessage(TAG_RESOURCE_PREFIX + tag.getId());
            if (StringUtils.hasText(tagName)) {
                availableTagNames.put(tag, tagName);
            }
        }
        return availableTagNames;
    }

    /**
     * Создает репорт и заполняет его стратегиями расчета строк, колонок и агрегатов.
     * После этого нужно явно вызывать {@link ReportBuilder#build()}, чтобы произошел расчет.
     *
     * @return Готовый к заполнению фильтрами репорт.
     */
    private static ReportBuilder createReport(
            OlapReports reportType,
            boolean buildSummary,
            Collection<String> groupByRowFields,
            Collection<String> groupByColFields,
            Collection<String> aggregateFields) {

        // Row and column groupings both draw from the group strategy map, while aggregates draw
        // from the aggregation strategy map.
        final ReportConfig reportConfig = getOlapReportConfig(reportType);
        final Map<String, FieldGroupStrategy> groupStrategyMap = reportConfig.getStrategiesMap(FieldGroupStrategy.class);
        final Map<String, FieldAggregationStrategy> agrStrategyMap = reportConfig.getStrategiesMap(FieldAggregationStrategy.class);

        ReportBuilder reportBuilder = new ReportBuilder(
                reportType,
                reportConfig,
                buildSummary,
                getStrategies(groupStrategyMap, groupByRowFields),
                getStrategies(groupStrategyMap, groupByColFields),
                getStrategies(agrStrategyMap, aggregateFields)
        );

        return reportBuilder;
    }

    /**
     * Трансформирует коллекцию айдишников стратегии в саму коллекцию стратегий.
     * Ненайденные стратегии фильтруются.
     */
    private static <T> Collection<T> getStrategies(Map<String, T> strategyMap, Collection<String> names) {
        // Guava's transform and filter return lazy live views over names, so the lookup reruns on
        // every iteration and follows later changes to names. Ids missing from the map become null
        // through forMap's default and are dropped, and input order is kept.
        return Collections2.filter(
                Collections2.transform(names, Functions.forMap(strategyMap, null)),
                Predicates.notNull());
    }

    /**
     * Построение олап-отчета.
     *
     * @param olapReportType    идентификатор отчета
     * @param buildSummary      формировать суммы? true / false / null (определяется конфигом)
     *                          <p/>
     * @param groupByRowFields  идентификаторы строковых полей группировки
     * @param groupByColFields  идентификаторы колоночных полей группировки
     * @param aggregateFields   идентификаторы полей сумм
     * @param filters           фильтры, ключ - идентификатор поля, значение - структура для конструирования фильтра
     * @return построенный отчет
     */
    @Op
    @UsesDB(requiresSync = false)
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    @NotNull
    public static Report buildReport(
            @Arg("olapReportType") OlapReports olapReportType,
            @Arg("buildSummary") @Nullable Boolean buildSummary,
            @Arg("groupByRowFields") Collection<String> groupByRowFields,
            @Arg("groupByColFields") Collection<String> groupByColFields,
            @Arg("aggregateFields") Collection<String> aggregateFields,
            @Arg("filters") Map<String, FilterCriteria<?>> filters
    ) {
        // The permission check runs before any filter or property work, so a denied caller
        // triggers no report building.
        olapReportType.checkPermission();

        // Department permission filters are merged into the caller's filters before the build, so
        // this path never builds with the raw filter map.
        Map<String, FilterCriteria<?>> securedFilters = OlapPermissionsHelper.applyDepartmentPermissionFilters(filters);

        boolean actualBuildSummary;
        // A null flag falls back to the configured default, and true or false from the caller wins
        // over it.
        actualBuildSummary = buildSummary == null ?
                RestoServiceLocator.get(RestoProperties.class).getOlapBuildSummaryDefaultValue() :
                buildSummary;

        final Report report = doBuildReport(
                olapReportType, actualBuildSummary, groupByRowFields, groupByColFields, aggregateFields, securedFilters);
        // Non-null guard for the @NotNull contract.
        if (report == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method %s.%s must not return null",
                    "resto/back/reports/olap/OlapReportService",
                    "buildReport"
            ));
        }
        return report;
    }

    /**
     * Построение olap-отчета с локализованными данными.
     *
     * @param olapReportType    идентификатор отчета
     * @param buildSummary      формировать суммы? true / false / null (определяется конфигом)
     *                          <p/>
     * @param groupByRowFields  идентификаторы строковых полей группировки
     * @param groupByColFields  идентификаторы колоночных полей группировки
     * @param aggregateFields   идентификаторы полей сумм
     * @param filters           фильтры, ключ - идентификатор поля, значение - структура для конструирования фильтра
     * @return построенный отчет
     */
    @SuppressWarnings("MethodMayBeStatic")
    @IgnoreUsageCheck("Планируется использование метода в REST API")
    @Op
    @UsesDB(requiresSync = false)
    @NotNull
    public static Report buildReportLocalized(
            @Arg("olapReportType") OlapReports olapReportType,
            @Arg("buildSummary") @Nullable Boolean buildSummary,
            @Arg("groupByRowFields") @Nullable Collection<String> groupByRowFields,
            @Arg("groupByColFields") Collection<String> groupByColFields,
            @Arg("aggregateFields") Collection<String> aggregateFields,
            @Arg("filters") Map<String, FilterCriteria<?>> filters
    ) {
        // Follows the same order as buildReport, with two localization steps added around the
        // build.
        olapReportType.checkPermission();

        Map<String, FilterCriteria<?>> securedFilters = OlapPermissionsHelper.applyDepartmentPermissionFilters(filters);
        // Filter values are parsed after the permission filters are applied, so the department
        // filters pass through this parsing as well.
        securedFilters = OlapReportLocalizationHelper.parseFilterValues(olapReportType, securedFilters);

        boolean actualBuildSummary = buildSummary == null ?
                RestoServiceLocator.get(RestoProperties.class).getOlapBuildSummaryDefaultValue() :
                buildSummary;

        final Report report = doBuildReport(
                olapReportType, actualBuildSummary, groupByRowFields, groupByColFields, aggregateFields, securedFilters);

        // Report data is formatted in place after the build.
        OlapReportLocalizationHelper.formatReportData(report);

        if (report == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method %s.%s must not return null",
                    "resto/back/reports/olap/OlapReportService",
                    "buildReportLocalized"
            ));
        }
        return report;
    }

    /**
     * Shared build path that runs no permission checks of its own; callers apply permissions and
     * department filters before calling it.
     */
    public static Report doBuildReport(
            OlapReports olapReportType,
            boolean buildSummary,
            Collection<String> groupByRowFields,
            Collection<String> groupByColFields,
            Collection<String> aggregateFields,
            Map<String, FilterCriteria<?>> filters
    ) {

        // Only a null row list is tolerated and replaced by an empty set.
        if (groupByRowFields == null) {
            groupByRowFields = Collections.emptySet();
        }
        // removeAll changes the caller's collection in place, so aggregateFields must be mutable.
        // Fields grouped by row or column are dropped from aggregates: aggregates [A, B] with rows
        // [A] leave [B].
        aggregateFields.removeAll(groupByRowFields);
        aggregateFields.removeAll(groupByColFields);

        // The removals have to run first, because createReport wraps aggregateFields in a lazy
        // view.
        final ReportBuilder report = createReport(olapReportType, buildSummary, groupByRowFields, groupByColFields,
                aggregateFields);

        // Добавляем фильтры
        addFiltersToReport(report, filters);

        // Interval widths are read after the filters are added, since they come from the date
        // filters. Both widths are logged, and only the width that counts indexed filters is
        // passed to validation.
        int indexedDayCount = report.resolveMaxDateFiltersIntervalWidth(true);
        int maxDayCount = report.resolveMaxDateFiltersIntervalWidth(false);
        final String olapDescription = String.format(
                "olapReportType=%s, buildSummary=%s, groupByRowFields=%s, groupByColFields=%s, aggregateFields=%s," +
                        "filters=%s, indexedDayCount=%d, maxDayCount=%d",
                olapReportType, buildSummary, groupByRowFields, groupByColFields,
                aggregateFields, filters, indexedDayCount, maxDayCount);
        // Validation receives the full request description for use in its messages, and any
        // rejection it makes prevents the build below.
        report.validateFilters(olapReportType, olapDescription, indexedDayCount);

        // The request is logged before the build, so it is recorded even when the build fails.
        LOG.info(String.format("Invoking OLAP method OlapReportService.doBuildReport {%s}", olapDescription));
        // Создание отчета
        final Report result = report.build();

        return result;
    }

    /**
     * Logs a warning that names the option which caused a rejection, together with every request
     * parameter and both day counts.
     */
    private static void logWarnOlapReportRejected(
            String property,
            OlapReports olapReportType,
            boolean buildSummary,
            Collection<String> groupByRowFields,
            Collection<String> groupByColFields,
            Collection<String> aggregateFields,
            Map<String, FilterCriteria<?>> filters, int indexedDayCount, int maxDayCount) {
        LOG.warn.format("OLAP query has been rejected because '%s' option is enabled. {olapReportType=%s, " +
                        "buildSummary=%s, groupByRowFields=%s, groupByColFields=%s, aggregateFields=%s, " +
                        "filters=%s, indexedDayCount=%d, maxDayCount=%d}",
                property, olapReportType, buildSummary, groupByRowFields, groupByColFields, aggregateFields,
                filters, indexedDayCount, maxDayCount);
    }

    /**
     * Unwraps each ByValue, skips null settings and builds each report in turn through the
     * permission-checking buildReport. The results keep input order, and the first exception ends
     * the whole call.
     */
    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    public static List<Report> buildReports(
            @Arg("reportsSettings") Collection<ByValue<OlapReportSetting>> reportsSettings,
            @Arg("buildSummary") @Nullable Boolean buildSummary
    ) {

        // The default is resolved once here and applied to every setting in the batch.
        boolean actualBuildSummary = buildSummary == null ?
                RestoServiceLocator.get(RestoProperties.class).getOlapBuildSummaryDefaultValue() :
                buildSummary;

        return reportsSettings.stream()
                .map(ByValue.<OlapReportSetting>unwrapFunction()::apply)
                .filter(s -> s != null)
                .map(s -> buildReport(s, actualBuildSummary))
                .collect(Collectors.toList());
    }


    /**
     * Passes each setting's stored fields and filters to the public buildReport, so permission
     * checks and department filters apply to every preset.
     */
    public static Report buildReport(OlapReportSetting reportSetting, boolean buildSummary) {
        return buildReport(
                reportSetting.getReportType(),
                buildSummary,
                reportSetting.getGroupByRowFields(),
                reportSetting.getGroupByColFields(),
                reportSetting.getAggregateFields(),
                reportSetting.getFilters()
        );
    }

    /**
     * Добавление фильтров
     */
    private static void addFiltersToReport(@NotNull final ReportBuilder report,
                                           @Nullable final Map<String, FilterCriteria<?>> filters) {
        // A null filter map means the report is built without filters.
        if (filters != null) {
            final Map<String, FieldFilterStrategy> filterStrategyMap =
                    report.getReportConfig().getStrategiesMap(FieldFilterStrategy.class);
            for (Map.Entry<String, FilterCriteria<?>> filterEntry : filters.entrySet()) {
                String filterStrategyId = filterEntry.getKey();
                FieldFilterStrategy strategy = filterStrategyMap.get(filterStrategyId);
                if (strategy != null) {
                    report.addFilter(strategy, filterEntry.getValue());
                } else {
                    // An unknown filter id is logged and skipped rather than failing the request,
                    // so the report is built without that filter.
                    LOG.error.format("Filtering strategy not found, filter ignored: %s", filterStrategyId);
                }
            }
        }
    }

    @Op
    @UsesDB(requiresSync = false)

    public static Map<String, Collection<Object>> uniqueValues(
            @Arg("olapReportType") OlapReports olapReportType,
            @Arg("fields") Collection<String> fields,
            @Arg("filters") @Nullable Map<String, FilterCriteria<?>> filters
    ) {
        olapReportType.checkPermission();

        // The requested fields become row groupings with no column groupings, no aggregates and no
        // summary, which lets the builder return the distinct values of each field.
        final ReportBuilder report = createReport(olapReportType, false, fields, Collections.emptySet(), Collections.emptySet());

        // Добавляем фильтры
        addFiltersToReport(report, filters);

        return report.uniqueValues();
    }

    @Op
    @UsesDB(requiresSync = false)
    @NotNull
    public static Map<String, Collection<Object>> actualUniqueValues(
            @Arg("olapReportType") OlapReports olapReportType,
            @Arg("fields") Collection<String> fields,
            @Arg("filters") Map<String, FilterCriteria<?>> filters
    ) {
        olapReportType.checkPermission();

        // With no filters, logs a warning with a stack trace and returns an empty map instead of
        // querying.
        if (filters.isEmpty()) {
            RestoException re = RestoException.format(
                    "Problem request to build a report without filters: type=%s, fields=%s",
                    olapReportType, fields);
            LOG.warn.stacktrace(re);
            Map<String, Collection<Object>> map = Collections.emptyMap();
            if (map == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "resto/back/reports/olap/OlapReportService",
                        "actualUniqueValues"
                ));
            }
            return map;
        }

        // The builder is created and filtered before the property check, because the interval
        // width below is read from its filters.
        final ReportBuilder report = createReport(olapReportType, false, fields, Collections.emptySet(), Collections.emptySet());

        Map<String, FilterCriteria<?>> securedFilters = OlapPermissionsHelper.applyDepartmentPermissionFilters(filters);

        // Добавляем фильтры
        addFiltersToReport(report, securedFilters);

        // The option value "true" means no limit and "false" means a limit of zero. Any other
        // value is parsed as the largest allowed number of indexed days, and text that is not a
        // number makes parseInt throw NumberFormatException.
        String enabledValue = (String) RestoServiceLocator.get(RestoProperties.class)
                .getPropertyOptional("olap-actual-unique-values-enabled",
                        RestoProperties.PropertyType.STRING, "true");
        if (!"true".equals(enabledValue)) {
            // Проверим максимум индексированных дат в фильтре
            int allowedIndexedDayCount = "false".equals(enabledValue) ? 0 : Integer.parseInt(enabledValue);
            int indexedDayCount = report.resolveMaxDateFiltersIntervalWidth(true);
            // With the option set to "7", an indexed width of 10 exceeds the limit and returns an
            // empty map, while a width of 7 proceeds. A negative width is always refused, and with
            // "false" only a width of zero passes.
            if (indexedDayCount > allowedIndexedDayCount || indexedDayCount < 0) {
                LOG.warn(String.format("Not calculating actual unique values (olap-actual-unique-values-enabled=%s) " +
                                "for: type=%s, fields=%s, indexedDayCount=%d",
                        enabledValue, olapReportType, fields, indexedDayCount));
                Map<String, Collection<Object>> map = Collections.emptyMap();
                if (map == null) {
                    throw new IllegalStateException(String.format(
                            "@NotNull method %s.%s must not return null",
                            "resto/back/reports/olap/OlapReportService",
                            "actualUniqueValues"
                    ));
                }
                return map;
            }
        }

        // Runs only when the option is "true" or the indexed width is within the allowed limit.
        Map<String, Collection<Object>> map = report.retrieveActualUniqueValues();
        if (map == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method %s.%s must not return null",
                    "resto/back/reports/olap/OlapReportService",
                    "actualUniqueValues"
            ));
        }
        return map;
    }

    /**
     * Loads every non-deleted preset and keeps those of the given report type that have a
     * non-blank name and are shared, have no owner, or are owned by the session user.
     */
    public static Collection<OlapReportSetting> getPresets(OlapReports olapReportType) {
        final Collection<OlapReportSetting> allPresets =
                RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(OlapReportSetting.class);
        // TreeSet keeps one preset per group that Named.COMPARATOR ranks equal, and the first one
        // added stays in the set.
        final Collection<OlapReportSetting> filteredPresets = new TreeSet<>(Named.COMPARATOR);

        final User user = TerminalSessionImpl.getUserSafe();
        for (OlapReportSetting preset : allPresets) {
            if (olapReportType == preset.getReportType() &&
                    StringUtils.hasText(preset.getName()) &&
                    (preset.isShared() || preset.getOwner() == null || preset.getOwner().equals(user))) {
                filteredPresets.add(preset);
            }
        }
        return filteredPresets;
    }

    /**
     * Saves a preset after three checks: another user's private preset can't be overwritten, an
     * existing preset's system name can't change, and a new preset can't carry a system name.
     */
    @Op
    public static void saveOrUpdateOlapReportPreset(
            @Arg("preset") ByValue<OlapReportSetting> presetByValue) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        final OlapReportSetting preset = presetByValue.value();

        // Whether the preset already exists is decided by looking up its id, so an id with no
        // stored entity is handled as a new preset.
        final OlapReportSetting existingPreset = entityManager.get(OlapReportSetting.class, preset.getId());

        if (existingPreset != null && !existingPreset.isShared() && existingPreset.getOwner() != null &&
                !existingPreset.getOwner().equals(TerminalSessionImpl.getUserSafe())) {
            throw Exceptions.illegalArgument("Preset belongs to another user (%s)", preset.getId());
        }

        // Objects.equal is null-safe, so two null system names count as unchanged.
        if (existingPreset != null &&
                !Objects.equal(existingPreset.getSystemName(), preset.getSystemName())) {
            throw Exceptions.illegalArgument("Changing of preset's system name is not allowed (%s -> %s)",
                    existingPreset.getSystemName(), preset.getSystemName());
        }
        if (existingPreset == null && preset.getSystemName() != null) {
            throw Exceptions.illegalArgument("User defined preset can't have a system name (%s)", preset.getSystemName());
        }

        // Runs only after all three checks pass.
        entityManager.mergeSaveOrUpdate(preset);
    }
}
