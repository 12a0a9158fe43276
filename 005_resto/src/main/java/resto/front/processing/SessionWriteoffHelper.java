package resto.front.processing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.Account;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentType;
import resto.back.sales.DishDeletionStatus;
import resto.back.sales.ItemSaleEvent;
import resto.back.store.ProductKey;
import resto.back.store.SalesDocument;
import resto.back.store.Store;
import resto.back.store.WriteoffDocument;
import resto.back.store.WriteoffDocumentItem;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.PaymentType;
import resto.front.payment.WriteoffPaymentType;

/**
 * The store documents made from the sales of cash sessions: which processor makes the documents of
 * a sale ({@link #getProcessor}), and the documents of a session.
 * <ul>
 * <li>an item deleted without a write-off makes none;</li>
 * <li>an item deleted with a write-off goes into a write-off document, to the account of its
 * removal type (else to the cafe's account of removed dishes);</li>
 * <li>an item written off by a payment type goes into a write-off document to the payment type's
 * account; a configurable payment type with a sales processor of its own uses that one;</li>
 * <li>any other item goes into a sales document ({@link #SALES}).</li>
 * </ul>
 */
public final class SessionWriteoffHelper {

    /** Types of the documents made from the sales of a session. */
    public static final List<Class<? extends PartiallyProcessableDocument<?, ?>>> PARTIALLY_PROCESSABLE_DOCUMENT_TYPES =
            Collections.unmodifiableList(Arrays.<Class<? extends PartiallyProcessableDocument<?, ?>>>asList(
                    SalesDocument.class, WriteoffDocument.class));

    /** Processor of the sales paid by money: the revenue goes to the cafe's revenue account. */
    public static final AbstractSalesProcessor SALES = new AbstractSalesProcessor() {
        @Nullable
        @Override
        public Account getRevenueAccount() {
            return null;
        }
    };

    /** Processor of the items written off. */
    public static final WriteoffProcessor WRITEOFF = new WriteoffProcessor();

    private SessionWriteoffHelper() {
    }

