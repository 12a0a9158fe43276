/*
 * Keeps in-memory indexed views over loaded incoming EGAIS invoices, B-tickets and mark
 * confirmations, so that callers can look documents up by key without querying storage. The
 * constructor builds seven DefaultIndexedView instances and registers each with the entity manager
 * under the class it indexes. Each public method then reads exactly one of those views. Five views
 * are unique and are read through getUniqueElement. The other views group several documents per
 * key and keep them ordered by a date, which the list-returning methods pass on, reverse or cut by
 * range.
 */
package resto.external.egais.dao;

import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.javatuples.Quintet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.external.AbstractExternalDocument;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisBTicket;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.markinfo.EgaisMarkConfirm;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.IntervalCriteria;

public class LoadedEgaisIncomingDocumentsDao {

    /**
     * Индекс, содержащий все накладные из ЕГАИС, уникальные по идентификатору (identity),
     * номеру, дате товарно-транспортной накладной (wbNumber, wbDate), отправителю и получателю.
     */
    private final DefaultIndexedView<EgaisIncomingInvoice, Quintet<String, String, Date, String, String>, Guid, Guid> indexEgaisInvoiceByShipperRecipientUnique;

    /**
     * Индекс, содержащий накладные из ЕГАИС с заполненным регистрационным номером (wbRegId),
     * уникальные по идентификатору источника (sourceRarId) и wbRegId.
     */
    private final DefaultIndexedView<EgaisIncomingInvoice, Pair<String, String>, Guid, Guid> indexEgaisInvoiceBySourceRarIdWbRegIdUnique;

    /**
     * Индекс, содержащий накладные из ЕГАИС в статусе {@link EgaisIncomingInvoiceStatus#TO_SEND},
     * сгруппированные по источнику (sourceRarId) и упорядоченные по дате поступления.
     */
    private final DefaultIndexedView<EgaisIncomingInvoice, String, Date, Guid> indexEgaisInvoiceBySourceRarIdToSend;

    /**
     * Индекс, содержащий неудалённые накладные в учитываемом статусе, не отклонённые и не версии V1,
     * сгруппированные по источнику (sourceRarId) и упорядоченные по дате для FIFO.
     */
    private final DefaultIndexedView<EgaisIncomingInvoice, String, Date, Guid> indexBySenderRarAccountable;

    /**
     * Индекс, содержащий накладные из ЕГАИС, уникальные по {@link EgaisAbstractDocument#getReplyId()}.
     */
    private final DefaultIndexedView<EgaisIncomingInvoice, String, Guid, Guid> indexEgaisIncomingInvoiceByReplyId;

    /**
     * Unique index of B-tickets. The tuple order is identity, wbNumber, wbDate, shipper id,
     * recipient id, which is not the order in the view name, and getEgaisBTicket must build its
     * key in this order.
     */
    private final DefaultIndexedView<EgaisBTicket, Quintet<String, String, Date, String, String>, Guid, Guid> indexBTicketByShipperRecipientUnique;

    /**
     * Groups mark confirmations by the invoice id they point to. The incoming date is sorted with
     * nulls last, unlike the other views, so confirmations without a date come after the dated
     * ones in index order.
     */
    private final DefaultIndexedView<EgaisMarkConfirm, Guid, Date, Guid> indexMarkConfirmByInvoiceId;


