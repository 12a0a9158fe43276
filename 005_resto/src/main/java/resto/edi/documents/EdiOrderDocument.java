/*
 * Persisted purchase order sent to an EDI system. It holds a header with the seller, the receiving
 * store, delivery dates, payer and currency, plus numbered items and an optional XML-serialized
 * list of additional items. Most setters wrap the field change in updating()/update() so the base
 * document tracks the modification. setEdiStatus also stamps modification info and fires one event
 * per status. Before a user save, the store change, the number's uniqueness and each item's
 * required fields are checked, and then the order processor takes over. List records show either
 * the confirmed or the ordered totals, depending on the EDI status.
 */
package resto.edi.documents;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.back.documents.numbering.DocumentNumberManager;
import resto.back.store.AbstractStoreDocument;
import resto.back.store.Store;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.JurPerson;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntityWithItems;
import resto.db.ConstructorWithoutArgs;
import resto.db.ConverterProperties;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.edi.documents.dao.EdiDocumentsDao;
import resto.edi.documents.processing.KonturOrderProcessor;
import resto.edi.systems.EdiSystem;
import resto.front.User;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.collect.CollectionsUtil;

/**
 * Cached root entity whose items are loaded eagerly, kept sorted by item number and cascaded so
 * that removing an item from the list deletes it. Every reference field is stored through the
 * reference entity type, not a join.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class EdiOrderDocument extends AbstractStoreDocument<EdiOrderItem>  implements CachedEntityWithItems {
    // Эдо-система, которой предназначен заказ
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private EdiSystem ediSystem;

    // Хранит уникальный номер документа, выданный ЭДО-системой
    @Embedded
    @Nullable
    private EdiDocumentIdentifier ediId;

    /**
     * Read only by createRecord, and only together with a non-null ediId. Its setter assigns the
     * field directly without the updating()/update() bracket that the other setters use.
     */
    @NotNull
    private boolean isEdiDocument;

    /** Состояние документа в отправке в ЭДО */
    @ConverterProperties(createSetter = false)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EdiOrderStatus ediStatus = EdiOrderStatus.CREATED;

    // Дата отправки заказа
    @Nullable
    private Date sentDate;

    // Акция по условиям поставки
    @Nullable
    private String promoAction;

    // Продавец
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private User seller;

    // Склад приемки заказа
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Store store;

    /**
     * Requested delivery date. List records fall back to it when confirmedDeliveryDate is null.
     */
    @Nullable
    private Date deliveryDate;

    // Дата доставки, подтвержденная поставщиком (если null, используется дата поставки)
    @Nullable
    private Date confirmedDeliveryDate;

    /**
     * Stored as given; nothing in this class interprets it.
     */
    @Nullable
    private String currency;

    // Плательщик
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private JurPerson payer;

    // Позиции заказа
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "ediOrder")
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<EdiOrderItem> items = Lists.newArrayList();

    // Дополнительные позиции
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "EdiOrderDocument"),
            @Parameter(name = "fieldName", value = "additionalItems")
    })
    @Nullable
    private List<EdiAdditionalItem> additionalItems;
    
    /**
     * Used when the entity is materialized from storage. Only field initializers run, so ediStatus
     * starts as CREATED and items empty until the persistence layer fills them.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EdiOrderDocument() {
    }
    
    /**
     * A new order keeps the default EDI status CREATED, has no EDI id and has its flag false until
     * a setter changes them; ediSystem, seller and store must be non-null.
     */
    public EdiOrderDocument(@org.jetbrains.annotations.NotNull EdiSystem ediSystem,
                            @org.jetbrains.annotations.NotNull User seller, @org.jetbrains.annotations.NotNull Store store,
                            @org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull Date dateIncoming) {
        super(documentNumber, dateIncoming);
        this.ediSystem = ediSystem;
        this.seller = seller;
        this.store = store;
    }
    
    /** Возвращает количество позиций ЭДО заказа */
    @Override
    public int getItemsCount() {
        return CollectionsUtil.tryGetSize(items);
    }

    /**
     * Clears the supplier-confirmed values and resets the status to NOT_CONFIRMED before the base
     * class handles the copy, so a duplicated item never inherits its source's confirmation.
     */
    @Override
    protected boolean updateDuplicatedItem(final EdiOrderItem item, final int itemNumber) {
        item.setConfirmedSum(null);
        item.setConfirmedAmount(null);
        item.setConfirmedSumVAT(null);
        item.setConfirmedComment(null);
        item.setConfirmedPrice(null);
        item.setConfirmedPriceVAT(null);
        item.setConfirmedEdiAmountUnit(null);
        item.setConfirmedOnePlaceAmount(null);
        item.setStatus(EdiOrderItemStatus.NOT_CONFIRMED);
        return super.updateDuplicatedItem(item, itemNumber);
    }

    @Nullable
    @Override
    public EdiOrderDocumentListRecord createRecord( ) {
        // The record starts from the EDI system and current EDI status, then takes the common
        // document fields from the base record.
        final EdiOrderDocumentListRecord res = new EdiOrderDocumentListRecord(ediSystem, ediStatus);
        res.copyFrom(super.createRecord());
        // The list shows the order as an EDI document only when the EDI system has issued an id
        // and the flag is set.
        res.setEdiDocument(getEdiId() != null && isEdiDocument());

        // Invoices are looked up by this order's id; null entries are dropped and the set removes
        // duplicates.
        Set<EdiIncomingInvoice> invoiceIds = getInvoicesByOrderId(getId()).stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        res.setInvoiceIds(invoiceIds);

        res.setStoreTo(getStore());
        res.setSeller(getSeller());
        res.setPayer(getPayer());
        // The supplier's confirmed date wins over the requested one: a requested 10th with a
        // confirmed 12th shows the 12th, and with no confirmation it shows the 10th.
        res.setDeliveryDate(getConfirmedDeliveryDate() != null ? getConfirmedDeliveryDate() : getDeliveryDate());
        // Supplier-confirmed figures are shown once the EDI server has confirmed the order, and
        // also when it is discarded or cancelled. For items ordered 5 and 2 but confirmed 4 and 2,
        // a CONFIRMED order shows an amount of 6, while a CREATED order shows 7.
        final boolean getConfirmedSums = res.getStatus().isConfirmedByEdiServer() || res.getStatus() == EdiOrderStatus.DISCARDED || res.getStatus() == EdiOrderStatus.CANCELED;

        if (getConfirmedSums) {
            res.setAmount(DecimalUtils.safeSumNullable(getItems(), EdiOrderItem::getConfirmedAmount));
            // sum carries the VAT-inclusive total and sumWithoutNds the net total, in both
            // branches.
            res.setSum(DecimalUtils.safeSumNullable(getItems(), EdiOrderItem::getConfirmedSumVAT));
            res.setSumWithoutNds(DecimalUtils.safeSumNullable(getItems(), EdiOrderItem::getConfirmedSum));
        } else {
            res.setAmount(DecimalUtils.safeSumNullable(getItems(), EdiOrderItem::getAmount));
            res.setSum(DecimalUtils.safeSumNullable(getItems(), EdiOrderItem::getSumWithVAT));
            res.setSumWithoutNds(DecimalUtils.safeSumNullable(getItems(), EdiOrderItem::getSum));
        }

        return res;
    }

    /** Возвращает список всех складов, затронутых документом. */
    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // An order affects exactly one store, its receiving store.
        return Sets.newHashSet(store);
    }

    @Override
    protected List<EdiOrderItem> getModifiableItems() {
        // Returns the live persisted list, so changes made by the base class through it are what
        // gets saved.
        return this.items;
    }

    @Override
    public DocumentType getType() {
        return DocumentType.EDI_ORDER;
    }
    
    @Override
    public void onBeforeUserSave(@Nullable AbstractDocument oldDocument, @Nullable DocumentStatus newStatus) {
        // Base-class checks run first. The cast relies on the previous version being of this same
        // type.
        super.onBeforeUserSave(oldDocument, newStatus);
        final EdiOrderDocument oldOrderDocument = (EdiOrderDocument) oldDocument;

        // The receiving store can no longer change once any incoming invoice references this
        // order, but it is free to change while none do.
        if (oldOrderDocument != null && !Objects.equals(getStore(), oldOrderDocument.getStore())
                && !getInvoicesByOrderId(getId()).isEmpty()) {
            throw DisplayableException.error(RestoServerErrors.ErrorToChangeEdiOrderStore);
        }

        // Uniqueness is checked only for a new document or a changed number, so re-saving with the
        // same number does not collide with itself. Numbers are checked per document type and per
        // document year.
        if ((oldDocument == null) || !Objects.equals(oldDocument.getDocumentNumber(), getDocumentNumber())) {
            DocumentNumberManager documentNumberManager = RestoServiceLocator.get(DocumentNumberManager.class);
            boolean documentNumberUsed = documentNumberManager.isUsed(DocumentType.EDI_ORDER, DocumentNumberManager.documentYear(this), getDocumentNumber());
            if (documentNumberUsed) {
                throw DisplayableException.error(RestoServerErrors.ErrorToSaveEdiOrderDocumentNumberConflict, getDocumentNumber());
            }
        }

        // Unit, price and sum are required on every item. The missing field names are gathered so
        // that one exception reports all of them for the item.
        for (final EdiOrderItem item : items) {
            final Set<String> requiredFieldsAreNull = Sets.newHashSet();
            if (item.getEdiAmountUnit() == null) {
                requiredFieldsAreNull.add("ediAmountUnit");
            }
            Objects.requireNonNull(item.getEdiAmountUnit());
            if (item.getPrice() == null) {
                requiredFieldsAreNull.add("price");
            }
            if (item.getSum() == null) {
                requiredFieldsAreNull.add("sum");
            }

            if (!requiredFieldsAreNull.isEmpty()) {
                throw RestoException.format("Fields %s are required to set in %s", requiredFieldsAreNull, item);
            }
        }

        // Each of the three known system types hands the document to the same processor. It passes
        // the target status, or the current status when no new one is given. Any other system type
        // does no processing here.
        final KonturOrderProcessor processor = RestoServiceLocator.get(KonturOrderProcessor.class);

        switch (ediSystem.getSystemType()) {
            case KONTUR_EDI_SYSTEM:
                processor.processDocumentSaving(this, newStatus == null ? getStatus() : newStatus);
                break;
            case EXTERNAL_EDI_SYSTEM:
                processor.processDocumentSaving(this, newStatus == null ? getStatus() : newStatus);
                break;
            case UNSPECIFIED_EDI_SYSTEM:
                processor.processDocumentSaving(this, newStatus == null ? getStatus() : newStatus);
            default:
                break;
        }
    }

    /**
     * When the order is known to the entity manager and lies in an open period, the invoices come
     * from the EDI documents DAO. Otherwise a read-only Hibernate criteria query selects incoming
     * invoices whose order id matches, run through the executor. Both createRecord and
     * onBeforeUserSave call this with the document's own id.
     */
    public static Collection<EdiIncomingInvoice> getInvoicesByOrderId(@org.jetbrains.annotations.NotNull Guid orderId) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        EdiOrderDocument ediOrder = em.get(EdiOrderDocument.class, orderId);
        if (ediOrder != null && ediOrder.isInOpenPeriod()) {
            return RestoServiceLocator.get(EdiDocumentsDao.class).getEdiInvoicesByOrderId(orderId);
        }

        RestoExecutor restoExecutor = RestoServiceLocator.get(RestoExecutor.class);

        return restoExecutor.execUnsafe(() -> HibernateSession.execReadonly(() -> {
            return TypedCriteria.forClass(EdiIncomingInvoice.class)
                    .add(EdiIncomingInvoice.EDI_ORDER_ID.isEqualTo(orderId))
                    .list();
        }));
    }

    /**
     * Appends straight to the persisted list, without the updating()/update() bracket the setters
     * use.
     */
    public void addItem(@org.jetbrains.annotations.NotNull final EdiOrderItem item) {
        this.items.add(item);
    }

    /**
     * Undoing processing leaves this document unchanged.
     */
    @Override
    protected void doUndoProcess() {
        // ничего не делаем
    }

    /**
     * На сетевом сервере обрабатывает запросы на отправку и отмену заказа
     * @param itemsToProcess - позиции для обработки
     */
    @Override
    protected void doProcessPartially( final Collection itemsToProcess ) {
        // Only a chain server acts, and only while the order is in a cancel-request or
        // send-request status. The processor then resolves that request; in every other case the
        // call has no effect.
        if (ServerInstance.isChain() && (getEdiStatus() == EdiOrderStatus.CANCELED_REQ || getEdiStatus() == EdiOrderStatus.TO_SEND_REQ)) {
            RestoServiceLocator.get(KonturOrderProcessor.class).processRequestStatuses(this);
        }
    }

    @Override
    @Nullable
    public EdiOrderDocument duplicate(final String newDocumentNumber) {
        // The base copy may be null, and then null is returned unchanged.
        final EdiOrderDocument duplicate = (EdiOrderDocument)super.duplicate(newDocumentNumber);
        if (duplicate != null) {
            // The copy starts over in the EDI workflow. It has status CREATED, no EDI id and no
            // additional items, and every item is unconfirmed with its confirmed values cleared.
            duplicate.setEdiStatus(EdiOrderStatus.CREATED);
            duplicate.setEdiId(null);
            duplicate.setAdditionalItems(null);
            for (final EdiOrderItem item : duplicate.getItems()) {
                item.setStatus(EdiOrderItemStatus.NOT_CONFIRMED);
                item.setConfirmedEdiAmountUnit(null);
                item.setConfirmedAmount(null);
                item.setConfirmedAmountInPrimaryUnits(null);
                item.setConfirmedComment(null);
                item.setConfirmedOnePlaceAmount(null);
                item.setConfirmedPrice(null);
                item.setConfirmedPriceVAT(null);
                item.setConfirmedSum(null);
                item.setConfirmedSumVAT(null);
            }
        }
        return duplicate;
    }
    
    @org.jetbrains.annotations.NotNull
    public EdiSystem getEdiSystem() {
        return this.ediSystem;
    }
    
    public void setEdiSystem(@org.jetbrains.annotations.NotNull final EdiSystem ediSystem) {
        // updating() and update() bracket the assignment so the document registers the change.
        // This order is shared by the other tracked setters.
        updating();
        this.ediSystem = ediSystem;
        update();
    }

    /** Состояние документа в ЭДО */
    @org.jetbrains.annotations.NotNull
    public EdiOrderStatus getEdiStatus() {
        return ediStatus;
    }
    
    /** Состояние документа в ЭДО */
    public void setEdiStatus(@org.jetbrains.annotations.NotNull final EdiOrderStatus ediStatus) {
        // Setting the same status returns early, so no modification stamp is written and no event
        // is fired twice.
        if (getEdiStatus() == ediStatus) {
            return;
        }

        updating();
        // The modification author and time come from the current terminal session's operation.
        setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        this.ediStatus = ediStatus;
        update();
        // Events fire after update(), so listeners see the new status. CANCELED_REQ raises the
        // same cancel event as CANCELED, and statuses without a case fire nothing.
        switch (ediStatus) {
            case TO_SEND:
                EdiDocumentEventsHelper.fireEdiDocumentToSend(this);
                break;
            case SENT:
                EdiDocumentEventsHelper.fireEdiDocumentSent(this);
                break;
            case CONFIRMED:
                EdiDocumentEventsHelper.fireEdiDocumentConfirmed(this);
                break;
            case CONFIRMED_WITH_CHANGES:
                EdiDocumentEventsHelper.fireEdiDocumentConfirmedWithChanges(this);
                break;
            case DESPATCHED:
                EdiDocumentEventsHelper.fireEdiDocumentDespatched(this);
                break;
            case EXECUTED:
                EdiDocumentEventsHelper.fireEdiDocumentExecuted(this);
                break;
            case DISCARDED:
                EdiDocumentEventsHelper.fireEdiDocumentDiscarded(this);
                break;
            case CANCELED:
            case CANCELED_REQ:
                EdiDocumentEventsHelper.fireEdiDocumentCanceled(this);
                break;
            default:
                break;
        }
    }

    /** Дата отправки заказа */
    @Nullable
    public Date getSentDate() {
        return sentDate;
    }

    /** Дата отправки заказа */
    public void setSentDate(@Nullable final Date sentDate) {
        updating();
        // A copy of the date is stored, so later changes to the caller's Date object do not alter
        // the document.
        this.sentDate = DateUtils.copyDate(sentDate);
        update();
    }

    /** Акция по условиям поставки */
    @Nullable
    public String getPromoAction() {
        return promoAction;
    }
    
    /** Акция по условиям поставки */
    public void setPromoAction(@Nullable String promoAction) {
        updating();
        this.promoAction = promoAction;
        update();
    }
    
    /** Продавец */
    @org.jetbrains.annotations.NotNull
    public User getSeller() {
        return seller;
    }
    
    /** Продавец */
    public void setSeller(@org.jetbrains.annotations.NotNull final User seller) {
        updating();
        this.seller = seller;
        update();
    }
    
    /** Склад приемки заказа */
    @org.jetbrains.annotations.NotNull
    public Store getStore() {
        return store;
    }
    
    /** Склад приемки заказа */
    public void setStore(@org.jetbrains.annotations.NotNull final Store store) {
        updating();
        this.store = store;
        update();
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(@Nullable final String currency) {
        updating();
        this.currency = currency;
        update();
    }
    
    /** Дата поставки */
    @Nullable
    public Date getDeliveryDate() {
        return deliveryDate;
    }
    
    /** Дата поставки */
    public void setDeliveryDate(@Nullable final Date deliveryDate) {
        updating();
        // The date is cloned on the way in, but the getter returns the stored instance itself.
        this.deliveryDate = deliveryDate != null ? (Date)deliveryDate.clone() : null;
        update();
    }

    /** Дата доставки, подтвержденная поставщиком (если null, используется дата поставки) */
    @Nullable
    public Date getConfirmedDeliveryDate() {
        return confirmedDeliveryDate;
    }
    
    /** Дата доставки, подтвержденная поставщиком (если null, используется дата поставки) */
    public void setConfirmedDeliveryDate(@Nullable final Date confirmedDeliveryDate) {
        updating();
        this.confirmedDeliveryDate = confirmedDeliveryDate != null ? (Date)confirmedDeliveryDate.clone() : null;
        update();
    }
    
    /** Хранит уникальный номер документа, выданный ЭДО-системой */
    @Nullable
    public EdiDocumentIdentifier getEdiId() {
        return ediId;
    }
    
    /** Хранит уникальный номер документа, выданный ЭДО-системой */
    public void setEdiId(@Nullable final EdiDocumentIdentifier ediId) {
        updating();
        this.ediId = ediId;
        update();
    }

    public boolean isEdiDocument() {
        return isEdiDocument;
    }

    public void setIsEdiDocument(boolean isEdiDocument) {
        this.isEdiDocument = isEdiDocument;
    }

    @Nullable
    public JurPerson getPayer() {
        return payer;
    }

    public void setPayer(@Nullable final JurPerson payer) {
        updating();
        this.payer = payer;
        update();
    }

    @Nullable
    public List<EdiAdditionalItem> getAdditionalItems() {
        return additionalItems;
    }

    /**
     * Stores the given list reference as is; passing null removes all additional items.
     */
    public void setAdditionalItems(@Nullable final List<EdiAdditionalItem> items) {
        updating();
        this.additionalItems = items;
        update();
    }

    /**
     * The list is created on the first addition, because it stays null until then.
     */
    public void addAdditionalItem(@org.jetbrains.annotations.NotNull final EdiAdditionalItem newItem) {
        updating();

        if (additionalItems == null) {
            additionalItems = new ArrayList<>();
        }
        additionalItems.add(newItem);

        update();
    }

    @Override
    protected String toStringOverride() {
        // Adds nothing to the base class's text.
        return super.toStringOverride();
    }
}
