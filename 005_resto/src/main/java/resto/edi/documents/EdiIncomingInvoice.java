/*
 * Represents an incoming invoice received through an electronic document exchange system, stored
 * alongside ordinary incoming invoices under the discriminator "EDI". It adds the exchange system,
 * an external document identifier, a processing status, an optional linked order, delivery info
 * and a currency. Before a user save it checks the linked order: the invoice cannot be processed
 * while that order is unprocessed, and its store cannot change once an order is linked. The order
 * is then either re-saved with a new revision or compared with its cached copy, depending on
 * whether it lies in an open period. Setters wrap each change in updating() and update().
 */
package resto.edi.documents;

import java.util.Collection;
import java.util.Objects;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.AbstractMemoryEntityManager;
import resto.db.DependsOn;
import resto.db.Guid;
import resto.db.SystemOnlyChangesFilter;
import resto.db.hibernate.Property;
import resto.edi.documents.processing.KonturInvoiceProcessor;
import resto.edi.systems.EdiSystem;
import resto.localization.generated.RestoServerErrors;

/**
 * Приходная ЭДО-накладная
 */
@Entity
@DiscriminatorValue("EDI")
@AccessType("field")
@DependsOn(EdiOrderDocument.class)
public class EdiIncomingInvoice extends IncomingInvoice {

    /**
     * Validation requires this field, but the no-argument constructor leaves it null, so
     * setEdiSystem must be called before the invoice is saved.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private EdiSystem ediSystem;
    @Embedded
    @Nullable
    private EdiDocumentIdentifier ediId;
    /**
     * Each new invoice starts at CREATED; setProcessingStatus changes it and may fire an event.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EdiInvoiceStatus processingStatus = EdiInvoiceStatus.CREATED;
    /**
     * Eager loading means the save checks can read the order's status and period right away.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ediOrder")
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private EdiOrderDocument ediOrder;
    @Embedded
    @Nullable
    private InvoiceDeliveryInfo deliveryInfo;
    @Nullable
    private String currency;

    /**
     * Property path to the linked order's id, for filtering invoices by their order.
     */
    public static final Property<Guid> EDI_ORDER_ID = new Property("ediOrder.id");

