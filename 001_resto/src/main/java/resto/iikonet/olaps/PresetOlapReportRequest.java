/*
 * Request body for a preset-based OLAP report, bound by Jackson from the JSON keys presetId,
 * dateFrom and dateTo. The dates stay strings and are handed on unparsed.
 */
package resto.iikonet.olaps;

import com.fasterxml.jackson.annotation.JsonProperty;

import resto.db.Guid;

public class PresetOlapReportRequest {
    @JsonProperty("presetId")
    private Guid presetId;
    @JsonProperty("dateFrom")
    private String dateFromAsStr;
    @JsonProperty("dateTo")
    private String dateToAsStr;

    /**
     * No-argument constructor for Jackson's readValue in OlapsMqReader, which creates the object
     * empty and then fills it from the JSON.
     */
    protected PresetOlapReportRequest() {
    }

    public PresetOlapReportRequest(Guid presetId, String dateFromAsStr, String dateToAsStr) {
        this.presetId = presetId;
        this.dateFromAsStr = dateFromAsStr;
        this.dateToAsStr = dateToAsStr;
    }

    public Guid getPresetId() {
        return presetId;
    }

    public void setPresetId(Guid presetId) {
        this.presetId = presetId;
    }

    public String getDateFromAsStr() {
        return dateFromAsStr;
    }

    public void setDateFromAsStr(String dateFromAsStr) {
        this.dateFromAsStr = dateFromAsStr;
    }

    public String getDateToAsStr() {
        return dateToAsStr;
    }

    public void setDateToAsStr(String dateToAsStr) {
        this.dateToAsStr = dateToAsStr;
    }
}
