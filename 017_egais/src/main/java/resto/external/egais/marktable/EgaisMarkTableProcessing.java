/*
 * Keeps the mark table rows and mark states in step with EGAIS documents. processMarks adds one
 * row per mark of a document line, with a count flag and a volume delta. The unprocess methods
 * delete a document's rows and their partial write-off records. The boundary methods write
 * mark-less rows for a bRegId. reprocessLocalAllDocuments rebuilds everything: it deletes every
 * row from the period start, then calls reprocessLocal on each document in processing order. All
 * methods share one mark table and a set of loaded DAOs that are fixed at construction.
 */
package resto.external.egais.marktable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.TerminalSessionImpl;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.EgaisIntConstants;
import resto.external.egais.dao.LoadedEgaisBalanceDocumentsDao;
import resto.external.egais.dao.LoadedEgaisMarkFirstPartialWriteoffInfoDao;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dao.LoadedEgaisReplyFormsDao;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisVolumeItem;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentItem;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.service.EgaisDocumentsService;
import resto.rpc.NotTransacted;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Работа с егаисными docItems для обновления {@link EgaisMarkTable} и {@link EgaisMarkState}.
 * Удаление и добавление docItems, пересчёт остатков, базисов и т.п.
 *
 */
public class EgaisMarkTableProcessing {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Documents of these query types are dropped from the full rebuild, so
     * reprocessLocalAllDocuments never replays them.
     */
    private static final Set<EgaisDocumentTypes> MARKS_NOT_AFFECTED_DOCTYPES = EnumSet.of(
            EgaisDocumentTypes.EGAIS_QUERY_FORM_A,
            EgaisDocumentTypes.EGAIS_QUERY_ORGANIZATION,
            EgaisDocumentTypes.EGAIS_QUERY_PRODUCT);

    /**
     * Runs the transactions in processLocalIfEmpty and reprocessLocalAllDocuments, and reads all
     * mark states and incoming invoices.
     */
    @NotNull
    private EntityManager em;
    /**
     * Receives every insert and delete. Bulk and per-document deletions pass false as the second
     * argument, while single boundary replacements and inserts pass true.
     */
    @NotNull
    private EgaisMarkTable markTable;
    /**
     * Finds rows by document id, document item and key, and finds mark states by source RAR id and
     * mark.
     */
    @NotNull
    private LoadedEgaisMarkTableItemsDao loadedItemsDao;
    /**
     * Holds first-partial-write-off records. They are saved when a row gets a negative delta and
     * deleted together with their document's rows.
     */
    @NotNull
    private LoadedEgaisMarkFirstPartialWriteoffInfoDao loadedPartialWriteoffsDao;
    /**
     * Maps an alcCode to a product entity, which supplies the capacity when a document line has
     * none.
     */
    @NotNull
    private LoadedEgaisProductEntitiesDao loadedEgaisProductEntitiesDao;
    /**
     * Maps a bRegId to an alcCode. That alcCode is a capacity fallback and fills mark states that
     * lack one.
     */
    @NotNull
    private LoadedEgaisReplyFormsDao replyFormsDao;
    /**
     * Supplies the store balances received for a source, used by processNextBalance.
     */
    @NotNull
    private LoadedEgaisBalanceDocumentsDao balanceDocumentsDao;

    public EgaisMarkTableProcessing(
            @NotNull EntityManager em,
            @NotNull EgaisMarkTable markTable,
            @NotNull LoadedEgaisMarkTableItemsDao loadedItemsDao,
            @NotNull LoadedEgaisMarkFirstPartialWriteoffInfoDao loadedPartialWriteoffsDao,
            @NotNull LoadedEgaisProductEntitiesDao loadedEgaisProductEntitiesDao,
            @NotNull LoadedEgaisReplyFormsDao replyFormsDao,
            @NotNull LoadedEgaisBalanceDocumentsDao balanceDocumentsDao) {
        this.em = em;
        this.markTable = markTable;
        this.loadedItemsDao = loadedItemsDao;
        this.loadedPartialWriteoffsDao = loadedPartialWriteoffsDao;
        this.loadedEgaisProductEntitiesDao = loadedEgaisProductEntitiesDao;
        this.replyFormsDao = replyFormsDao;
        this.balanceDocumentsDao = balanceDocumentsDao;
    }

