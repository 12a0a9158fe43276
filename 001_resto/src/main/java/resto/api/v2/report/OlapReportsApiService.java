package resto.api.v2.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.api.v2.report.dto.OlapReportSettingDto;
import resto.back.reports.olap.OlapReportColumn;
import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FieldVisibility;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapReportSetting;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.utils.DateUtils;

/**
 * OLAP reports for outside clients: the columns of a report type, a report built by a setting or by
 * a saved preset over a period, and the saved presets. Reports are built with the rights of the
 * user of the session.
 */
public final class OlapReportsApiService {

    private OlapReportsApiService() {
    }

    /**
     * The columns of the report type visible at the visibility of the back office.
     */
    @NotNull
    public static Map<String, OlapReportColumn> getOlapColumns(@NotNull OlapReports reportType) {
        // The property must name a FieldVisibility constant, or valueOf throws
        // IllegalArgumentException.
        return OlapReportService.getAvailableColumns(reportType, FieldVisibility.valueOf(
                RestoServiceLocator.get(RestoProperties.class).getBackOfficeOlapFieldVisibility()));
    }

    /**
     * Builds straight from the client's setting; nothing is looked up or saved here.
     */
    @NotNull
    public static Report getOlapReport(@NotNull OlapReportSetting reportSetting, boolean buildSummary) {
        return OlapReportService.buildReport(reportSetting.getReportType(), buildSummary,
                reportSetting.getGroupByRowFields(), reportSetting.getGroupByColFields(),
                reportSetting.getAggregateFields(), reportSetting.getFilters());
    }

    /**
     * The report of the saved preset over the period [dateFrom, dateTo) (ISO dates): the date range
     * filters of the preset take the period.
     */
    @NotNull
    public static Report getOlapReportByPreset(@NotNull Guid presetId, boolean buildSummary, @Nullable String dateFrom,
                                               @Nullable String dateTo) {
        final OlapReportSetting preset = RestoServiceLocator.get(EntityManager.class).get(OlapReportSetting.class, presetId);
        // A missing or deleted preset fails with a RestoException naming the id.
        if (preset == null || preset.isDeleted()) {
            throw RestoException.format("OLAP report preset %s not found", presetId);
        }
        // Only null counts as an open bound; an empty string goes to the ISO parser, unlike in
        // EventsApiService.
        final Date from = dateFrom == null ? null : DateUtils.parseIsoDate(dateFrom);
        final Date to = dateTo == null ? null : DateUtils.parseIsoDate(dateTo);
        // A new map, so the saved preset's filters stay unchanged.
        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        for (Map.Entry<String, FilterCriteria<?>> filter : preset.getFilters().entrySet()) {
            // Every date range filter of the preset, whatever its field, gets the same [from, to)
            // period. From is included and to excluded; other filters are kept as saved.
            filters.put(filter.getKey(), filter.getValue() instanceof FilterDateRangeCriteria
                    ? new FilterDateRangeCriteria(from, true, to, false)
                    : filter.getValue());
        }
        // Groupings and aggregates come from the preset unchanged.
        return OlapReportService.buildReport(preset.getReportType(), buildSummary, preset.getGroupByRowFields(),
                preset.getGroupByColFields(), preset.getAggregateFields(), filters);
    }

    /**
     * The saved presets of all report types that the user of the session sees.
     */
    @NotNull
    public static Collection<OlapReportSettingDto> getAllOlapPresets() {
        // Presets of every report type, in enum order; getPresets decides which ones the user
        // sees.
        final List<OlapReportSettingDto> result = new ArrayList<>();
        for (OlapReports reportType : OlapReports.values()) {
            for (OlapReportSetting preset : OlapReportService.getPresets(reportType)) {
                result.add(new OlapReportSettingDto(preset));
            }
        }
        return result;
    }
}
