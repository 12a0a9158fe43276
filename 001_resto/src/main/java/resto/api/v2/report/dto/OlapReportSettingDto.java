package resto.api.v2.report.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapReportSetting;
import resto.caller.TerminalSessionImpl;
import resto.localization.LocalizedMessagesImpl;

/**
 * An OLAP report (JSON): its type, the fields it groups by in rows and columns, the fields it sums
 * and its filters; for a preset, also its id and name.
 */
public class OlapReportSettingDto {

    @JsonProperty("id")
    @Nullable
    private UUID id;

    @JsonProperty("name")
    @Nullable
    private String name;

    @JsonProperty("reportType")
    private OlapReports reportType;

    @JsonProperty("groupByRowFields")
    private List<String> groupByRowFields = new ArrayList<>();

    @JsonProperty("groupByColFields")
    private List<String> groupByColFields = new ArrayList<>();

    @JsonProperty("aggregateFields")
    private List<String> aggregateFields = new ArrayList<>();

    @JsonProperty("filters")
    private Map<String, FilterCriteria<?>> filters = new HashMap<>();

    /**
     * For Jackson, which fills the fields by their JsonProperty names. The lists and filters
     * default to empty, id and name to null.
     */
    protected OlapReportSettingDto() {
    }

    /**
     * The DTO of a saved preset.
     */
    public OlapReportSettingDto(@NotNull OlapReportSetting preset) {
        // The lists and filter map are copied, but the filter objects themselves stay shared with
        // the preset.
        this.id = preset.getId().toUUID();
        this.name = preset.getName();
        this.reportType = preset.getReportType();
        this.groupByRowFields = new ArrayList<>(preset.getGroupByRowFields());
        this.groupByColFields = new ArrayList<>(preset.getGroupByColFields());
        this.aggregateFields = new ArrayList<>(preset.getAggregateFields());
        this.filters = new HashMap<>(preset.getFilters());
    }

    /**
     * The report setting to build (not saved), owned by the user of the session.
     */
    @NotNull
    public OlapReportSetting convertToReportSetting() {
        // A null name becomes an empty localized name; the owner is the session's user.
        final OlapReportSetting setting = new OlapReportSetting(reportType,
                new LocalizedMessagesImpl(name == null ? "" : name), TerminalSessionImpl.getUserSafe());
        // The DTO's own lists and map are handed over uncopied, so the setting shares them with
        // this DTO.
        setting.setGroupByRowFields(groupByRowFields);
        setting.setGroupByColFields(groupByColFields);
        setting.setAggregateFields(aggregateFields);
        setting.setFilters(filters);
        return setting;
    }
}
