/*
 * Persistent event for one sale, identified by department, cash register, shift, number and a
 * source RAR id, and carrying an EgaisSaleEventStatus through processing. Processing code reads
 * shouldProcess, then records the outcome with markAsTryAgain, markAsError or markAsProcessed; the
 * last also stores the id and number of the resulting EgaisSalesDocument. Each mark method sets
 * dateFirstTry from the operation date only while it is still null, so later calls keep the first
 * value. Every mutator changes fields between updating() and update().
 */
package resto.external.egais.model.markinfo;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.event.RestoEvent;
import resto.event.RestoEventLoader;
import resto.external.egais.model.sales.EgaisSalesDocument;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Событие ЕГАИС, хранящее продажу
 */
@Entity
@AccessType("field")
@TableIndexes({
		// Date is the clustered index; sourceRarId gets its own index, the same column that
		// SOURCE_RAR_ID names for queries.
		@TableIndex(columnNames = {"date"}, clustered = true),
        @TableIndex(columnNames = {"sourceRarId"})
})
@RootCachedEntity(loader = RestoEventLoader.class)
public class EgaisSaleEvent extends RestoEvent implements EgaisEventBase {

    // Typed property name for the sourceRarId field, so queries can refer to the indexed column by
    // a constant rather than a literal.
    public static final Property<String> SOURCE_RAR_ID = new Property<String>("sourceRarId");

    public EgaisSaleEvent(
            Guid id,
            @org.jetbrains.annotations.NotNull EgaisSaleEventStatus status,
            @org.jetbrains.annotations.NotNull DepartmentEntity department,
            @org.jetbrains.annotations.NotNull Date date,
            @org.jetbrains.annotations.NotNull String sourceRarId,
            final @Nullable User barman,
            @org.jetbrains.annotations.NotNull final String cashRegister,
            @org.jetbrains.annotations.NotNull final String shift,
            @org.jetbrains.annotations.NotNull final String number
    ) {
        // Only id and date go to the superclass; processingError, documentId, documentNumber and
        // dateFirstTry start null and are filled by the mark methods or setters.
        super(id, date);
        this.status = status;
        this.department = department;
        this.sourceRarId = sourceRarId;
        this.barman = barman;
        this.cashRegister = cashRegister;
        this.shift = shift;
        this.number = number;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    // Для Hibernate
    @SuppressWarnings("unused")
    protected EgaisSaleEvent() {
        // With field access, the persistence layer fills sourceRarId and the other fields from the
        // row after this constructor runs.
        sourceRarId = null;
    }

    public boolean shouldProcess() {
        // A deleted event is never processed whatever its status; otherwise the status trait
        // decides, so NEW and TRY_AGAIN give true while EXPIRED, ERROR and PROCESSED give false.
        return !deleted && status.shouldProcess();
    }

    @org.jetbrains.annotations.NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    @Nullable
    public Guid getDocumentId() {
        return documentId;
    }

    public void setDocumentId(@Nullable Guid documentId) {
        // Same pattern in every setter: updating() before the assignment and update() after it;
        // new mutators should keep this order.
        updating();
        this.documentId = documentId;
        update();
    }

    @Nullable
    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(@Nullable String documentNumber) {
        updating();
        this.documentNumber = documentNumber;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public EgaisSaleEventStatus getStatus() {
        return status;
    }

    public void setStatus(@org.jetbrains.annotations.NotNull EgaisSaleEventStatus status) {
        updating();
        this.status = status;
        update();
    }

    @Nullable
    public User getBarman() {
        return barman;
    }

    @org.jetbrains.annotations.NotNull
    public String getCashRegister() {
        return cashRegister;
    }

    @org.jetbrains.annotations.NotNull
    public String getShift() {
        return shift;
    }

    @org.jetbrains.annotations.NotNull
    public String getNumber() {
        return number;
    }

    @Nullable
    public String getProcessingError() {
        return processingError;
    }

    @Nullable
    public Date getDateFirstTry() {
        return dateFirstTry;
    }

    public void setDateFirstTry(@Nullable Date dateFirstTry) {
        updating();
        // Unlike the mark methods, this overwrites dateFirstTry even when it is already set, and
        // null clears it.
        this.dateFirstTry = DateUtils.copyDate(dateFirstTry);
        update();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        updating();
        this.deleted = deleted;
        update();
    }

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String sourceRarId;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid documentId;

    @DefaultNull
    @Nullable
    private String documentNumber;

    // Stored as the enum name in a column of MAX_LENGTH characters; EgaisSaleEventStatus refuses
    // longer names when it is loaded, so every name fits.
    @NotNull
    @Column(length = EgaisSaleEventStatus.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisSaleEventStatus status;

    @DefaultNull
    @Nls
    @Nullable
    private String processingError;

    // Set by the first mark call and kept afterwards, e.g. TRY_AGAIN on day D1 and then ERROR on
    // day D2 leaves D1 here.
    @DefaultNull
    @Nullable
    private Date dateFirstTry;

    // Soft-delete flag; while true, shouldProcess returns false regardless of status.
    private boolean deleted;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User barman;

    @org.jetbrains.annotations.NotNull
    private String cashRegister;

    @org.jetbrains.annotations.NotNull
    private String shift;

    @org.jetbrains.annotations.NotNull
    private String number;

    @Override
    protected String toStringOverride() {
        return String.format("%s {status=%s, rarId=%s}", super.toStringOverride(), status, sourceRarId);
    }

    /**
     * Переводит событие в статус, что нужно попробовать обработать позднее.
     *
     * @param message сообщение о причине, по которой не удалось обработать событие
     * @see EgaisSaleEventStatus#mayRenew()
     */
    public void markAsTryAgain(@Nls @org.jetbrains.annotations.NotNull String message) {
        // TRY_AGAIN has SHOULD_PROCESS, so shouldProcess stays true and the event is picked up
        // again, with the message kept in processingError.
        updating();
        this.processingError = message;
        this.status = EgaisSaleEventStatus.TRY_AGAIN;
        if (dateFirstTry == null) {
            dateFirstTry = TerminalSessionImpl.getOpDate();
        }
        update();
    }

    /**
     * Переводит событие в статус, что попытки его обработки окончательно провалились.
     *
     * @param message сообщение о причине
     * @see EgaisSaleEventStatus#mayRenew()
     */
    public void markAsError(@Nls @org.jetbrains.annotations.NotNull String message) {
        updating();
        this.processingError = message;
        // ERROR drops SHOULD_PROCESS, so shouldProcess becomes false, but it has MAY_RENEW, unlike
        // PROCESSED.
        this.status = EgaisSaleEventStatus.ERROR;
        if (dateFirstTry == null) {
            dateFirstTry = TerminalSessionImpl.getOpDate();
        }
        update();
    }

    /**
     * Переводит событие в статус, что оно успешно обработано.
     *
     * @param document документ продажи
     */
    public void markAsProcessed(@org.jetbrains.annotations.NotNull EgaisSalesDocument document) {
        updating();
        // A successful run clears any message left by an earlier TRY_AGAIN, and the document id
        // and number let getDocumentId and getDocumentNumber reach the created sales document.
        this.processingError = null;
        this.status = EgaisSaleEventStatus.PROCESSED;
        this.documentId = document.getId();
        this.documentNumber = document.getDocumentNumber();
        if (dateFirstTry == null) {
            dateFirstTry = TerminalSessionImpl.getOpDate();
        }
        update();
    }

}
