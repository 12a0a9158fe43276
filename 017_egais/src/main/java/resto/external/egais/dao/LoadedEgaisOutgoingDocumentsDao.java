/*
 * Indexes outgoing EGAIS invoices held in an in-memory entity manager and answers the lookups used
 * for sending, for matching replies and for finding duplicate waybills. The constructor builds
 * seven indexed views, each with its own key function and admission filter, and registers all of
 * them for EgaisOutgoingInvoice. Each query method then reads one or two of those views. Unique
 * views yield a single invoice or null, and non-unique views yield collections ordered by a date.
 */
package resto.external.egais.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.javatuples.Quintet;
import org.javatuples.Triplet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceConfirmStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.IntervalCriteria;
import resto.utils.collect.CollectionsUtil;

public class LoadedEgaisOutgoingDocumentsDao {

    /**
     * Unique key of identity id, waybill number, waybill date and the shipper and recipient client
     * registration ids; getEgaisInvoice builds its tuple in this same order, so the two must stay
     * aligned.
     */
    private final DefaultIndexedView<EgaisOutgoingInvoice, Quintet<String, String, Date, String, String>, Guid, Guid> indexEgaisInvoiceByShipperRecipientUnique;
    private final DefaultIndexedView<EgaisOutgoingInvoice, Pair<String, String>, Guid, Guid> indexEgaisInvoiceBySenderRarIdWbRegIdUnique;
    /**
     * Holds only invoices in TO_SEND or ANSWER_TO_SEND, keyed by sender and status, so one view
     * serves both the send queue and the confirm-ticket queue; entries are ordered by incoming
     * date.
     */
    private final DefaultIndexedView<EgaisOutgoingInvoice, Pair<String, EgaisOutgoingInvoiceStatus>, Date, Guid> indexEgaisInvoiceBySenderRarIdToSend;
    /**
     * Keyed by the source RAR id rather than the sender RAR id, and ordered by the date effective
     * for FIFO, which is the value that searchRange filters on.
     */
    private final DefaultIndexedView<EgaisOutgoingInvoice, String, Date, Guid> indexBySenderRarAccountable;
    private final DefaultIndexedView<EgaisOutgoingInvoice, String, Guid, Guid> indexEgaisInvoiceByReplyId;
    private final DefaultIndexedView<EgaisOutgoingInvoice, String, Guid, Guid> indexEgaisInvoiceByReplyIdAct;
    private final DefaultIndexedView<EgaisOutgoingInvoice, Triplet<String, String, Date>, Guid, Guid> indexEgaisInvoiceBySenderRarIdWbNumberWbDateUnique;

    public LoadedEgaisOutgoingDocumentsDao(@NotNull AbstractMemoryEntityManager entityManager) {
        indexEgaisInvoiceByShipperRecipientUnique = new DefaultIndexedView<>(
                "EgaisOutgoingInvoice_identity_wbNumber_wbDate_shipperRarId_recipientRarId",
                in -> Quintet.with(in.getIdentityId(), in.getWbNumber(), in.getWbDate(),
                        in.getShipperInfo().getClientRegId(), in.getRecipientInfo().getClientRegId()),
                IndexHashingStrategy.EQUALITY,
                in -> true,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true // unique
        );

        // The filter leaves out invoices without a waybill registration id, so only registered
        // invoices compete for this unique key; a null sender RAR id makes the key function throw
        // NullPointerException.
        indexEgaisInvoiceBySenderRarIdWbRegIdUnique = new DefaultIndexedView<>("EgaisOutgoingInvoice_senderRarId_wbRegId",
                i -> Pair.with(Objects.requireNonNull(i.getSenderRarId()), i.getWbRegId()), IndexHashingStrategy.EQUALITY,
                in -> in.getWbRegId() != null,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true);

        indexEgaisInvoiceBySenderRarIdToSend = new DefaultIndexedView<>(
                "EgaisOutgoingInvoice_senderRarId_toSend",
                i -> Pair.with(i.getSenderRarId(), i.getStatus()),
                IndexHashingStrategy.EQUALITY,
                in -> in.getStatus() == EgaisOutgoingInvoiceStatus.TO_SEND || in.getStatus() == EgaisOutgoingInvoiceStatus.ANSWER_TO_SEND,
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                EgaisOutgoingInvoice::getDateIncoming,
                Ordering.natural().nullsFirst(),
                false);

        // An invoice is admitted only when it is not deleted, its status is accountable, its
        // confirm status is neither DISCARDED nor DISCARDED_CHANGES_ACT, and its API version is
        // not V1; changing any of these fields changes whether the invoice is counted.
        indexBySenderRarAccountable = new DefaultIndexedView<>(
                "EgaisOutgoingInvoice_sourceRarId_accountable",
                i -> i.getSourceRarId(),
                IndexHashingStrategy.EQUALITY,
                in -> !in.isDeleted() && in.getStatus().isAccountable() && in.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.DISCARDED && in.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.DISCARDED_CHANGES_ACT && in.getVersionInvoice() != EgaisApiVersion.V1,
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                EgaisOutgoingInvoice::getDateEffectiveForFifo,
                Ordering.natural().nullsFirst(),
                false);

        // Reply ids and act reply ids live in two separate unique views, and each view admits only
        // invoices whose own id is non-null.
        indexEgaisInvoiceByReplyId = new DefaultIndexedView<>(
                "EgaisOutgoingInvoice_replyId",
                EgaisOutgoingInvoice::getReplyId,
                IndexHashingStrategy.EQUALITY,
                in -> in.getReplyId() != null,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true
        );

        indexEgaisInvoiceByReplyIdAct = new DefaultIndexedView<>(
                "EgaisOutgoingInvoice_replyIdAct",
                EgaisOutgoingInvoice::getReplyIdAct,
                IndexHashingStrategy.EQUALITY,
                in -> in.getReplyIdAct() != null,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true
        );
        // Unlike the quintet view, this one ignores identity and recipient, so sender, number and
        // date alone must be unique across all invoices.
        indexEgaisInvoiceBySenderRarIdWbNumberWbDateUnique = new DefaultIndexedView<>("EgaisOutgoingInvoice_senderRarId_wbNumber_wbDate",
                i -> Triplet.with(i.getSenderRarId(), i.getWbNumber(), i.getWbDate()), IndexHashingStrategy.EQUALITY,
                in -> true,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true);
        entityManager.addIndexedView(EgaisOutgoingInvoice.class, indexEgaisInvoiceByShipperRecipientUnique);
        entityManager.addIndexedView(EgaisOutgoingInvoice.class, indexEgaisInvoiceBySenderRarIdWbRegIdUnique);
        entityManager.addIndexedView(EgaisOutgoingInvoice.class, indexEgaisInvoiceBySenderRarIdToSend);
        entityManager.addIndexedView(EgaisOutgoingInvoice.class, indexBySenderRarAccountable);
        entityManager.addIndexedView(EgaisOutgoingInvoice.class, indexEgaisInvoiceByReplyId);
        entityManager.addIndexedView(EgaisOutgoingInvoice.class, indexEgaisInvoiceByReplyIdAct);
        entityManager.addIndexedView(EgaisOutgoingInvoice.class, indexEgaisInvoiceBySenderRarIdWbNumberWbDateUnique);
    }

