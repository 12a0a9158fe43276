/*
 * Answers EDI document queries in database mode by loading every entity of a type through the
 * EntityManager and filtering the result in memory. The Kontur system is read by its predefined
 * id, and getEdiInvoice uses it to decide whether the supplier takes part in matching. The single
 * lookups pass their matches to firstOrNull. The set and list lookups return empty collections
 * when nothing matches.
 */
package resto.edi.documents.dao;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.systems.EdiSystem;
import resto.front.User;
import resto.utils.collect.CollectionsUtil;

/**
 * DAO к EDI-документам при работе с базой данных (db-mode): документы читаются из базы, отбор тот
 * же, что в {@link LoadedEdiDocumentsDao}.
 */
public class DbEdiDocumentsDao implements EdiDocumentsDao {

    private final EntityManager entityManager;

    public DbEdiDocumentsDao(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    @NotNull
    public EdiSystem getKonturEdiSystem() {
        return entityManager.getStrict(EdiSystem.class, PredefinedGuids.EDI_SYSTEM_KONTUR_GUID.getId());
    }

    @Override
    @Nullable
    public EdiOrderDocument getEdiOrder(@NotNull EdiSystem ediSystem, @NotNull EdiDocumentIdentifier ediId) {
        // Both the system and the identifier must match; if several documents match, firstOrNull
        // chooses among them in the order getAll returned.
        return CollectionsUtil.firstOrNull(entityManager.getAll(EdiOrderDocument.class).stream()
                .filter(o -> ediSystem.equals(o.getEdiSystem()) && ediId.equals(o.getEdiId()))
                .collect(Collectors.toList()));
    }

    /** Для системы Контур поставщик не учитывается и должен быть null, как в индексе {@link LoadedEdiDocumentsDao}. */
    @Override
    @Nullable
    public EdiIncomingInvoice getEdiInvoice(@NotNull EdiSystem ediSystem, @Nullable User supplier, @NotNull EdiDocumentIdentifier ediId) {
        // This is computed once, before filtering, so the Kontur system is read a single time
        // rather than once per invoice.
        final boolean kontur = ediSystem.equals(getKonturEdiSystem());
        // For Kontur, null takes the place of the invoice's supplier, so only a null supplier
        // argument matches. For other systems, the argument must equal the invoice's supplier, and
        // null matches only an invoice with no supplier.
        return CollectionsUtil.firstOrNull(entityManager.getAll(EdiIncomingInvoice.class).stream()
                .filter(i -> ediSystem.equals(i.getEdiSystem()) && ediId.equals(i.getEdiId())
                        && Objects.equals(supplier, kontur ? null : i.getSupplier()))
                .collect(Collectors.toList()));
    }

    @Override
    @NotNull
    public Set<EdiIncomingInvoice> getEdiInvoicesByOrderId(@NotNull Guid orderId) {
        // Invoices without a linked order are skipped before their order id is read.
        return entityManager.getAll(EdiIncomingInvoice.class).stream()
                .filter(i -> i.getEdiOrder() != null && orderId.equals(i.getEdiOrder().getId()))
                .collect(Collectors.toSet());
    }

    @Override
    @NotNull
    public List<EdiOrderDocument> getOrdersNotComplete(@NotNull EdiSystem ediSystem, @Nullable User seller) {
        // A null seller accepts any seller. Terminal statuses are dropped, except CANCELED orders
        // with a sent date; a cancellation that was already sent still counts as not complete.
        return entityManager.getAll(EdiOrderDocument.class).stream()
                .filter(o -> ediSystem.equals(o.getEdiSystem()) && (seller == null || seller.equals(o.getSeller())))
                .filter(o -> !o.getEdiStatus().isTerminal()
                        || (o.getEdiStatus() == EdiOrderStatus.CANCELED && o.getSentDate() != null))
                .collect(Collectors.toList());
    }
}