    /**
     * Views must be built before they are registered. Each is added under the entity class its key
     * and filter functions read.
     */
    public LoadedEgaisIncomingDocumentsDao(@NotNull AbstractMemoryEntityManager entityManager) {
        // The shipper and recipient info objects are dereferenced while the key is built, so an
        // invoice lacking either one fails during keying. Identity can be null, and it is part of
        // the key like any other value.
        indexEgaisInvoiceByShipperRecipientUnique = new DefaultIndexedView<>(
                "EgaisIncomingInvoice_identity_wbNumber_wbDate_shipperRarId_recipientRarId",
                entity -> Quintet.with(
                        entity.getIdentityId(),
                        entity.getWbNumber(),
                        entity.getWbDate(),
                        entity.getShipperInfo().getClientRegId(),
                        entity.getRecipientInfo().getClientRegId()
                ),
                IndexHashingStrategy.EQUALITY,
                entity -> true,
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                true
        );
        // The filter admits only invoices that have a wbRegId. sourceRarId is demanded non-null,
        // so such an invoice with no source raises NullPointerException instead of being indexed
        // under a null source.
        indexEgaisInvoiceBySourceRarIdWbRegIdUnique = new DefaultIndexedView<>(
                "EgaisIncomingInvoice_sourceRarId_wbRegId",
                entity -> Pair.with(
                        Objects.requireNonNull(entity.getSourceRarId()),
                        entity.getWbRegId()
                ),
                IndexHashingStrategy.EQUALITY,
                entity -> entity.getWbRegId() != null,
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                true
        );
        // Not unique: many TO_SEND invoices can share a source, held in incoming-date order with
        // undated ones first.
        indexEgaisInvoiceBySourceRarIdToSend = new DefaultIndexedView<>(
                "EgaisIncomingInvoice_sourceRarId_toSend",
                EgaisIncomingInvoice::getSourceRarId,
                IndexHashingStrategy.EQUALITY,
                entity -> entity.getStatus() == EgaisIncomingInvoiceStatus.TO_SEND,
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                AbstractExternalDocument::getDateIncoming,
                Ordering.natural().nullsFirst(),
                false
        );
        // getStatus() is dereferenced, so an invoice with a null status would throw in this
        // filter. Admitted invoices are ordered by getDateEffectiveForFifo, which is the date that
        // getEgaisInvoicesNotCancelled ranges over.
        indexBySenderRarAccountable = new DefaultIndexedView<>(
                "EgaisIncomingInvoice_sourceRarId_accountable",
                EgaisIncomingInvoice::getSourceRarId,
                IndexHashingStrategy.EQUALITY,
                entity -> {
                    final EgaisIncomingInvoice document = entity;
                    return
                        !document.isDeleted() &&
                        document.getStatus().isAccountable() &&
                        document.getConfirmStatus() != EgaisIncomingInvoiceConfirmStatus.DISCARDED &&
                        document.getVersionInvoice() != EgaisApiVersion.V1;
                },
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                EgaisIncomingInvoice::getDateEffectiveForFifo,
                Ordering.natural().nullsFirst(),
                false
        );

        // Invoices whose replyId is null are kept out, so a null reply can never collide in this
        // unique view.
        indexEgaisIncomingInvoiceByReplyId = new DefaultIndexedView<>(
                "EgaisIncomingInvoice_replyId",
                EgaisAbstractDocument::getReplyId,
                IndexHashingStrategy.EQUALITY,
                entity -> entity.getReplyId() != null,
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                true
        );

        indexBTicketByShipperRecipientUnique = new DefaultIndexedView<>(
                "EgaisBTicket_identity_wbNumber_shipperRarId_recipientRarId_wbDate",
                entity -> Quintet.with(
                        entity.getIdentity(),
                        entity.getWbNumber(),
                        entity.getWbDate(),
                        entity.getShipperInfo().getClientRegId(),
                        entity.getRecipientInfo().getClientRegId()
                ),
                IndexHashingStrategy.EQUALITY,
                entity -> true,
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                true
        );
        // Keyed by getEgaisInvoiceId, and it accepts every mark confirmation without a filter.
        indexMarkConfirmByInvoiceId = new DefaultIndexedView<>(
                "EgaisInternalDocument_replyId",
                EgaisMarkConfirm::getEgaisInvoiceId,
                IndexHashingStrategy.EQUALITY,
                Predicates.alwaysTrue(),
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                AbstractExternalDocument::getDateIncoming,
                Ordering.natural().nullsLast(),
                false
        );

        // Registration order does not matter to the lookups below, but a view left unregistered
        // here would stay empty.
        entityManager.addIndexedView(EgaisIncomingInvoice.class, indexEgaisInvoiceByShipperRecipientUnique);
        entityManager.addIndexedView(EgaisIncomingInvoice.class, indexEgaisInvoiceBySourceRarIdWbRegIdUnique);
        entityManager.addIndexedView(EgaisIncomingInvoice.class, indexEgaisInvoiceBySourceRarIdToSend);
        entityManager.addIndexedView(EgaisIncomingInvoice.class, indexBySenderRarAccountable);
        entityManager.addIndexedView(EgaisIncomingInvoice.class, indexEgaisIncomingInvoiceByReplyId);
        entityManager.addIndexedView(EgaisBTicket.class, indexBTicketByShipperRecipientUnique);
        entityManager.addIndexedView(EgaisMarkConfirm.class, indexMarkConfirmByInvoiceId);
    }

