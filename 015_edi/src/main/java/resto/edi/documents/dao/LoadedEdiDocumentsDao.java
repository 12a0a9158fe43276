/*
 * Answers lookups of EDI order documents and incoming invoices from entities kept in memory. The
 * constructor builds three indexed views and registers them with the memory entity manager: orders
 * by EDI system and document id, invoices by system, supplier and document id, and invoices by the
 * order they reference. The single-document and by-order lookups read those views, while the two
 * order-listing methods scan every order document. The invoice key function calls
 * getKonturEdiSystem, so the predefined Kontur system record must be resolvable whenever invoices
 * are indexed.
 */
package resto.edi.documents.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.javatuples.Pair;
import org.javatuples.Triplet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.systems.EdiSystem;
import resto.front.User;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.KeyedSortedSet;

/**
 * Реализация DAO к EDI-документам на основе данных, загруженных в память.
 */
public class LoadedEdiDocumentsDao implements EdiDocumentsDao {

    /**
     * Declared with the general interface type; the listing methods use its getAll scan and
     * getKonturEdiSystem uses its strict lookup.
     */
    private final EntityManager entityManager;

    /**
     * Индекс заказов EDI по EDI-системе и номеру документа.
     */
    private final DefaultIndexedView<EdiOrderDocument, Pair<EdiSystem, EdiDocumentIdentifier>, String, Guid> orderIndexByEdiSystemEdiId;

    /**
     * Индекс накладной EDI по EDI-системе, поставщику и номеру документа
     */
    private final DefaultIndexedView<EdiIncomingInvoice, Triplet<EdiSystem, User, EdiDocumentIdentifier>, String, Guid> invoiceIndexByEdiSystemSellerEdiId;

    /**
     * Индекс накладной EDI по заказу.
     */
    private final DefaultIndexedView<EdiIncomingInvoice, Guid, String, Guid> invoiceIndexByEdiOrderId;

    public LoadedEdiDocumentsDao(@NotNull AbstractMemoryEntityManager entityManager) {
        this.entityManager = entityManager;

        // The filter keeps orders without an EDI id out of this index, so getEdiOrder can never
        // return such an order.
        orderIndexByEdiSystemEdiId = new DefaultIndexedView<EdiOrderDocument, Pair<EdiSystem, EdiDocumentIdentifier>, String, Guid>(
            "EdiOrderDocument_konturId",
            o -> Pair.with(o.getEdiSystem(), o.getEdiId()),
            IndexHashingStrategy.EQUALITY,
            o -> o.getEdiId() != null,
            Entity.FUNCTION_ID,
            Ordering.natural(),
            element -> "",
            Ordering.<String>natural(),
            true);

        invoiceIndexByEdiSystemSellerEdiId = new DefaultIndexedView<EdiIncomingInvoice, Triplet<EdiSystem, User, EdiDocumentIdentifier>, String, Guid>(
            "EdiIncomingInvoice_konturId",
            o -> {
                // For Kontur the supplier is replaced by null, so the invoice key depends only on
                // system and document id. For example, a Kontur invoice with id X from supplier A
                // is keyed as (Kontur, null, X), while the same id in another system stays
                // (system, A, X).
                if(Objects.equals(o.getEdiSystem(), getKonturEdiSystem())) {
                    return Triplet.with(o.getEdiSystem(), null, o.getEdiId());
                } else {
                    return Triplet.with(o.getEdiSystem(), o.getSupplier(), o.getEdiId());
                }
            },
            IndexHashingStrategy.EQUALITY,
            o -> o.getEdiId() != null,
            Entity.FUNCTION_ID,
            Ordering.natural(),
            element -> "",
            Ordering.<String>natural(),
            true);

        // Invoices with no order give a null key, and the filter drops them, so only invoices
        // linked to an order appear here.
        invoiceIndexByEdiOrderId = new DefaultIndexedView<EdiIncomingInvoice, Guid, String, Guid>(
            "EdiIncomingInvoice_ediOrderId",
            o -> o.getEdiOrder() == null ? null : o.getEdiOrder().getId(),
            IndexHashingStrategy.EQUALITY,
            o -> o.getEdiOrder() != null,
            Entity.FUNCTION_ID,
            Ordering.natural(),
            element -> "",
            Ordering.<String>natural(),
            false);

        // Registration comes after all three views are built, so the entity manager is never
        // handed an unset view.
        entityManager.addIndexedView(EdiOrderDocument.class, orderIndexByEdiSystemEdiId);
        entityManager.addIndexedView(EdiIncomingInvoice.class, invoiceIndexByEdiSystemSellerEdiId);
        entityManager.addIndexedView(EdiIncomingInvoice.class, invoiceIndexByEdiOrderId);
    }

