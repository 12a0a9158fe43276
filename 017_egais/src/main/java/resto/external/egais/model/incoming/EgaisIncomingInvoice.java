/*
 * Holds an incoming EGAIS invoice with two separate state fields (processing status and
 * confirmation status), the source and sender registry ids, and ticket and result payloads stored
 * as XML. The base class keeps the shared waybill fields and the item list, and this class adds
 * its own state. Most setters wrap each change in updating() and update(), and setStatus also
 * reruns local reprocessing with the new status. The invoice can build an outgoing repeal request
 * from its items, and picks a date for FIFO ordering from the EGAIS processing date, the creation
 * date or the end of the waybill day.
 */
package resto.external.egais.model.incoming;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.EnumProperty;
import resto.db.hibernate.HibernateUtil;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealItem;
import resto.external.egais.model.repeal.EgaisRequestRepealStatus;
import resto.external.egais.model.repeal.WithRequestRepealOutgoing;
import resto.external.egais.model.ticketinfo.EgaisConfirmTicketData;
import resto.external.egais.model.ticketinfo.EgaisResultData;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Uses field access and the caching loader, and declares a clustered index on (wbDate, wbNumber),
 * so rows are looked up by waybill date first and then by number.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(@TableIndex(columnNames = {"wbDate", "wbNumber"}, clustered = true))
public class EgaisIncomingInvoice extends EgaisAbstractInvoice<EgaisIncomingInvoiceItem> implements WithRequestRepealOutgoing {

    // Property handle tied to the field name "status", so renaming that field means changing this
    // string as well.
    public static final EnumProperty<EgaisIncomingInvoiceStatus> INVOICE_STATUS = new EnumProperty<>("status");

    // Starts at NO_ACK, which is in the EDITABLE group. Its accountable flag is what
    // reprocessLocal and reprocessMarks pass on.
    @NotNull
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisIncomingInvoiceStatus status = EgaisIncomingInvoiceStatus.NO_ACK;

    // Starts at RECEIVED, the only confirm status that is editable.
    @NotNull
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisIncomingInvoiceConfirmStatus confirmStatus = EgaisIncomingInvoiceConfirmStatus.RECEIVED;

    // Required by both the validator and the nullability annotation. Only the no-argument
    // constructor leaves it null.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String sourceRarId;

    @org.jetbrains.annotations.NotNull
    private String senderRarId;

    // Defaults to true for new invoices.
    @NotNull
    private boolean useMarkConfirm = true;