    @Nullable
    public EgaisIncomingInvoice getEgaisInvoice(@Nullable String identity, @NotNull String shipperRarId, @NotNull String recipientRarId, @NotNull String wbNumber, @NotNull Date wbDate) {
        // Parameters are reordered into the index tuple order (identity, wbNumber, wbDate,
        // shipper, recipient). Passing them in signature order would simply find nothing.
        return indexEgaisInvoiceByShipperRecipientUnique.getUniqueElement(Quintet.with(identity, wbNumber, wbDate, shipperRarId, recipientRarId));
    }

    @Nullable
    public EgaisIncomingInvoice getEgaisInvoiceByWbRegId(@NotNull String sourceRarId, @NotNull String wbRegId) {
        // The pair must be (sourceRarId, wbRegId), matching the key function. Returns null when no
        // invoice with that registration number came from that source.
        return indexEgaisInvoiceBySourceRarIdWbRegIdUnique.getUniqueElement(Pair.with(sourceRarId, wbRegId));
    }

    @NotNull
    public List<EgaisIncomingInvoice> getEgaisInvoicesToSend(@NotNull String sourceRarId, @NotNull final EgaisApiVersion versionInvoice) {
        // The index narrows to TO_SEND invoices of one source, and the version is then checked per
        // element. The index's incoming-date order survives the filter. For example, with three
        // queued invoices of which two carry the requested version, those two are returned in that
        // order.
        return Lists.newArrayList(
                indexEgaisInvoiceBySourceRarIdToSend.getAll(sourceRarId).stream()
                        .filter(i -> versionInvoice == i.getVersionInvoice())
                        .collect(Collectors.toList())
        );
    }

    @NotNull
    public List<EgaisIncomingInvoice> getEgaisInvoicesNotCancelled(@NotNull String sourceRarId, @NotNull Date dateFrom) {
        // The lower bound is inclusive on the FIFO date. An invoice whose effective date equals
        // dateFrom is returned, and only documents that passed the accountable filter (not
        // deleted, not discarded, not V1) can appear.
        final Collection<EgaisIncomingInvoice> documents = indexBySenderRarAccountable.searchRange(sourceRarId, IntervalCriteria.greaterOrEqualsThan(dateFrom));
        // Copies the result into a new list, so callers can change it without touching the index
        // collection.
        return new ArrayList<>(documents);
    }

    @Nullable
    public EgaisIncomingInvoice getEgaisInvoiceByReplyId(@NotNull String replyId) {
        // Only invoices with a non-null replyId are indexed, so this returns null for any reply
        // that has not been seen.
        return indexEgaisIncomingInvoiceByReplyId.getUniqueElement(replyId);
    }

    @Nullable
    public EgaisBTicket getEgaisBTicket(@Nullable String identity, @NotNull String wbNumber, @NotNull Date wbDate,
                                        @NotNull String shipperRarId, @NotNull String recipientRarId) {
        // The key order matches indexBTicketByShipperRecipientUnique, not the parameter order of
        // this method.
        return indexBTicketByShipperRecipientUnique.getUniqueElement(Quintet.with(identity, wbNumber, wbDate, shipperRarId, recipientRarId));
    }

    @NotNull
    public List<EgaisMarkConfirm> getEgaisMarkConfirmsByInvoiceId(@NotNull Guid invoiceId) {
        // Copies the result into a new list so that the reversal does not act on the index's own
        // collection.
        List<EgaisMarkConfirm> result = new ArrayList<>(indexMarkConfirmByInvoiceId.getAll(invoiceId));
        // Turns ascending incoming-date order into newest first. Because the index puts nulls
        // last, undated confirmations come first here. For example, dates D1 < D2 plus one null
        // give index order D1, D2, null and a result of null, D2, D1.
        Collections.reverse(result);
        return result;
    }
}