    @Override
    @NotNull
    public EdiSystem getKonturEdiSystem() {
        // Resolved by its predefined GUID on every call rather than cached in a field.
        return entityManager.getStrict(EdiSystem.class, PredefinedGuids.EDI_SYSTEM_KONTUR_GUID.getId());
    }


    @Override
    @Nullable
    public EdiOrderDocument getEdiOrder(@NotNull EdiSystem ediSystem, @NotNull EdiDocumentIdentifier ediId) {
        return orderIndexByEdiSystemEdiId.getUniqueElement(Pair.with(ediSystem, ediId));
    }

    @Override
    @Nullable
    public EdiIncomingInvoice getEdiInvoice(@NotNull EdiSystem ediSystem, @Nullable User supplier, @NotNull EdiDocumentIdentifier ediId) {
        // For the Kontur system the supplier must be null to match the key built in the
        // constructor; passing a real supplier there finds nothing.
        return invoiceIndexByEdiSystemSellerEdiId.getUniqueElement(Triplet.with(ediSystem, supplier, ediId));
    }

    @NotNull
    public Set<EdiIncomingInvoice> getEdiInvoicesByOrderId(@NotNull Guid orderId) {
        KeyedSortedSet<EdiIncomingInvoice, String> set = invoiceIndexByEdiOrderId.getElements(orderId);
        // The view returns null when no invoice references the order, which is turned into an
        // empty set so the result is never null.
        final Set<EdiIncomingInvoice> result = set == null ? Collections.<EdiIncomingInvoice>emptySet() : set.getElements();
        return result;
    }

    @NotNull
    public List<EdiOrderDocument> getOrdersToSend(@NotNull EdiSystem ediSystem, @Nullable User seller) {
        List<EdiOrderDocument> ordersToSend = Lists.newArrayList();

        // A linear pass over all order documents; no index covers status or seller.
        for(EdiOrderDocument order: entityManager.getAll(EdiOrderDocument.class)) {
            if(!Objects.equals(ediSystem, order.getEdiSystem())) {
                continue;
            }
            // A null seller means orders from every seller are accepted.
            if(seller != null && !Objects.equals(seller, order.getSeller())) {
                continue;
            }

            // An order is taken when it waits to be sent, or when it was cancelled after already
            // being sent, so the cancellation can be passed on. The two statuses exclude each
            // other, so no order is added twice.
            if(order.getEdiStatus() == EdiOrderStatus.TO_SEND) {
                ordersToSend.add(order);
            }

            if(order.getEdiStatus() == EdiOrderStatus.CANCELED && order.getSentDate() != null) {
                ordersToSend.add(order);
            }
        }

        return ordersToSend;
    }

    @Override
    @NotNull
    public List<EdiOrderDocument> getOrdersNotComplete(@NotNull EdiSystem ediSystem, @Nullable User seller) {
        List<EdiOrderDocument> ordersToSend = Lists.newArrayList();

        for(EdiOrderDocument order: entityManager.getAll(EdiOrderDocument.class)) {
            if(!Objects.equals(ediSystem, order.getEdiSystem())) {
                continue;
            }
            if(seller != null && !Objects.equals(seller, order.getSeller())) {
                continue;
            }

            // Keeps every order whose status is not terminal, plus cancelled orders that had been
            // sent. A cancelled order with no sent date is left out.
            if(!order.getEdiStatus().isTerminal() ||
               (order.getEdiStatus() == EdiOrderStatus.CANCELED && order.getSentDate() != null)) {
                ordersToSend.add(order);
            }
        }

        return ordersToSend;
    }
}