    // Kept as XML through XMLSerializableType. The className and fieldName parameters name this
    // class and field, so they must change if either is renamed.
    @Deprecated
    @Nullable
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisIncomingInvoice"),
            @Parameter(name = "fieldName", value = "egaisConfirmData")
    })
    private EgaisConfirmTicketData egaisConfirmData;

    @DefaultNull
    @Nullable
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisIncomingInvoice"),
            @Parameter(name = "fieldName", value = "ticketActReceiveData")
    })
    private EgaisResultData ticketActReceiveData;

    @Nullable
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisIncomingInvoice"),
            @Parameter(name = "fieldName", value = "supplierConfirmData")
    })
    private EgaisConfirmTicketData supplierConfirmData;

    @DefaultNull
    @Nullable
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EgaisIncomingInvoice"),
            @Parameter(name = "fieldName", value = "ticketActProcessData")
    })
    private EgaisResultData ticketActProcessData;

    // No-argument constructor for Hibernate, which fills the registry ids from the row after
    // building the object.
    protected EgaisIncomingInvoice() {
        this.sourceRarId = null;
        this.senderRarId = null;
    }

    public EgaisIncomingInvoice(@org.jetbrains.annotations.NotNull EgaisApiVersion versionInvoice, boolean isAutomatic, @Nullable DepartmentEntity department,
                                @Nullable String identityId,
                                @org.jetbrains.annotations.NotNull String sourceRarId, @org.jetbrains.annotations.NotNull String senderRarId,
                                @org.jetbrains.annotations.NotNull String wbNumber, @org.jetbrains.annotations.NotNull Date wbDate,
                                @org.jetbrains.annotations.NotNull EgaisOrganizationInfo shipperInfo, @org.jetbrains.annotations.NotNull EgaisOrganizationInfo recipientInfo) {
        // The base class takes all waybill and party data. Only the two registry ids are stored
        // here.
        super(versionInvoice, isAutomatic, department, identityId, wbNumber, wbDate, shipperInfo, recipientInfo);
        this.sourceRarId = sourceRarId;
        this.senderRarId = senderRarId;
    }

    @Override
    public void reprocessLocal() {
        // The flag comes from the current status group. For example, SENT and REPEALED_LATER give
        // true, while NO_ACK and REJECTED give false.
        reprocessLocalImpl(status.isAccountable());
    }

    @Override
    public void reprocessMarks() {
        // Uses the same accountable flag as reprocessLocal, with a fixed true as the second
        // argument.
        reprocessMarksImpl(status.isAccountable(), true);
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_INCOMING_INVOICE;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public List<Enum<?>> getStatusesUntyped() {
        // The order is processing status first, then confirm status, and toStringOverride prints
        // it in that order.
        return Arrays.asList(getStatus(), getConfirmStatus());
    }

    @Nullable
    @Override
    public Date getDateEffectiveForFifo() {
        // Takes the first date that applies. Example: wbDate is the 10th, the invoice was created
        // on the 10th at 14:30, and it has no processing date, so the result is 14:30 rounded. Had
        // it been created on the 11th, the result would be the end of the 10th.
        Date result;
        if (getDateProcessedByEgais() != null) {
            result = HibernateUtil.roundDateStrict(getDateProcessedByEgais());
        } else if (getCreatedInfo() != null && getCreatedInfo().getDate() != null
                && Objects.equals(DateUtils.toStartOfTheDay(getWbDate()), DateUtils.toStartOfTheDay(getCreatedInfo().getDate()))) {
            result = HibernateUtil.roundDateStrict(getCreatedInfo().getDate());// в день получения
        } else {
            // Also used when there is no creation info or no creation date.
            result = DateUtils.toEndOfTheDay(getWbDate());
        }
        return result;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public EgaisRequestRepeal newRequestRepealOutgoing() {
        // Every repeal request built here starts as REQUESTED, and convertItem turns each invoice
        // item into a repeal item.
        return EgaisRequestRepeal.forDocument(this, EgaisRequestRepealStatus.REQUESTED, this::convertItem);
    }

    @org.jetbrains.annotations.NotNull
    private EgaisRequestRepealItem convertItem(@org.jetbrains.annotations.NotNull EgaisIncomingInvoiceItem item) {
        // Generates a new Guid on each call. The quantity is the actual amount when there is one,
        // otherwise the ordered amount. It carries over the item's source BReg id and confirmed
        // marks.
        return new EgaisRequestRepealItem(
                Guid.next(), item.getNum(), item.getProductInfo(),
                item.getProduct(), item.getSupplierProduct(), item.getAmountUnit(), item.getContainerId(),
                item.getPrice(), item.getActualAmountOrAmount(), item.getMarksConfirmed(), null, item.getSourceBRegId()
        );
    }

    public boolean isBRegReceived() {
        // True once any single item has a non-blank BReg id. An empty item list gives false.
        return getItems().stream().anyMatch(i -> StringUtils.isNotBlank(i.getBRegId()));
    }

    public boolean isInvoiceHasPositiveActualAmount() {
        // False when there are no items, or when every actual amount is null or not positive.
        return getItems().stream().anyMatch((item) -> DecimalUtils.isNotNullAndPositive(item.getActualAmount()));
    }

    public boolean isActualAmountsChanged() {
        // True if any item's ordered amount and actual amount are not equal by
        // DecimalUtils.areEqual. An empty item list gives false.
        return getItems().stream().anyMatch((item) -> !DecimalUtils.areEqual(item.getAmount(), item.getActualAmount()));
    }

    @org.jetbrains.annotations.NotNull
    public EgaisIncomingInvoiceStatus getStatus() {
        return status;
    }

    public void setStatus(@org.jetbrains.annotations.NotNull EgaisIncomingInvoiceStatus status) {
        // updating() must run before the field changes and update() after it. reprocessLocal comes
        // last so that it reads the new status's accountable flag.
        updating();
        this.status = status;
        update();
        reprocessLocal();
    }

    @org.jetbrains.annotations.NotNull
    public EgaisIncomingInvoiceConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    // This setter does not reprocess, because reprocessLocal reads only status, not confirmStatus.
    public void setConfirmStatus(@org.jetbrains.annotations.NotNull EgaisIncomingInvoiceConfirmStatus confirmStatus) {
        updating();
        this.confirmStatus = confirmStatus;
        update();
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String getSourceRarId() {
        return sourceRarId;
    }

    public void setSourceRarId(@org.jetbrains.annotations.NotNull String sourceRarId) {
        updating();
        this.sourceRarId = sourceRarId;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public String getSenderRarId() {
        return senderRarId;
    }

    public void setSenderRarId(@org.jetbrains.annotations.NotNull String senderRarId) {
        updating();
        this.senderRarId = senderRarId;
        update();
    }

    public boolean isUseMarkConfirm() {
        return useMarkConfirm;
    }

    public void setUseMarkConfirm(boolean useMarkConfirm) {
        this.useMarkConfirm = useMarkConfirm;
    }

    @Nullable
    public EgaisConfirmTicketData getEgaisConfirmData() {
        return egaisConfirmData;
    }

    public void setEgaisConfirmData(@Nullable EgaisConfirmTicketData egaisConfirmData) {
        updating();
        this.egaisConfirmData = egaisConfirmData;
        update();
    }

    @Nullable
    public EgaisResultData getTicketActReceiveData() {
        return ticketActReceiveData;
    }

    public void setTicketActReceiveData(@Nullable EgaisResultData ticketActReceiveData) {
        updating();
        this.ticketActReceiveData = ticketActReceiveData;
        update();
    }

    @Nullable
    public EgaisConfirmTicketData getSupplierConfirmData() {
        return supplierConfirmData;
    }

    public void setSupplierConfirmData(@Nullable EgaisConfirmTicketData supplierConfirmData) {
        updating();
        this.supplierConfirmData = supplierConfirmData;
        update();
    }

    @Nullable
    public EgaisResultData getTicketActProcessData() {
        return ticketActProcessData;
    }

    public void setTicketActProcessData(@Nullable EgaisResultData ticketActProcessData) {
        updating();
        this.ticketActProcessData = ticketActProcessData;
        update();
    }

    @Override
    public String toStringOverride() {
        // %tF prints wbDate as year-month-day. Statuses are shown as the list from
        // getStatusesUntyped.
        return String.format(
                "%s (%s %s %s, source %s, sender %s, identity %s, wbRegId %s, wbNumber %s, wbDate %tF)",
                defaultToString(this),
                getType(), getDocumentNumber(), getStatusesUntyped(),
                getSourceRarId(), getSenderRarId(),
                getIdentityId(),
                getWbRegId(), getWbNumber(), getWbDate()
        );
    }
}
