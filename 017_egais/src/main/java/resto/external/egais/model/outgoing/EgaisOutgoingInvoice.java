/*
 * Persists one outgoing EGAIS invoice together with its items, which are EgaisOutgoingInvoiceItem
 * rows. It keeps two separate statuses: a processing status, which starts at NO_ACK, and a
 * recipient confirmation status, which starts at NOT_CONFIRMED. It also stores the sender and
 * destination RAR ids and an XML-serialized result for each ticket exchanged with EGAIS. Every
 * setter wraps its write in updating() before and update() after. setStatus then calls
 * reprocessLocal, so the base class recomputes local data with the new status's accountable flag.
 * The class also picks the date used for FIFO ordering and builds a repeal request from its items.
 */
package resto.external.egais.model.outgoing;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.HibernateUtil;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealItem;
import resto.external.egais.model.repeal.EgaisRequestRepealStatus;
import resto.external.egais.model.repeal.WithRequestRepealIncoming;
import resto.external.egais.model.ticketinfo.EgaisConfirmData;
import resto.external.egais.model.ticketinfo.EgaisConfirmTicketData;
import resto.external.egais.model.ticketinfo.EgaisResultData;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.utils.DateUtils;

/**
 * Исходящая накладная.
 */
@Entity
@AccessType(value = "field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(@TableIndex(columnNames = {"wbDate", "wbNumber"}, clustered = true))
public class EgaisOutgoingInvoice
        extends EgaisAbstractInvoice<EgaisOutgoingInvoiceItem>
        implements WithRequestRepealIncoming {

    // Property handle on the wbNumber column for comparisons in queries; wbNumber forms the
    // clustered index together with wbDate.
    public static final ComparableProperty<String> WB_NUMBER = new ComparableProperty<>("wbNumber");

    /**
     * Тип исходящей накладной.
     */
    @NotNull
    @Column(length = EgaisOutgoingInvoiceType.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisOutgoingInvoiceType outgoingInvoiceType;

    /**
     * Статус накладной (без учета статуса подтверждения).
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisOutgoingInvoiceStatus status = EgaisOutgoingInvoiceStatus.NO_ACK;

    /**
     * Статус подтверждения накладной.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisOutgoingInvoiceConfirmStatus confirmStatus = EgaisOutgoingInvoiceConfirmStatus.NOT_CONFIRMED;

    /**
     * Идентификатор ЕГАИС отправителя
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String senderRarId;

    /**
     * Идентификатор ЕГАИС получателя
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String destinationRarId;

    /**
     * Идентификатор документа WayBillAct.
     */
    @Nullable
    @DefaultNull
    private String replyIdAct;

    /**
     * Результат первичного подтверждения
     * получения исходящей накладной.
     */
    @Deprecated
    @Nullable
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisOutgoingInvoice"),
            @Parameter(name = "fieldName", value = "egaisConfirmData")
    })
    private EgaisConfirmTicketData egaisConfirmData;

    /**
     * Результат подтверждения отправки подтверждения получения исходящей накладной в ЕГАИС.
     */
    @Nullable
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
        @Parameter(name = "className", value = "EgaisOutgoingInvoice"),
        @Parameter(name = "fieldName", value = "ticketSentReceiveData")
    })
    private EgaisResultData ticketSentReceiveData;

    /**
     * Результат обработки квитанции для исходящей накладной.
     */
    @Nullable
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
        @Parameter(name = "className", value = "EgaisOutgoingInvoice"),
        @Parameter(name = "fieldName", value = "ticketSentProcessData")
    })
    private EgaisResultData ticketSentProcessData;

    /**
     * Результат подтверждения или отказа получателя.
     */
    @Nullable
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisOutgoingInvoice"),
            @Parameter(name = "fieldName", value = "recipientConfirmData")
    })
    private EgaisConfirmData recipientConfirmData;

    /**
     * Результат подтверждения отправки ответа на подтверждение получателя.
     */
    @Nullable
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
        @Parameter(name = "className", value = "EgaisOutgoingInvoice"),
        @Parameter(name = "fieldName", value = "ticketChangedReceiveData")
    })
    private EgaisResultData ticketChangedReceiveData;

    /**
     * Результат обработки квитанции на ответ получателю для исходящей накладной.
     */
    @Nullable
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
        @Parameter(name = "className", value = "EgaisOutgoingInvoice"),
        @Parameter(name = "fieldName", value = "ticketChangedProcessData")
    })
    private EgaisResultData ticketChangedProcessData;

    // Only for the persistence layer: the required fields stay null until the loader fills them
    // from the row, so an instance built this way must not be used directly.
    @ConstructorWithoutArgs
    protected EgaisOutgoingInvoice() {
        outgoingInvoiceType = null;
        senderRarId = null;
        destinationRarId = null;
    }

    // The two statuses come from the field initializers, NO_ACK and NOT_CONFIRMED. The shared
    // document fields are passed to the base class; only the type and the two RAR ids are stored
    // here.
    public EgaisOutgoingInvoice(
        @org.jetbrains.annotations.NotNull EgaisOutgoingInvoiceType outgoingInvoiceType,
        @org.jetbrains.annotations.NotNull EgaisApiVersion versionInvoice,
        boolean isAutomatic,
        @Nullable DepartmentEntity department,
        @Nullable String identityId,
        @org.jetbrains.annotations.NotNull String senderRarId,
        @org.jetbrains.annotations.NotNull String destinationRarId,
        @org.jetbrains.annotations.NotNull String wbNumber,
        @org.jetbrains.annotations.NotNull Date wbDate,
        @org.jetbrains.annotations.NotNull EgaisOrganizationInfo shipperInfo,
        @org.jetbrains.annotations.NotNull EgaisOrganizationInfo recipientInfo)
    {
        super(versionInvoice, isAutomatic, department, identityId, wbNumber, wbDate, shipperInfo, recipientInfo);
        this.outgoingInvoiceType = outgoingInvoiceType;
        this.senderRarId = senderRarId;
        this.destinationRarId = destinationRarId;
    }

    // The base-class recomputation is told whether the current processing status is accountable.
    // setStatus calls this after every change, so the recomputation always sees the new status.
    @Override
    public void reprocessLocal() {
        reprocessLocalImpl(status.isAccountable());
    }

    // Uses the same accountable flag as reprocessLocal, so marks and local data are recomputed
    // under the same rule.
    @Override
    public void reprocessMarks() {
        reprocessMarksImpl(status.isAccountable(), false);
    }

    /**
     * Возвращает новое значение идентификатора для документа.
     *
     * @return новое значение идентификатора
     */
    @org.jetbrains.annotations.NotNull
    public static String newIdentityId(final @org.jetbrains.annotations.NotNull EgaisOutgoingInvoice invoice) {
        // Builds localized text from the invoice's wbNumber and the terminal session's current
        // operation date, formatted with DATETIME_FORMAT. Two calls at different operation times
        // therefore give different ids for the same invoice.
        return LocalizationUtil.getMessage(
                RestoServerResources.DocumentEgaisInvoice_n_saved_date,
                new Object[]{
                        invoice.getWbNumber(),
                        DateUtils.DATETIME_FORMAT.format(TerminalSessionImpl.getOpDate())
                }
        );
    }

    @Override
    public @org.jetbrains.annotations.NotNull EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_OUTGOING_INVOICE;
    }

    /**
     * Возвращает список всех состояний документа.
     */
    @Override
    public @org.jetbrains.annotations.NotNull List<Enum<?>> getStatusesUntyped() {
        // The order is fixed: the processing status first, then the confirmation status.
        // toStringOverride prints this list as it is.
        return Arrays.asList(getStatus(), getConfirmStatus());
    }

    @Override
    public @org.jetbrains.annotations.NotNull String getSourceRarId() {
        // For an outgoing document, the source of the goods is the sender.
        return getSenderRarId();
    }

    @Override
    public @Nullable Date getDateEffectiveForFifo() {
        // The checks run in order of priority. First, the EGAIS processing date is used, rounded.
        // Next, a modification made on the same calendar day as wbDate is used, rounded. Otherwise
        // the end of the wbDate day is used. Example: with wbDate on the 10th, a modification at
        // 15:30 on the 10th gives 15:30, while a modification on the 11th gives the end of the
        // 10th.
        if (getDateProcessedByEgais() != null) {
            // Если есть дата обработки в ЕГАИС, то используем ее
            return HibernateUtil.roundDateStrict(getDateProcessedByEgais());
        } else if (getModifiedInfo() != null && getModifiedInfo().getDate() != null
                && Objects.equals(DateUtils.toStartOfTheDay(getWbDate()), DateUtils.toStartOfTheDay(getModifiedInfo().getDate()))) {
            // Если накладная изменена в тот же день, что и её дата, то используем дату изменения
            return HibernateUtil.roundDateStrict(getModifiedInfo().getDate());
        } else
            // Иначе используем конец дня накладной
            return DateUtils.toEndOfTheDay(getWbDate());
    }

    // The new repeal request starts with status RECEIVED, and each invoice item is mapped to a
    // repeal item by convertItem.
    @Override
    public @org.jetbrains.annotations.NotNull EgaisRequestRepeal newRequestRepealIncoming() {
        // @formatter:off
        return EgaisRequestRepeal.forDocument(
                this,
                EgaisRequestRepealStatus.RECEIVED,
                this::convertItem
        );
        // @formatter:on
    }

    private @org.jetbrains.annotations.NotNull EgaisRequestRepealItem convertItem(final @org.jetbrains.annotations.NotNull EgaisOutgoingInvoiceItem i) {
        // Each repeal item gets a fresh Guid. It copies the product data, the price and the
        // confirmed marks, takes its amount from getActualAmountOrAmount, and takes the source B
        // reg id that the item resolves from prevBRegId.
        return new EgaisRequestRepealItem(
                Guid.next(),
                i.getNum(),
                i.getProductInfo(),
                i.getProduct(),
                i.getSupplierProduct(),
                i.getAmountUnit(),
                i.getContainerId(),
                i.getPrice(),
                i.getActualAmountOrAmount(),
                i.getMarksConfirmed(),
                null,
                i.getSourceBRegId()
        );
    }

    @org.jetbrains.annotations.NotNull
    public EgaisOutgoingInvoiceType getOutgoingInvoiceType() {
        return outgoingInvoiceType;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisOutgoingInvoiceStatus getStatus() {
        return status;
    }

    // The order matters. updating() comes before the write and update() after it. reprocessLocal
    // runs last so that it reads the status just written.
    public void setStatus(@org.jetbrains.annotations.NotNull EgaisOutgoingInvoiceStatus status) {
        updating();
        this.status = status;
        update();

        reprocessLocal();
    }

    @org.jetbrains.annotations.NotNull
    public EgaisOutgoingInvoiceConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    // Unlike setStatus, this setter does not call reprocessLocal: a change of confirmation status
    // alone does not trigger local recomputation.
    public void setConfirmStatus(@org.jetbrains.annotations.NotNull EgaisOutgoingInvoiceConfirmStatus confirmStatus) {
        updating();
        this.confirmStatus = confirmStatus;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public String getSenderRarId() {
        return senderRarId;
    }

    @org.jetbrains.annotations.NotNull
    public String getDestinationRarId() {
        return destinationRarId;
    }

    @Nullable
    public String getReplyIdAct() {
        return replyIdAct;
    }

    // Uses the same updating()/update() bracket as the other setters, with no reprocessing; null
    // is accepted.
    public void setReplyIdAct(@Nullable String replyIdAct) {
        updating();
        this.replyIdAct = replyIdAct;
        update();
    }

    @Nullable
    public EgaisConfirmTicketData getEgaisConfirmData() {
        return egaisConfirmData;
    }

    // The field is deprecated but can still be written, so stored values can be kept or cleared.
    public void setEgaisConfirmData(@Nullable EgaisConfirmTicketData egaisConfirmData) {
        updating();
        this.egaisConfirmData = egaisConfirmData;
        update();
    }

    @Nullable
    public EgaisResultData getTicketSentReceiveData() {
        return ticketSentReceiveData;
    }

    // Stores the result of the ticket for the receipt confirmation that was sent; null clears it.
    public void setTicketSentReceiveData(@Nullable EgaisResultData ticketSentReceiveData) {
        updating();
        this.ticketSentReceiveData = ticketSentReceiveData;
        update();
    }

    @Nullable
    public EgaisResultData getTicketSentProcessData() {
        return ticketSentProcessData;
    }

    public void setTicketSentProcessData(@Nullable EgaisResultData ticketSentProcessData) {
        updating();
        this.ticketSentProcessData = ticketSentProcessData;
        update();
    }

    @Nullable
    public EgaisConfirmData getRecipientConfirmData() {
        return recipientConfirmData;
    }

    // Stores the recipient's confirmation or refusal. Updating confirmStatus to match is done
    // separately, through setConfirmStatus.
    public void setRecipientConfirmData(@Nullable EgaisConfirmData recipientConfirmData) {
        updating();
        this.recipientConfirmData = recipientConfirmData;
        update();
    }

    @Nullable
    public EgaisResultData getTicketChangedReceiveData() {
        return ticketChangedReceiveData;
    }

    public void setTicketChangedReceiveData(@Nullable EgaisResultData ticketChangedReceiveData) {
        updating();
        this.ticketChangedReceiveData = ticketChangedReceiveData;
        update();
    }

    @Nullable
    public EgaisResultData getTicketChangedProcessData() {
        return ticketChangedProcessData;
    }

    public void setTicketChangedProcessData(final @Nullable EgaisResultData ticketChangedProcessData) {
        updating();
        this.ticketChangedProcessData = ticketChangedProcessData;
        update();
    }

    @Override
    public String toStringOverride() {
        // %tF prints wbDate as year-month-day. Both statuses are included through
        // getStatusesUntyped, in that method's order.
        return String.format("%s (%s %s %s, source %s, destination %s, identity %s, wbRegId %s, wbNumber %s, wbDate %tF)",
                defaultToString(this),
                getType(), getDocumentNumber(), getStatusesUntyped(), getSourceRarId(), getDestinationRarId(),
                getIdentityId(),
                getWbRegId(), getWbNumber(), getWbDate()
        );
    }
}
