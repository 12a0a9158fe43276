package resto.external.egais.dao;

import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.javatuples.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentStatus;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.IntervalCriteria;
import resto.utils.collect.CollectionsUtil;

/**
 * Keeps EGAIS balance documents in memory: the received balances of each source and register
 * ordered by their FIFO date, the requests waiting to be sent, and every balance by the reply id
 * it was sent with.
 */
public class LoadedEgaisBalanceDocumentsDao {

    /**
     * Keyed by source RAR id and balance type. Within a key, the FIFO date, nulls first, gives the
     * order that the range search and the last-known lookup rely on.
     */
    private final DefaultIndexedView<EgaisBalanceDocument, Pair<String, EgaisBalanceDocumentType>, Date, Guid> indexReceivedBySourceRarIdType;
    private final DefaultIndexedView<EgaisBalanceDocument, Pair<String, EgaisBalanceDocumentType>, Date, Guid> indexToSendBySourceRarIdType;
    private final DefaultIndexedView<EgaisBalanceDocument, String, Guid, Guid> indexByReplyId;

    public LoadedEgaisBalanceDocumentsDao(@NotNull AbstractMemoryEntityManager entityManager) {
        // Only balances answered by EGAIS and not deleted are indexed.
        indexReceivedBySourceRarIdType = new DefaultIndexedView<>(
                "EgaisBalanceDocument_sourceRarId_type_received",
                d -> Pair.with(d.getSourceRarId(), d.getBalanceType()),
                IndexHashingStrategy.EQUALITY,
                d -> !d.isDeleted() && d.getBalanceStatus() == EgaisBalanceDocumentStatus.REPLY_RECEIVED,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                EgaisAbstractDocument::getDateEffectiveForFifo, Ordering.natural().nullsFirst(),
                false);

        // Balance requests waiting to be sent, in the order of their incoming date.
        indexToSendBySourceRarIdType = new DefaultIndexedView<>(
                "EgaisBalanceDocument_sourceRarId_type_toSend",
                d -> Pair.with(d.getSourceRarId(), d.getBalanceType()),
                IndexHashingStrategy.EQUALITY,
                d -> !d.isDeleted() && d.getBalanceStatus() == EgaisBalanceDocumentStatus.TO_SEND,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                EgaisBalanceDocument::getDateIncoming, Ordering.natural().nullsFirst(),
                false);

        // Unlike the two views above, this one has no deleted check, so a deleted balance is still
        // found by its reply id. Balances without a reply id are left out.
        indexByReplyId = new DefaultIndexedView<>(
                "EgaisBalanceDocument_replyId",
                EgaisBalanceDocument::getReplyId,
                IndexHashingStrategy.EQUALITY,
                d -> d.getReplyId() != null,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true);

        entityManager.addIndexedView(EgaisBalanceDocument.class, indexReceivedBySourceRarIdType);
        entityManager.addIndexedView(EgaisBalanceDocument.class, indexToSendBySourceRarIdType);
        entityManager.addIndexedView(EgaisBalanceDocument.class, indexByReplyId);
    }

    /**
     * Received balances of the source and register whose FIFO date is dateFrom or later, in the
     * order of that date.
     */
    @NotNull
    public List<EgaisBalanceDocument> getEgaisBalancesReceived(@NotNull String sourceRarId, @NotNull EgaisBalanceDocumentType balanceType, @NotNull Date dateFrom) {
        // The result is a copy the caller may change. The range includes balances dated exactly
        // dateFrom.
        return new ArrayList<>(indexReceivedBySourceRarIdType.searchRange(Pair.with(sourceRarId, balanceType), IntervalCriteria.greaterOrEqualsThan(dateFrom)));
    }

    /** Balance requests of the source and register that wait to be sent. */
    @NotNull
    public List<EgaisBalanceDocument> getEgaisBalancesToSend(@NotNull String sourceRarId, @NotNull EgaisBalanceDocumentType balanceType) {
        // A copy, oldest incoming date first; the list is empty when nothing waits.
        return new ArrayList<>(indexToSendBySourceRarIdType.getAll(Pair.with(sourceRarId, balanceType)));
    }

    /** The latest received balance of the source and register, or null. */
    @Nullable
    public EgaisBalanceDocument tryGetLastKnownEgaisBalance(@NotNull String sourceRarId, @NotNull EgaisBalanceDocumentType balanceType) {
        // Takes the last element in FIFO-date order, so the latest balance wins. A key with no
        // received balance gives null.
        return CollectionsUtil.lastOrNull(new ArrayList<>(indexReceivedBySourceRarIdType.getAll(Pair.with(sourceRarId, balanceType))));
    }

    @Nullable
    public EgaisBalanceDocument getEgaisBalanceByReplyId(@NotNull String replyId) {
        // Null when no indexed balance carries this reply id.
        return indexByReplyId.getUniqueElement(replyId);
    }
}