    @Nullable
    public EgaisOutgoingInvoice getEgaisInvoice(@Nullable String identity, @NotNull String shipperRarId, @NotNull String recipientRarId, @NotNull String wbNumber, @NotNull Date wbDate) {
        return indexEgaisInvoiceByShipperRecipientUnique.getUniqueElement(Quintet.with(identity, wbNumber, wbDate, shipperRarId, recipientRarId));
    }

    @Nullable
    public EgaisOutgoingInvoice getEgaisInvoiceByWbRegId(@NotNull String senderRarId, @NotNull String wbRegId) {
        return indexEgaisInvoiceBySenderRarIdWbRegIdUnique.getUniqueElement(Pair.with(senderRarId, wbRegId));
    }

    @NotNull
    public List<EgaisOutgoingInvoice> getEgaisOutgoingInvoicesToSend(@NotNull String senderRarId, @NotNull EgaisApiVersion versionInvoice) {
        return Lists.newArrayList(indexEgaisInvoiceBySenderRarIdToSend.getAll(Pair.with(senderRarId, EgaisOutgoingInvoiceStatus.TO_SEND)).stream()
                .filter(i -> versionInvoice == i.getVersionInvoice())
                .collect(Collectors.toList()));
    }

    @NotNull
    public List<EgaisOutgoingInvoice> getEgaisInvoicesNotCancelled(@NotNull String sourceRarId, @NotNull Date dateFrom) {
        // Only invoices admitted by the accountable filter appear, limited to those whose FIFO
        // date is at or after dateFrom, and they are copied into a new list.
        final Collection<EgaisOutgoingInvoice> documents = indexBySenderRarAccountable.searchRange(sourceRarId, IntervalCriteria.greaterOrEqualsThan(dateFrom));
        return new ArrayList<>(documents);
    }

    @NotNull
    public List<EgaisOutgoingInvoice> getEgaisOutgoingInvoicesToSendConfirmTicket(@NotNull String senderRarId) {
        // Reads the same status-keyed view as the send queue, but with ANSWER_TO_SEND and with no
        // version filter.
        return Lists.newArrayList(indexEgaisInvoiceBySenderRarIdToSend.getAll(Pair.with(senderRarId, EgaisOutgoingInvoiceStatus.ANSWER_TO_SEND)));
    }


    @Nullable
    public EgaisOutgoingInvoice getEgaisInvoiceByReplyId(@NotNull String replyId) {
        // The replyId view is queried first, so a match on the reply id is preferred over a match
        // on the act reply id.
        return CollectionsUtil.firstNotNull(indexEgaisInvoiceByReplyId.getUniqueElement(replyId), indexEgaisInvoiceByReplyIdAct.getUniqueElement(replyId));
    }

    @Nullable
    public EgaisOutgoingInvoice getEgaisInvoiceBySenderRarIdWbNumberWbDate(@NotNull String senderRarId, @NotNull String wbNumber, @NotNull Date wbDate) {
        // Returns null when no invoice has this sender, waybill number and waybill date.
        return indexEgaisInvoiceBySenderRarIdWbNumberWbDateUnique.getUniqueElement(Triplet.with(senderRarId, wbNumber, wbDate));
    }
}
