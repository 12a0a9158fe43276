package resto.crm.counteragents.model;

import java.util.Date;

import resto.db.DataClassEntityField;
import resto.utils.DateUtils;

/**
 * Информация по паспорту РФ проверяемой персоны.
 */
@DataClassEntityField
public class CrmRussianPassportInfo {

    private final String series;

    private final String number;

    private final String issuer;

    private final Date issueDate;

    /**
     * All fields stay null here, so every getter may return null.
     */
    @SuppressWarnings("unused")
    protected CrmRussianPassportInfo() {
        this.series = null;
        this.number = null;
        this.issuer = null;
        this.issueDate = null;
    }

    /**
     * Информация по паспорту РФ проверяемой персоны.
     * @param series серия паспорта.
     * @param number номер паспорта.
     * @param issuer кем выдан.
     * @param issueDate дата выдачи.
     */
    public CrmRussianPassportInfo(String series, String number, String issuer, Date issueDate) {
        // No argument is checked, so any value may be null.
        this.series = series;
        this.number = number;
        this.issuer = issuer;
        this.issueDate = DateUtils.copyDate(issueDate);
    }

    /**
     * Серия паспорта.
     */
    public String getSeries() {
        return series;
    }

    /**
     * Номер паспорта.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Кем выдан.
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * Дата выдачи паспорта.
     */
    public Date getIssueDate() {
        // Returns the stored Date instance itself, and changing it changes this object.
        return issueDate;
    }
}
