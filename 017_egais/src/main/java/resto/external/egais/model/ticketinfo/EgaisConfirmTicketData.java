/*
 * Stores a ticket's number, date and free-text notes, all optional, as an immutable value embedded
 * in persisted entities, with value equality over the three fields.
 */
package resto.external.egais.model.ticketinfo;

import java.util.Date;
import java.util.Objects;

import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.utils.DateUtils;

@DataClassEntityField
public class EgaisConfirmTicketData {
    @Nullable
    private final String ticketNumber;
    @Nullable
    private final Date ticketDate;
    @Nullable
    @Type(type = "text")
    private final String notes;

    /**
     * Leaves all three fields null for instantiation without arguments.
     */
    protected EgaisConfirmTicketData() {
        this.ticketNumber = null;
        this.ticketDate = null;
        this.notes = null;
    }

    public EgaisConfirmTicketData(@Nullable String ticketNumber, @Nullable Date ticketDate, @Nullable String notes) {
        super();
        this.ticketNumber = ticketNumber;
        this.ticketDate = DateUtils.copyDate(ticketDate);
        this.notes = notes;
    }

    @Nullable
    public String getTicketNumber() {
        return ticketNumber;
    }

    @Nullable
    public Date getTicketDate() {
        return ticketDate;
    }

    @Nullable
    public String getNotes() {
        return notes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a subclass instance never equals a plain
        // EgaisConfirmTicketData.
        if (o == null || getClass() != o.getClass()) return false;

        EgaisConfirmTicketData that = (EgaisConfirmTicketData) o;

        return Objects.equals(ticketNumber, that.ticketNumber) &&
                Objects.equals(ticketDate, that.ticketDate) &&
                Objects.equals(notes, that.notes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ticketNumber, ticketDate, notes);
    }

    @Override
    public String toString() {
        // %tF prints the date as year-month-day and %<tT reuses the same argument for
        // hour:minute:second; a null ticketDate prints null for both, e.g.
        // EgaisConfirmTicketData[17 on null null, 'x'].
        return String.format("%s[%s on %tF %<tT, '%s']", getClass().getSimpleName(), ticketNumber, ticketDate, notes);
    }
}