    /**
     * Этот метод не принимает на вход никаких сведений, а всегда работает по всей базе.
     * Если EgaisMarkTable пуста, хотя есть обработанные марки, пересоздаёт её.
     */
    @NotTransacted
    public void processLocalIfEmpty() {
        // The emptiness check runs in its own transaction, and the rebuild runs after it returns.
        // This order is needed because reprocessLocalAllDocuments opens its own Hibernate session
        // and its own transaction.
        boolean shouldReprocess = em.callTransacted(() -> {
            // One existing row is enough to treat the table as populated, so neither states nor
            // invoices are examined.
            boolean isEmptyItems = loadedItemsDao.getAllKeys().isEmpty();
            if (!isEmptyItems) {
                LOG.info("EgaisMarkTableItem is not empty");
                return false;
            }

            LOG.info("EgaisMarkTableItem is empty, checking other tables, including invoices...");
            // A state with a mark count above zero shows that marks were processed before, so an
            // empty table is inconsistent. Example: one state with markCount 2 returns true and
            // triggers a rebuild.
            boolean areStatesPresent = em.getAll(EgaisMarkState.class).stream().anyMatch(s -> s.getMarkCount() > 0);
            if (areStatesPresent) {
                LOG.info("EgaisMarkTableItem is not expected to be empty: EgaisMarkState has processed marks");
                return true;
            }
            // Only invoices that are not deleted, have an accountable status and are CONFIRMED are
            // checked. A single item with a non-empty marks-by-box collection is enough.
            boolean areInvoiceMarksPresent = em.getAll(EgaisIncomingInvoice.class)
                    .stream()
                    .filter(invoice -> !invoice.isDeleted()
                            && invoice.getStatus().isAccountable()
                            && invoice.getConfirmStatus() == EgaisIncomingInvoiceConfirmStatus.CONFIRMED)
                    .flatMap(invoice -> invoice.getItems().stream())
                    .anyMatch(item -> CollectionUtils.isNotEmpty(item.getMarksByBox()));
            if (areInvoiceMarksPresent) {
                LOG.info("EgaisMarkTableItem is not expected to be empty: EgaisIncomingInvoice has processed marks");
                return true;
            }
            // The table is empty, no state counts marks and no confirmed invoice carries marks, so
            // nothing is rebuilt.
            LOG.info("EgaisMarkTableItem is empty as expected");
            return false;
        });


        if (shouldReprocess) {
            LOG.info("EgaisMarkTableItem is not expected to be empty, recreating...");
            reprocessLocalAllDocuments();
            LOG.info("EgaisMarkTableItem recreated");
        }
    }

    /**
     * Этот метод не принимает на вход никаких сведений, а всегда работает по всей базе.
     * Имеет повторное использование в processLocalIfEmpty();
     */
    @NotTransacted
    public void reprocessLocalAllDocuments() {
        // The period start is the minimum date, so the filter after(periodStart) keeps every
        // non-deleted document whose FIFO date is later than that and not null.
        Date periodStart = getPeriodStartDate();
        // Documents are loaded in a separate Hibernate session from the period start to the
        // maximum date. Deleted documents, documents without a FIFO date and the query types in
        // MARKS_NOT_AFFECTED_DOCTYPES are discarded.
        List<EgaisAbstractDocument<?>> unsortedDocuments = HibernateSession.exec(() ->
                EgaisDocumentsService.getEgaisDocumentsImpl(periodStart, DateUtils.MAX_DATE, true, null, null).stream()
                        .filter(d -> !d.isDeleted())
                        .filter(d -> d.getDateEffectiveForFifo() != null && d.getDateEffectiveForFifo().after(periodStart))
                        .filter(d -> !MARKS_NOT_AFFECTED_DOCTYPES.contains(d.getType()))
                        .collect(Collectors.toList()));

        // The documents are sorted into a copy by EgaisAbstractDocument.PROCESSING_ORDER.
        // processMarks reads the previous mark state and any row already at the same date, so the
        // replay order affects the computed deltas and counts.
        List<EgaisAbstractDocument<?>> documents
                = CollectionsUtil.sortCopy(EgaisAbstractDocument.PROCESSING_ORDER, unsortedDocuments);
        em.runTransacted(() -> {
            // The rows are copied into a new TreeMap before the deletion loop, so removing rows
            // from the table cannot disturb the iteration.
            Map<EgaisMarkTableItemKey, EgaisMarkTableItem> markItems = new TreeMap<>(
                    markTable.getAllByDate(HibernateUtil.roundDateStrict(periodStart)));
            LOG.debug.format("Unprocessing all egais documents in server period: %d items", markItems.size());
            // Every row from the period start is removed, with false as the second argument,
            // before any document is replayed. Stale rows cannot mix with replayed ones.
            markItems.values().forEach(i -> markTable.deleteItem(i.getId(), false));

            int total = documents.size();
            AtomicInteger counter = new AtomicInteger(0);

            LOG.debug.format("Processing all egais documents in server period: %d total", total);
            documents.forEach(d -> {
                LOG.trace.format("Processing marks: %s", d);
                // Each document rebuilds its own contribution inside the same transaction as the
                // deletion, so a failure rolls back the deletion too.
                d.reprocessLocal();
                int count = counter.incrementAndGet();
                // Progress is logged every 25 documents. With 60 documents, lines appear at 25 and
                // 50 only.
                if (count % 25 == 0) {
                    LOG.debug.format("Processing all egais documents: %d of %d...",
                            count, total);
                }
            });
            LOG.debug("Processing all egais documents... done");
            LOG.debug("Total processed document types:");
            // Counts documents per type, merging duplicates with Integer::sum. Three documents of
            // one type and one of another give two lines, "x 3" and "x 1".
            documents.stream()
                    .collect(
                            Collectors.toMap(
                                    EgaisAbstractDocument::getType,
                                    doc -> 1,
                                    Integer::sum))
                    .forEach((key, value) -> LOG.debug.format("%s x %d", key, value));
        });
    }

