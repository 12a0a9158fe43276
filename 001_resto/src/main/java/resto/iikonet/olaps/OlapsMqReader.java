/*
 * Handles the olaps message-queue service by dispatching four commands, compared ignoring case, to
 * static handlers that all share one Jackson ObjectMapper. Column lookup reads a report type name
 * from the command body, report builds read a JSON request from it, and the preset list needs no
 * body. Each handler calls OlapReportsApiService and returns a response object holding already
 * serialized JSON strings rather than the objects themselves. Unknown commands and caught Jackson
 * failures become IikoBizRequestProcessException, while empty bodies raise
 * IllegalArgumentException directly. This processor reports itself as enabled for chains.
 */
package resto.iikonet.olaps;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.api.JacksonContextResolver;
import resto.api.v2.report.OlapReportsApiService;
import resto.api.v2.report.dto.OlapReportSettingDto;
import resto.back.reports.olap.OlapReportColumn;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.OlapReportSetting;
import resto.back.reports.olap.engine.Report;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.IIikoBizMqRequestProcessor;
import resto.iikonet.IikoBizCommand;

public class OlapsMqReader implements IIikoBizMqRequestProcessor {
    private static final String CMD_GET_OLAP_BY_PRESET = "getOlapByPreset";


    private static final String CMD_GET_OLAP = "getOlap";
    private static final String CMD_GET_OLAP_COLUMNS = "getOlapColumns";
    private static final String CMD_GET_OLAP_PRESETS = "getOlapPresets";

    /**
     * Created once per reader and passed into the static handlers, so every command uses the same
     * mapper configuration.
     */
    private ObjectMapper objectMapper = JacksonContextResolver.createMapper(false);

    @Override
    public boolean isEnabledForChain() {
        return true;
    }

    protected OlapsMqReader() {
    }

    @Override
    public String getServiceName() {
        return "olaps";
    }

    @Override
    public Object onRabbitMqMessage(@NotNull final IikoBizCommand command) {
        if (CMD_GET_OLAP.equalsIgnoreCase(command.getCommand())) {
            return getOlapResponse(objectMapper, command.getBody());
        } else if (CMD_GET_OLAP_COLUMNS.equalsIgnoreCase(command.getCommand())) {
            return getOlapColumnsResponse(objectMapper, command.getBody());
        } else if (CMD_GET_OLAP_PRESETS.equalsIgnoreCase(command.getCommand())) {
            return getOlapPresetsResponse(objectMapper);
        } else if (CMD_GET_OLAP_BY_PRESET.equalsIgnoreCase(command.getCommand())) {
            return getPresetOlapResponse(objectMapper, command.getBody());
        } else {
            throw new IikoBizRequestProcessException("Unknown olaps command: " + command.getCommand());
        }
    }

    /**
     * The type name is upper-cased with Locale.ROOT before valueOf, so a body of sales is looked
     * up as SALES regardless of the default locale. A name with no matching constant makes valueOf
     * throw IllegalArgumentException, which is not wrapped because only JsonProcessingException is
     * caught.
     */
    private static OlapReportColumnsResponse getOlapColumnsResponse(ObjectMapper objectMapper, @Nullable String olapReportTypeAsString) {
        try {
            if (StringUtils.isEmpty(olapReportTypeAsString)) {
                throw new IllegalArgumentException("olapReportTypeAsString can't be null or empty");
            }
            OlapReports reportType = OlapReports.valueOf(olapReportTypeAsString.toUpperCase(Locale.ROOT));
            Map<String, OlapReportColumn> reportColumns = OlapReportsApiService.getOlapColumns(reportType);
            return new OlapReportColumnsResponse(objectMapper.writeValueAsString(reportColumns));
        } catch (JsonProcessingException e) {
            throw new IikoBizRequestProcessException(e);
        }
    }

    /**
     * The body is parsed into OlapReportSettingDto and converted to an engine setting before the
     * report is built. The data and the summary are serialized as two separate JSON strings.
     * Catching IOException covers both malformed input in readValue and failures while writing the
     * result.
     */
    private static OlapReportResponse getOlapResponse(ObjectMapper objectMapper, @Nullable String olapReportSettingAsString) {
        try {
            if (StringUtils.isEmpty(olapReportSettingAsString)) {
                throw new IllegalArgumentException("olapReportSettingAsString can't be null or empty");
            }
            OlapReportSettingDto reportSettingDto = objectMapper.readValue(olapReportSettingAsString, OlapReportSettingDto.class);
            OlapReportSetting reportSetting = reportSettingDto.convertToReportSetting();
            Report report = OlapReportsApiService.getOlapReport(reportSetting, true);
            return new OlapReportResponse(
                    objectMapper.writeValueAsString(report.getData()),
                    objectMapper.writeValueAsString(report.getSummaryJson()));
        } catch (IOException e) {
            throw new IikoBizRequestProcessException(e);
        }
    }

    /**
     * Same flow as getOlapResponse, but the report comes from a stored preset id. The date bounds
     * are passed through as the raw strings from the request, without any parsing here.
     */
    private static OlapReportResponse getPresetOlapResponse(ObjectMapper objectMapper, @Nullable String presetOlapReportRequestAsString) {
        try {
            if (StringUtils.isEmpty(presetOlapReportRequestAsString)) {
                throw new IllegalArgumentException("presetOlapReportRequestAsString can't be null or empty");
            }
            PresetOlapReportRequest reportSetting = objectMapper.readValue(presetOlapReportRequestAsString, PresetOlapReportRequest.class);
            Report report = OlapReportsApiService.getOlapReportByPreset(reportSetting.getPresetId(), true, reportSetting.getDateFromAsStr(), reportSetting.getDateToAsStr());
            return new OlapReportResponse(
                    objectMapper.writeValueAsString(report.getData()),
                    objectMapper.writeValueAsString(report.getSummaryJson()));
        } catch (IOException e) {
            throw new IikoBizRequestProcessException(e);
        }
    }

    /**
     * Each preset is serialized on its own, so the response is a list of JSON strings in the
     * iteration order of the returned collection. With no presets, the list is empty.
     */
    private static OlapPresetsResponse getOlapPresetsResponse(ObjectMapper objectMapper) {
        try {
            Collection<OlapReportSettingDto> presets = OlapReportsApiService.getAllOlapPresets();
            List<String> serializedPresets = new ArrayList<>();
            for (OlapReportSettingDto preset : presets) {
                serializedPresets.add(objectMapper.writeValueAsString(preset));
            }
            return new OlapPresetsResponse(serializedPresets);
        } catch (IOException e) {
            throw new IikoBizRequestProcessException(e);
        }
    }
}
