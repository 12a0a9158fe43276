/*
 * Captures the outcome of an EGAIS ticket as status, date, optional operation name and comment.
 * The static factories read either the ticket's Result section or its OperationResult section,
 * converting the conclusion through EgaisResultStatus.fromConclusionTypeStrict. newTicketAnyData
 * combines the two with a fixed preference. Fields carry both Hibernate Validator and JetBrains
 * NotNull annotations where a value is required.
 */
package resto.external.egais.model.ticketinfo;

import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.Objects;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.external.egais.dto.generated.TicketType;
import resto.utils.DateUtils;

@DataClassEntityField
public class EgaisResultData {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final EgaisResultStatus status;
    @Nullable
    private final Date date;
    @Nullable
    private final String operation;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String comment;

    /**
     * Instantiation without arguments; status and comment start null despite their NotNull
     * annotations.
     */
    protected EgaisResultData() {
        this.status = null;
        this.date = null;
        this.operation = null;
        this.comment = null;
    }

    public EgaisResultData(@org.jetbrains.annotations.NotNull EgaisResultStatus status, @Nullable Date date, @Nullable String operation, @org.jetbrains.annotations.NotNull String comment) {
        this.status = status;
        this.date = DateUtils.copyDate(date);
        this.operation = operation;
        this.comment = comment;
    }

    @org.jetbrains.annotations.NotNull
    public static EgaisResultData newTicketAnyData(@org.jetbrains.annotations.NotNull TicketType ticket) {
        // Both sections are converted before the choice is made, so an unsupported conclusion in
        // Result throws even when OperationResult is present.
        final EgaisResultData receiveData = newTicketReceiveDataNullable(ticket);
        final EgaisResultData processData = newTicketProcessDataNullable(ticket);

        // OperationResult wins over Result when both exist; for example, a ticket with both
        // sections yields data whose operation is set.
        if (processData != null) {
            return processData;
        } else if (receiveData != null) {
            return receiveData;
        } else {
            // Reached only when the ticket has neither a Result nor an OperationResult section.
            throw RestoException.format("Malformed ticket: both conclusion and operation result are null: %s, %s", ticket, ticket.sourceLocation());
        }
    }

    @Nullable
    public static EgaisResultData newTicketReceiveDataNullable(@org.jetbrains.annotations.NotNull TicketType ticket) {
        // Result carries no operation name, so operation is null in every instance built here;
        // ticket.getResult() is read again for each field.
        return ticket.getResult() == null ? null : new EgaisResultData(
                EgaisResultStatus.fromConclusionTypeStrict(ticket.getResult().getConclusion()),
                ticket.getResult().getConclusionDate(),
                null,
                ticket.getResult().getComments()
        );
    }

    @Nullable
    public static EgaisResultData newTicketProcessDataNullable(@org.jetbrains.annotations.NotNull TicketType ticket) {
        // Fills operation from the operation result's name, which is the field that sets this data
        // apart from receive data.
        return ticket.getOperationResult() == null ? null : new EgaisResultData(
                EgaisResultStatus.fromConclusionTypeStrict(ticket.getOperationResult().getOperationResult()),
                ticket.getOperationResult().getOperationDate(),
                ticket.getOperationResult().getOperationName(),
                ticket.getOperationResult().getOperationComment()
        );
    }

    @org.jetbrains.annotations.NotNull
    public EgaisResultStatus getStatus() {
        return status;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    @Nullable
    public String getOperation() {
        return operation;
    }

    @org.jetbrains.annotations.NotNull
    public String getComment() {
        return comment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EgaisResultData that = (EgaisResultData) o;

        // status is an enum, so identity comparison is enough.
        return status == that.status &&
                Objects.equals(date, that.date) &&
                Objects.equals(operation, that.operation) &&
                comment.equals(that.comment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, date, operation, comment);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("status", status)
                .add("date", String.format("%tF %<tT", date))
                .add("operation", operation)
                .add("comment", comment)
                .toString();
    }
}