    /**
     * Результат - удалены все сведения о marks этого заданного документа.
     * Удаляем активированные marks этого документа из EgaisMarkTable
     * Не дёргаем пересчёт EgaisMarkState когда удаляем каждый элемент.
     */
    public void unprocessMarks(@NotNull EgaisAbstractDocument<?> document) {
        // isInPeriod accepts every date, so only a document without a FIFO date is skipped here.
        Date dateIncoming = document.getDateEffectiveForFifo();
        if (dateIncoming == null || !isInPeriod(dateIncoming)) {
            LOG.warn.format("Cannot unprocess document before open period, ignoring: %s", document);
            return;
        }
        // The DAO result is copied before rows are deleted, so the loop does not depend on that
        // collection while the table changes.
        List<EgaisMarkTableItem> items = new ArrayList<>(loadedItemsDao.getAllByDocumentId(document.getId()));
        for (EgaisMarkTableItem item : items) {
            markTable.deleteItem(item.getId(), false);
        }
        // The document's first-partial-write-off records are removed as well. A later replay then
        // finds no earlier record when it calls saveIfFirstWriteoff.
        List<EgaisMarkFirstPartialWriteoffInfo> allPartialWriteoffInfos
                = loadedPartialWriteoffsDao.getAllInfosByDocumentId(document.getId());
        for (EgaisMarkFirstPartialWriteoffInfo partialWriteoffInfo : allPartialWriteoffInfos) {
            partialWriteoffInfo.delete();
        }
    }

    /**
     * Результат - удалены сведения о заданных marks этого документа.
     * Удаляем активированные marks этого документа из EgaisMarkTable
     * Здесь не дёргаем пересчёт при удалении записи.
     */
    public void unprocessMarks(
            @NotNull String bRegId,
            @NotNull Collection<EgaisMark> marks,
            @NotNull EgaisAbstractDocument<?> document) {
        // Same guard as the whole-document variant: a null FIFO date logs a warning and nothing is
        // deleted.
        Date dateIncoming = document.getDateEffectiveForFifo();
        if (dateIncoming == null || !isInPeriod(dateIncoming)) {
            LOG.warn.format("Cannot unprocess document before open period, ignoring: %s", document);
            return;
        }
        List<EgaisMarkTableItem> items
                = new ArrayList<>(loadedItemsDao.getAllByDocumentId(document.getId()));
        // The keys are built the same way processMarks builds them (document source RAR id,
        // bRegId, mark), so only rows for the given marks match. The document's other rows stay.
        Set<EgaisMarkTableItemKey> keysToDelete = marks.stream()
                .map(mark -> new EgaisMarkTableItemKey(document.getSourceRarId(), bRegId, mark))
                .collect(Collectors.toSet());
        for (EgaisMarkTableItem item : items) {
            if (keysToDelete.contains(item.getKey())) {
                markTable.deleteItem(item.getId(), false);
            }
        }
        List<EgaisMarkFirstPartialWriteoffInfo> allPartialWriteoffInfos
                = loadedPartialWriteoffsDao.getAllInfosByDocumentId(document.getId());
        for (EgaisMarkFirstPartialWriteoffInfo partialWriteoffInfo : allPartialWriteoffInfos) {
            if (keysToDelete.contains(partialWriteoffInfo.getKey())) {
                partialWriteoffInfo.delete();
            }
        }
    }