    public EdiIncomingInvoice() {
        ediSystem = null;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public DocumentType getType() {
        return DocumentType.INCOMING_INVOICE;
    }

    @Override
    public void onBeforeUserSave(@Nullable AbstractDocument<?> oldDocument, @Nullable DocumentStatus newStatus) {
        super.onBeforeUserSave(oldDocument, newStatus);

        // This cast expects the previous version to be of the same subtype; it is null when there
        // is no previous version.
        EdiIncomingInvoice oldInvoice = (EdiIncomingInvoice) oldDocument;
        // Saving with newStatus PROCESSED while the linked order has any status other than
        // PROCESSED raises a displayable error naming the order's number.
        if (newStatus == DocumentStatus.PROCESSED && ediOrder != null && ediOrder.getStatus() != DocumentStatus.PROCESSED) {
            throw DisplayableException.error(RestoServerErrors.ErrorToProcessInvoiceFromUnprocessedOrder, ediOrder.getDocumentNumber());
        }

        // Objects.equals treats two null stores as equal, so the error is raised only when the
        // store value actually differs on an existing invoice with an order.
        if (oldInvoice != null && this.ediOrder != null && !Objects.equals(this.getDefaultStore(), oldInvoice.getDefaultStore())){
            throw DisplayableException.error(RestoServerErrors.ErrorToChangeEdiInvoiceStore);
        }

        if (ediOrder != null) {
            // In an open period the order is marked as changing, given a new revision and saved,
            // so it is persisted together with this invoice.
            if (ediOrder.isInOpenPeriod()) {
                ediOrder.updating();
                ediOrder.bumpRevision();
                ediOrder.mergeSaveOrUpdate();
            }
            else {
                AbstractMemoryEntityManager memoryEntityManager = RestoServiceLocator.get(AbstractMemoryEntityManager.class);
                // In a closed period the order must stay unchanged. Business fields are compared
                // only when this instance is not the cached one, and any difference aborts the
                // save.
                EdiOrderDocument originEdiOrder = memoryEntityManager.getOrLoadCachedEntity(EdiOrderDocument.class, ediOrder.getId());
                if (originEdiOrder != ediOrder) {
                    SystemOnlyChangesFilter systemChangesFilter = RestoServiceLocator.get(SystemOnlyChangesFilter.class);
                    if (!systemChangesFilter.isBusinessFieldsEqual(ediOrder, originEdiOrder, true))
                        throw RestoException.format("Referenced entity in closed period was unexpectedly changed, it differs from its cached version. %s.", ediOrder);
                }
            }
            // This event fires on every save that has a linked order, whichever period branch ran.
            EdiDocumentEventsHelper.fireEdiOrderManualInvoiceCreated(ediOrder);
        }
    }

    @Override
    protected void doProcessPartially(Collection<IncomingInvoiceItem> itemsToProcess) {
        super.doProcessPartially(itemsToProcess);
        // After the base partial processing, the invoice and its current status are handed to
        // KonturInvoiceProcessor.
        RestoServiceLocator.get(KonturInvoiceProcessor.class).processDocumentSaving(this, getStatus());
    }

    @Override
    public EdiIncomingInvoiceListRecord createRecord() {
        // The second argument is true when the invoice has no external identifier.
        EdiIncomingInvoiceListRecord record = new EdiIncomingInvoiceListRecord(getEdiOrder() == null ? null : getEdiOrder().getId(), getEdiId() == null);
        record.copyFrom(super.createRecord());
        return record;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public EdiIncomingInvoice duplicate(String documentNumber) {
        EdiIncomingInvoice duplicated = (EdiIncomingInvoice)super.duplicate(documentNumber);
        // The copy starts with no external identifier; every other field comes from the base
        // duplicate.
        duplicated.setEdiId(null);
        return duplicated;
    }

    @org.jetbrains.annotations.NotNull
    public EdiSystem getEdiSystem() {
        return ediSystem;
    }

    public void setEdiSystem(@org.jetbrains.annotations.NotNull EdiSystem ediSystem) {
        this.ediSystem = ediSystem;
    }

    @Nullable
    public EdiDocumentIdentifier getEdiId() {
        return ediId;
    }

    public void setEdiId(@Nullable EdiDocumentIdentifier ediId) {
        this.ediId = ediId;
    }

    @org.jetbrains.annotations.NotNull
    public EdiInvoiceStatus getProcessingStatus() {
        return processingStatus;
    }

    public void setProcessingStatus(@org.jetbrains.annotations.NotNull EdiInvoiceStatus processingStatus) {
        // Modification info from the current terminal operation is stamped inside the
        // updating/update bracket, before the new status is stored.
        updating();
        setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        this.processingStatus = processingStatus;
        update();
        // Only TO_SEND, SENT and PAID fire events. Any other status, CREATED included, is just
        // saved.
        switch (processingStatus) {
            case TO_SEND:
                EdiDocumentEventsHelper.fireEdiDocumentToSend(this);
                break;
            case SENT:
                EdiDocumentEventsHelper.fireEdiDocumentSent(this);
                break;
            case PAID:
                EdiDocumentEventsHelper.fireEdiDocumentPaid(this);
                break;
        }
    }

    @Nullable
    public EdiOrderDocument getEdiOrder() {
        return ediOrder;
    }

    public void setEdiOrder(@Nullable EdiOrderDocument ediOrder) {
        // Like the other setters, the change is bracketed by updating() and update() so it is
        // tracked as a modification.
        updating();
        this.ediOrder = ediOrder;
        update();
    }

    @Nullable
    public InvoiceDeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(@Nullable InvoiceDeliveryInfo deliveryInfo) {
        updating();
        this.deliveryInfo = deliveryInfo;
        update();
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(@Nullable String currency) {
        updating();
        this.currency = currency;
        update();
    }
}
