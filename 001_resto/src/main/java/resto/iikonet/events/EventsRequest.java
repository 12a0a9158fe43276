/*
 * Carries the parameters of a journal request as read from a JSON message body. It holds the date
 * range as raw strings, a starting revision, the metadata fields to match and order numbers. Each
 * field is bound to a JSON key by @JsonProperty, and the getters and setters are plain accessors.
 */
package resto.iikonet.events;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Данные запроса на получение ивентов.
 */
public class EventsRequest {

    /**
     * The JSON key is "dateFrom", not the field name. Renaming the field is harmless, but changing
     * the annotation changes the message format.
     */
    @JsonProperty("dateFrom")
    private String dateFromAsStr;

    @JsonProperty("dateTo")
    private String dateToAsStr;

    /**
     * A primitive int, so when "fromRevision" is missing from the JSON it stays 0. The two lists
     * stay null when their keys are absent.
     */
    @JsonProperty("fromRevision")
    private int fromRevision;

    @JsonProperty("metadataFields")
    private List<String> metadataFields;

    @JsonProperty("orderNums")
    private List<String> orderNums;

    /**
     * A no-argument constructor for Jackson, which creates the object this way and then fills the
     * fields from the annotated keys.
     */
    protected EventsRequest() {
    }

    /**
     * Stores the given lists as references, with no copying.
     */
    public EventsRequest(String dateFromAsStr, String dateToAsStr, int fromRevision, List<String> metadataFields, List<String> orderNums) {
        this.dateFromAsStr = dateFromAsStr;
        this.dateToAsStr = dateToAsStr;
        this.fromRevision = fromRevision;
        this.metadataFields = metadataFields;
        this.orderNums = orderNums;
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

    public int getFromRevision() {
        return fromRevision;
    }

    public void setFromRevision(int fromRevision) {
        this.fromRevision = fromRevision;
    }

    public List<String> getMetadataFields() {
        return metadataFields;
    }

    public void setMetadataFields(List<String> metadataFields) {
        this.metadataFields = metadataFields;
    }

    public List<String> getOrderNums() {
        return orderNums;
    }

    public void setOrderNums(List<String> orderNums) {
        this.orderNums = orderNums;
    }
}