    /**
     * Удаляет граничную запись документа по ключу, если она есть.
     */
    public void unprocessMarkBoundary(
            @NotNull EgaisMarkTableItemKey keyToDelete,
            @NotNull Guid documentId,
            @NotNull Guid documentItemId) {
        // Looks up the single row for this key, document and document item. If none exists,
        // nothing happens. Unlike the bulk deletions, this one passes true.
        EgaisMarkTableItem oldItem = loadedItemsDao.getByDocumentId(keyToDelete, documentId, documentItemId);
        if (oldItem != null) {
            markTable.deleteItem(oldItem.getId(), true);
        }
    }

    /**
     * ProcessMarks - для всех marks строки документа:
     * 1. Добавить в EgaisMarkTable
     * 2. Дополнить alcCode у EgaisMarkState
     * 3. Обновить запись о первой частичной отгрузке в EgaisMarkFirstPartialWriteoffInfo
     * Метод по разному работает в зависимости от present.
     */
    public void processMarks(
            boolean present,
            @NotNull String bRegId,
            @NotNull Collection<EgaisMark> marks,
            @NotNull EgaisAbstractDocument<?> document,
            @NotNull EgaisAbstractDocumentItem documentItem) {
        // An empty mark collection inserts no rows and touches no states, even before the date
        // check.
        if (marks.isEmpty()) {
            return;
        }
        Date dateIncoming = document.getDateEffectiveForFifo();
        if (dateIncoming == null || !isInPeriod(dateIncoming)) {
            LOG.warn.format("Cannot process document before open period, ignoring: %s", document);
            return;
        }

        // Marks that are present get rows open until the maximum date. Other rows expire
        // MAX_MARK_KEEP_DAYS days after the FIFO date: with a keep of N days, a row dated day D
        // expires at day D+N.
        Date dateToLimit = present
                ? DateUtils.MAX_DATE
                : DateUtils.toDate(DateUtils.toLocalDate(dateIncoming)
                .plusDays(EgaisIntConstants.MAX_MARK_KEEP_DAYS.getValue()));

        // Only lines implementing EgaisVolumeItem carry a volume. For other lines the volume stays
        // null, which leads to a null delta or a non-counting row below.
        @Nullable Integer volume = null;
        if (documentItem instanceof EgaisVolumeItem) {
            volume = ((EgaisVolumeItem) documentItem).getVolume();
        }

        // For mark balance queries a present mark's delta is measured against the previous
        // remainder, not taken as a raw volume.
        boolean isMarkBalanceDocument = document.getType() == EgaisDocumentTypes.EGAIS_MARK_BALANCE_QUERY;
        for (EgaisMark mark : marks) {
            EgaisMarkTableItemKey key = new EgaisMarkTableItemKey(document.getSourceRarId(), bRegId, mark);

            String alcCodeByBRegId = replyFormsDao.getAlcCodeByBRegId(bRegId);
            // A key without a mark skips the state lookup, so lastState is null and no alcCode is
            // filled from it later.
            EgaisMarkState lastState = key.getEgaisMark() == null ? null
                    : loadedItemsDao.tryGetEgaisMarkState(document.getSourceRarId(), key.getEgaisMark());
            // The capacity is resolved in steps: the line's product info; then the product entity
            // for the state's alcCode, or the bRegId's alcCode if the state has none; then 1
            // liter.
            BigDecimal capacityLiters = documentItem.getProductInfo().getCapacity();
            if (DecimalUtils.isNullOrZero(capacityLiters)) {
                String alcCode = lastState != null && lastState.getAlcCode() != null
                        ? lastState.getAlcCode() : alcCodeByBRegId;
                if (alcCode != null) {
                    EgaisProductEntity egaisProductEntity = loadedEgaisProductEntitiesDao.getByAlcCode(alcCode);
                    if (egaisProductEntity != null && egaisProductEntity.getProductInfoV2() != null) {
                        capacityLiters = egaisProductEntity.getProductInfoV2().getCapacity();
                    }
                }
            }
            // если ёмкость так и не известна, считаем её равной 1 литру
            if (DecimalUtils.isNullOrZero(capacityLiters)) {
                capacityLiters = BigDecimal.ONE;
            }

            // Converts liters to milliliters, truncated by intValue. For example, 0.5 becomes 500
            // and 0.7505 becomes 750.
            int capacityMl = capacityLiters.multiply(BigDecimal.valueOf(1000)).intValue();

            boolean counts;
            Integer volumeDelta;
            // A present mark always counts. For a mark balance with a known remainder of 300:
            // volume 500 gives +200, and no volume with capacity 700 gives +400. With no
            // remainder, volume 250 and capacity 500 give -250, and no volume gives null. For
            // other documents the delta is the raw volume, which may be null.
            if (present) {
                counts = true;
                if (isMarkBalanceDocument) {
                    if (lastState != null && lastState.getVolumeRemained() != null) {
                        Integer oldRemained = lastState.getVolumeRemained();
                        if (volume == null) {
                            // объём не указан - считаем марку полной, дельта до полной ёмкости
                            volumeDelta = capacityMl - oldRemained;
                        } else {
                            volumeDelta = volume - oldRemained;
                        }
                    } else {
                        if (volume == null) {
                            volumeDelta = null;
                        } else {
                            // прежнего остатка нет - дельта от полной ёмкости
                            volumeDelta = volume - capacityMl;
                        }
                    }
                } else {
                    volumeDelta = volume;
                }
            } else {
                // A write-off without a volume gives a row that neither counts nor carries a
                // delta. With volume 200: an old remainder of 500 leaves 300, so the mark still
                // counts; an old remainder of 200 leaves 0, so it does not.
                if (volume == null) {
                    volumeDelta = null;
                    counts = false;
                } else {
                    // частичное списание: дельта отрицательная, марка учитывается, пока остаток положителен
                    volumeDelta = -volume;
                    if (lastState != null && lastState.getVolumeRemained() != null) {
                        Integer oldRemained = lastState.getVolumeRemained();
                        int newRemained = oldRemained - volume;
                        counts = newRemained > 0;
                    } else {
                        // With no known remainder, the write-off is measured from full capacity.
                        // Capacity 500 and volume 500 leave 0, so the mark stops counting.
                        int newRemained = capacityMl - volume;
                        counts = newRemained > 0;
                    }
                }
            }

            // A row found at exactly this FIFO date with a delta has its delta merged into the new
            // one. An existing -100 plus a new -50 gives -150, and a null new delta takes the
            // existing -100.
            EgaisMarkTableItem existingItem = markTable.getByDate(key, document.getDateEffectiveForFifo());
            if (existingItem != null
                    && DateUtils.areEqual(existingItem.getDateFrom(), document.getDateEffectiveForFifo())
                    && existingItem.getDeltaVolume() != null) {
                if (volumeDelta == null) {
                    volumeDelta = existingItem.getDeltaVolume();
                } else {
                    volumeDelta += existingItem.getDeltaVolume();
                }
            }

            // The count flag becomes a mark count of 1 or 0. A null document number is stored as
            // an empty string.
            EgaisMarkTableItem item
                    = new EgaisMarkTableItem(
                    Guid.next(), document.getDateEffectiveForFifo(),
                    key, dateToLimit,
                    counts ? 1 : 0,
                    volumeDelta,
                    document.getType(),
                    document.getId(),
                    documentItem.getId(),
                    StringUtils.trimToEmpty(document.getDocumentNumber()),
                    documentItem.getNum(),
                    document.getDocumentRegId());
            markTable.insertItem(item, true);

            // Обновить запись о первой частичной отгрузке в EgaisMarkFirstPartialWriteoffInfo
            if (volumeDelta != null && volumeDelta < 0) {
                EgaisMarkFirstPartialWriteoffInfoKey partialWriteoffInfoKey
                        = new EgaisMarkFirstPartialWriteoffInfoKey(
                        key.getSourceRarId(),
                        key.getbRegId(),
                        key.getEgaisMark());
                EgaisMarkFirstPartialWriteoffInfo partialWriteoffInfo
                        = new EgaisMarkFirstPartialWriteoffInfo(
                        partialWriteoffInfoKey,
                        document.getType(),
                        document.getId(),
                        documentItem.getId());
                loadedPartialWriteoffsDao.saveIfFirstWriteoff(partialWriteoffInfo);
            }

            // When no state existed before, the state is fetched again after the insert. If one
            // now exists without an alcCode, it gets the document line's alcCode.
            if (lastState == null) {
                // состояние могло появиться при вставке записи
                EgaisMarkState newlyCreatedState
                        = loadedItemsDao.tryGetEgaisMarkState(document.getSourceRarId(), key.getEgaisMark());
                if (newlyCreatedState != null
                        && newlyCreatedState.getAlcCode() == null) {
                    newlyCreatedState.setAlcCode(documentItem.getProductInfo().getAlcCode());
                }
            }
            // An earlier state without an alcCode gets the bRegId's alcCode from the reply forms.
            // That value may itself be null.
            if (key.getEgaisMark() != null
                    && lastState != null
                    && lastState.getAlcCode() == null) {
                lastState.setAlcCode(alcCodeByBRegId);
            }
        }
    }