    /** The processor that makes the documents of the sale; null for an item deleted without write-off. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static DocumentProcessor<?, ItemSaleEvent, ?, ? extends PartiallyProcessableDocument<?, ?>> getProcessor(@NotNull ItemSaleEvent event) {
        // The deletion status is checked first, so a deleted item never reaches the payment type
        // checks, even when a write-off payment type paid for it.
        DishDeletionStatus deletion = event.getDeletedWithWriteoff();
        if (deletion == DishDeletionStatus.DELETED_WITHOUT_WRITEOFF) {
            return null;
        }
        if (deletion == DishDeletionStatus.DELETED_WITH_WRITEOFF) {
            return WRITEOFF;
        }
        PaymentType paymentType = event.getWriteoffPaymentType();
        if (paymentType instanceof ConfigurablePaymentType) {
            // A configurable payment type's own sales processor takes precedence over its base
            // type. Without one, the base type decides between write-off and sales.
            if (paymentType.getDocumentProcessor() instanceof AbstractSalesProcessor) {
                return (AbstractSalesProcessor) paymentType.getDocumentProcessor();
            }
            paymentType = ((ConfigurablePaymentType) paymentType).getBasePaymentType();
        }
        // A null payment type, or any type that is not a write-off one, goes to SALES.
        return paymentType instanceof WriteoffPaymentType ? WRITEOFF : SALES;
    }

    /**
     * The store the sale leaves: its own, else the first store of its department, else the first
     * store there is (null when there are no stores).
     */
    @Nullable
    public static Store getStore(@NotNull ItemSaleEvent event) {
        if (event.getStore() != null) {
            return event.getStore();
        }
        List<Store> stores = RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Store.class);
        for (Store store : stores) {
            // An event with no department never matches, so it gets the first store of the list.
            if (event.getDepartment() != null && event.getDepartment().equals(store.getDepartment())) {
                // The store is fetched again by id, so the one returned comes from the entity
                // manager rather than from the list.
                return RestoServiceLocator.get(EntityManager.class).get(Store.class, store.getId());
            }
        }
        return stores.isEmpty() ? null : RestoServiceLocator.get(EntityManager.class).get(Store.class, stores.get(0).getId());
    }

    /** The documents of the types made for the session. */
    @NotNull
    public static List<PartiallyProcessableDocument<?, ?>> getDocumentsBySessionId(
            @NotNull Collection<Class<? extends PartiallyProcessableDocument<?, ?>>> types, @NotNull Guid sessionId) {
        List<PartiallyProcessableDocument<?, ?>> result = new ArrayList<>();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (Class<? extends PartiallyProcessableDocument<?, ?>> type : types) {
            // Every document of each type is scanned, and a document with a null session never
            // matches. A type listed twice adds its documents twice.
            for (PartiallyProcessableDocument<?, ?> document : em.getAll(type)) {
                if (sessionId.equals(document.getSessionId())) {
                    result.add(document);
                }
            }
        }
        return result;
    }

    /**
     * Makes write-off documents: the items of one session, date, store, concept and account go
     * into one document, the amounts of one product into one item of it.
     */
    public static class WriteoffProcessor implements DocumentProcessor<Object, ItemSaleEvent, WriteoffDocumentItem, WriteoffDocument> {

        @NotNull
        @Override
        public DocumentType getDocumentType() {
            return DocumentType.WRITEOFF_DOCUMENT;
        }

        @Nullable
        @Override
        public DocumentHeader getHeader(@NotNull ItemSaleEvent event) {
            // Never null, so every event routed to WRITEOFF makes a document or joins one.
            return new WriteoffDocumentHeader(new DateTime(event.getDate()), event.getConception(), getStore(event),
                    getAccount(event), event.getSessionId());
        }

        /**
         * Account of the write-off: the removal type's for a deleted item, the payment type's for an
         * item written off by a payment type, else the cafe's account of removed dishes.
         */
        @Nullable
        private static Account getAccount(@NotNull ItemSaleEvent event) {
            Account account = null;
            // A removal type takes precedence over the payment type. If the removal type's account
            // is null, the cafe's account is used, not the payment type's.
            if (event.getRemovalType() != null) {
                account = event.getRemovalType().getAccount();
            } else {
                PaymentType paymentType = event.getWriteoffPaymentType();
                if (paymentType instanceof ConfigurablePaymentType) {
                    paymentType = ((ConfigurablePaymentType) paymentType).getBasePaymentType();
                }
                if (paymentType instanceof WriteoffPaymentType) {
                    account = ((WriteoffPaymentType) paymentType).getAccount();
                }
            }
            return account != null ? account : CafeSetup.getCafe().getAccounts().getRemoveDishWithWriteoff();
        }

        @NotNull
        @Override
        public WriteoffDocument createDocument(@NotNull DocumentHeader header) {
            // The header must be a WriteoffDocumentHeader, or the cast throws. The number is set
            // after construction because getNewDocumentNumber takes the document itself.
            WriteoffDocument document = new WriteoffDocument("", (WriteoffDocumentHeader) header);
            document.setDocumentNumber(DocumentService.getNewDocumentNumber(document));
            return document;
        }

        @Override
        public void addEvent(@NotNull WriteoffDocument document, @NotNull ItemSaleEvent event) {
            // Events with one product key add to a single item. For example, events of 0.5 and 1.5
            // of one product give one item of 2.
            ProductKey key = ProductKey.of(event, null, false);
            for (WriteoffDocumentItem item : document.getItems()) {
                if (ProductKey.of(item).equals(key)) {
                    item.addAmount(event.getDishAmount());
                    return;
                }
            }
            // A new item takes the next number, so the third distinct product gets 3. It starts at
            // zero and gets its amount through addAmount, the same way as the merge above.
            WriteoffDocumentItem item = new WriteoffDocumentItem(document, document.getItemsCount() + 1, event.getProduct(), BigDecimal.ZERO);
            item.addAmount(event.getDishAmount());
            document.addItem(item);
        }
    }
}