    /**
     * Для складского баланса находит следующий полученный баланс того же источника и типа
     * и переобрабатывает его.
     */
    public void processNextBalance(@NotNull EgaisBalanceDocument document) {
        // Same guard as elsewhere: only a null FIFO date returns early.
        Date dateIncoming = document.getDateEffectiveForFifo();
        if (dateIncoming == null || !isInPeriod(dateIncoming)) {
            LOG.warn.format("Cannot process document before open period, ignoring: %s", document);
            return;
        }

        // Only STORE balances trigger reprocessing of a following balance. Other balance types
        // return silently.
        if (document.getBalanceType() != EgaisBalanceDocumentType.STORE) {
            return;
        }
        // Asks for balances received for the same source RAR id and balance type, relative to this
        // document's date. Only the first element returned is reprocessed, so the DAO's ordering
        // decides which balance that is.
        List<EgaisBalanceDocument> documents
                = balanceDocumentsDao.getEgaisBalancesReceived(
                document.getSourceRarId(),
                document.getBalanceType(),
                dateIncoming);
        if (!documents.isEmpty()) {
            EgaisBalanceDocument nextDocument = documents.iterator().next();
            nextDocument.reprocessLocal();
        }

    }

    /**
     * Для складского баланса ставит границы по тем bRegId из прежних балансов того же источника,
     * которые в этом балансе не упомянуты.
     */
    public void processbRegIdsBoundary(@NotNull EgaisBalanceDocument document) {
        Date dateIncoming = document.getDateEffectiveForFifo();
        if (dateIncoming == null || !isInPeriod(dateIncoming)) {
            LOG.warn.format("Cannot process document before open period, ignoring: %s", document);
            return;
        }

        // Only STORE balances close off bRegIds. Other types leave the table unchanged.
        if (document.getBalanceType() != EgaisBalanceDocumentType.STORE) {
            return;
        }

        // Collects the bRegIds this balance mentions. Duplicates across items collapse into the
        // set.
        Set<String> documentBRegIds
                = document.getItems().stream()
                .map(EgaisBalanceDocumentItem::getBRegId)
                .collect(Collectors.toSet());
        // Takes the rows valid at the balance date that come from the same source and were written
        // by EGAIS_BALANCE documents. Each one whose bRegId is missing from this balance gets a
        // boundary row. A bRegId shared by several such rows is passed once per row.
        markTable
                .<EgaisMarkTableItemKey>getAllByDate(HibernateUtil.roundDateStrict(dateIncoming))
                .entrySet()
                .stream()
                .filter(entry -> entry.getKey().getSourceRarId().equals(document.getSourceRarId()))
                .filter(entry -> entry.getValue().getDocumentType() == EgaisDocumentTypes.EGAIS_BALANCE)
                .filter(entry -> !documentBRegIds.contains(entry.getKey().getbRegId()))
                .map(entry -> entry.getKey().getbRegId())
                .forEach(bRegId -> {
                    // bRegId нет в этом балансе - закрываем его граничной записью
                    EgaisMarkTableItem insertedItem
                            = reprocessMarksBoundary(
                            bRegId,
                            document.getSourceRarId(),
                            dateIncoming,
                            EgaisDocumentTypes.EGAIS_BALANCE,
                            document.getId(),
                            Guid.EMPTY,
                            StringUtils.trimToEmpty(document.getDocumentNumber()),
                            0,
                            document.getDocumentRegId());
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("Balance document doesn't mention bRegId %s: %s",
                                bRegId, insertedItem));
                    }
                });

    }

    /**
     * Создаёт (или заменяет прежнюю) граничную запись по bRegId без марки
     * на момент, предшествующий dateIncoming.
     * Возвращает null, если дата не задана или вне периода.
     */
    @Nullable
    public EgaisMarkTableItem reprocessMarksBoundary(
            @NotNull String bRegId,
            @NotNull String sourceRarId,
            @Nullable Date dateIncoming,
            @NotNull EgaisDocumentTypes documentType,
            @NotNull Guid documentId,
            @NotNull Guid documentItemId,
            @NotNull String documentNumber,
            int documentItemNumber,
            @Nullable String documentRegId) {
        // A null date returns null without touching the table. isInPeriod does not reject any
        // non-null date.
        if (dateIncoming == null || !isInPeriod(dateIncoming)) {
            return null;
        }
        // The boundary is dated at the moment HibernateUtil.prevDateStrict gives before
        // dateIncoming, so it takes effect before any row dated dateIncoming itself.
        Date dateIncomingPrev = HibernateUtil.prevDateStrict(dateIncoming);
        // The expiry is counted from that earlier moment plus MAX_MARK_KEEP_DAYS days, matching
        // how processMarks limits non-present rows.
        Date dateToLimit = DateUtils.toDate(DateUtils.toLocalDate(dateIncomingPrev)
                .plusDays(EgaisIntConstants.MAX_MARK_KEEP_DAYS.getValue()));

        // A null mark makes the row apply to the bRegId as a whole, not to a single mark.
        EgaisMarkTableItemKey key
                = new EgaisMarkTableItemKey(sourceRarId, bRegId, null);
        // A boundary counts no marks and carries no volume delta.
        EgaisMarkTableItem newItem = new EgaisMarkTableItem(
                Guid.next(), dateIncomingPrev, key, dateToLimit,
                0, null, documentType,
                documentId,
                documentItemId,
                documentNumber,
                documentItemNumber,
                documentRegId);
        // When this document and item already wrote a boundary for the key, the old row is deleted
        // first. The new row keeps the old id and created info and takes modified info from the
        // current terminal operation.
        EgaisMarkTableItem oldItem = loadedItemsDao.getByDocumentId(key, documentId, documentItemId);
        if (oldItem != null) {
            markTable.deleteItem(oldItem.getId(), true);
            newItem.setId(oldItem.getId());
            newItem.setCreatedInfo(oldItem.getCreatedInfo());
            newItem.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        }
        markTable.insertItem(newItem, true);
        return newItem;
    }

    /**
     * Заполняет alcCode у состояний марок без него по bRegId из форм ответа.
     */
    public void tryFixNullAclCodeMarkStates(@NotNull String sourceRarId, @NotNull String bRegId) {
        // The DAO result is copied before alcCodes are set, since filling them changes which
        // states match the null-alcCode query.
        List<EgaisMarkState> brokenStates
                = new ArrayList<>(loadedItemsDao.getAllNullAlcCodeStatesByRegId(sourceRarId, bRegId));
        for (EgaisMarkState state : brokenStates) {
            // The alcCode is looked up once per state. If the reply forms know no alcCode for the
            // bRegId, the state keeps a null alcCode.
            state.setAlcCode(replyFormsDao.getAlcCodeByBRegId(bRegId));
        }
    }

    // ----------------------------------------------------------------------------------------------
    // ----------------- service
    // ----------------------------------------------------------------------------------------------

    protected static Date fixDate(@NotNull Date date) {
        return date;
    }

    /**
     * Returns the minimum date, so the full rebuild deletes and replays rows across the whole
     * base.
     */
    private Date getPeriodStartDate() {
        return DateUtils.MIN_DATE;
    }

    /**
     * Accepts every date. The period guards in the public methods therefore only stop documents
     * whose FIFO date is null.
     */
    protected static boolean isInPeriod(@NotNull Date date) {
        return true;
    }
}
