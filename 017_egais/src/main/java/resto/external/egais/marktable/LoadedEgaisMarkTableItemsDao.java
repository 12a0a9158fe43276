/*
 * Keeps EGAIS mark table entries in memory, answers lookups over them, and derives a per-mark
 * EgaisMarkState from every change to an entry. Lookups go through indexed views registered with
 * the entity manager: entries by document, entries by partial search key and date, and states by
 * full key, by source rarId plus mark, or by missing alc code. The inner listener runs on each
 * created, updated or deleted entry. It finds the newest entry for that key and writes the mark
 * count, dateTo, remaining volume and alc code into the matching state, creating the state if none
 * exists. The state views then serve getAllNullAlcCodeStatesByRegId, tryGetEgaisMarkState and
 * tryGetbRegId, so those reads reflect only what the listener has written.
 */
package resto.external.egais.marktable;

import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.timetable.LoadedTimeTableItemDao;
import resto.back.timetable.TimeTableItem;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.ObjectEventListener;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dao.LoadedEgaisReplyFormsDao;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.IntervalCriteria;
import resto.utils.ComparablePair;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

/**
 * Extends the time-table DAO keyed by EgaisMarkTableItemKey, so every entry has a dateFrom/dateTo
 * period. Besides entries, it also indexes the EgaisMarkState entities that its own listener
 * creates.
 */
public class LoadedEgaisMarkTableItemsDao extends LoadedTimeTableItemDao<EgaisMarkTableItemKey, EgaisMarkTableItem> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Записи таблицы марок по documentId, упорядоченные по номеру позиции документа.
     */
    private final DefaultIndexedView<EgaisMarkTableItem, Guid, Integer, Guid> itemByDocumentId =
            new DefaultIndexedView<>(
                    "LoadedEgaisMarkTableItemsDao_itemByDocumentId",
                    EgaisMarkTableItem::getDocumentId,
                    IndexHashingStrategy.EQUALITY,
                    Predicates.alwaysTrue(),
                    EgaisMarkTableItem::getId,
                    Ordering.natural().nullsFirst(),
                    EgaisMarkTableItem::getDocumentItemNumber,
                    Ordering.natural().nullsFirst(),
                    false
            );

    /**
     * Записи таблицы марок по частичному ключу поиска
     * (см. {@link EgaisMarkTableItemKey#getPartialBRRegSearchKey}), упорядоченные по dateFrom.
     */
    private final DefaultIndexedView<EgaisMarkTableItem, EgaisMarkTableItemKey, Date, Guid> itemBybRegIdSearchKey =
            new DefaultIndexedView<>(
                    "EgaisMarkTableItem_bRegIdSearchKey",
                    item -> item.getKey().getPartialBRRegSearchKey(),
                    IndexHashingStrategy.EQUALITY,
                    Predicates.alwaysTrue(),
                    Entity.FUNCTION_ID,
                    Ordering.natural().nullsFirst(),
                    TimeTableItem.FUNCTION_DATE_FROM,
                    Ordering.natural().nullsFirst(),
                    false
            );

    /**
     * Состояния марок без алкокода по частичному ключу поиска, упорядоченные по dateTo.
     */
    private final DefaultIndexedView<EgaisMarkState, EgaisMarkTableItemKey, Date, Guid> statesWithNullAlcCode =
            new DefaultIndexedView<>(
                    "EgaisMarkTableItem_broken",
                    state -> state.getKey().getPartialBRRegSearchKey(),
                    IndexHashingStrategy.EQUALITY,
                    state -> state.getAlcCode() == null,
                    Entity.FUNCTION_ID,
                    Ordering.natural().nullsFirst(),
                    EgaisMarkState::getDateTo,
                    Ordering.natural().nullsFirst(),
                    false
            );

    /**
     * Состояния марок по полному ключу (только с заданной маркой), самые поздние по dateTo первыми.
     */
    private final DefaultIndexedView<EgaisMarkState, EgaisMarkTableItemKey, Date, Guid> stateByKey =
            new DefaultIndexedView<>(
                    "LoadedEgaisMarkTableItemsDao_stateByKey",
                    EgaisMarkState::getKey,
                    IndexHashingStrategy.EQUALITY,
                    state -> state.getKey().getEgaisMark() != null,
                    Entity::getId,
                    Ordering.natural().nullsFirst(),
                    EgaisMarkState::getDateTo,
                    Ordering.natural().nullsFirst().reversed(),
                    false
            );

    /**
     * Состояния марок по паре (rarId, марка), без учёта bRegId.
     */
    private final DefaultIndexedView<EgaisMarkState, Pair<String, EgaisMark>, ComparablePair<Integer, Date>, Guid> stateByRarMark =
            new DefaultIndexedView<>(
                    "LoadedEgaisMarkTableItemsDao_stateByRarMark",
                    state -> Pair.create(state.getKey().getSourceRarId(), state.getKey().getEgaisMark()),
                    IndexHashingStrategy.EQUALITY,
                    state -> state.getKey().getEgaisMark() != null,
                    Entity::getId,
                    Ordering.natural().nullsFirst(),
                    state -> new ComparablePair<>(state.getMarkCount(), state.getDateTo()),
                    Ordering.natural().nullsFirst().reversed(),
                    false
            );

    /**
     * Registering the last three views under EgaisMarkState.class makes them index states rather
     * than entries, even though this DAO is typed on entries.
     */
    public LoadedEgaisMarkTableItemsDao(AbstractMemoryEntityManager entityManager, LoadedEgaisReplyFormsDao replyFormsDao) {
        super(EgaisMarkTableItem.class, entityManager);
        entityManager.addIndexedView(EgaisMarkTableItem.class, itemByDocumentId);
        entityManager.addIndexedView(EgaisMarkTableItem.class, itemBybRegIdSearchKey);
        entityManager.addIndexedView(EgaisMarkState.class, statesWithNullAlcCode);
        entityManager.addIndexedView(EgaisMarkState.class, stateByKey);
        entityManager.addIndexedView(EgaisMarkState.class, stateByRarMark);
        // The listener turns each create, update and delete of an entry into an update of the
        // state for the same key; replyFormsDao is used only to look up alc codes.
        entityManager.addListener(EgaisMarkTableItem.class, new EgaisStateUpdateListener(replyFormsDao));
    }

    @NotNull
    public Collection<EgaisMarkTableItem> getAllByDocumentId(@NotNull Guid documentId) {
        return itemByDocumentId.getAll(documentId);
    }

    @NotNull
    public Collection<EgaisMarkState> getAllNullAlcCodeStatesByRegId(@NotNull String sourceRarId, @NotNull String bRegId) {
        // Builds a key with a null mark only to derive the partial search key, so every state
        // sharing sourceRarId and bRegId is a candidate; the view keeps those without an alc code,
        // ordered by dateTo.
        return statesWithNullAlcCode.getAll(
                new EgaisMarkTableItemKey(sourceRarId, bRegId, null).getPartialBRRegSearchKey()
        );
    }

    /**
     * Returns one entry of the document whose key equals key exactly, or null. When several match,
     * the entry with the requested documentItemId comes first, because false sorts before true;
     * ties then fall back to the lowest item number. For example, entries numbered 1 (item Y) and
     * 3 (item X) with X requested give the entry numbered 3.
     */
    @Nullable
    public EgaisMarkTableItem getByDocumentId(
            @NotNull EgaisMarkTableItemKey key,
            @NotNull Guid documentId,
            @Nullable Guid documentItemId
    ) {
        // записей документа с одинаковым ключом может быть несколько
        final List<EgaisMarkTableItem> keyItems =
                getAllByDocumentId(documentId).stream()
                        .filter(item -> Objects.equals(item.getKey(), key))
                        .sorted(
                                // сначала идет элемент, у которого documentItemId совпадает с требуемым
                                Comparator.comparing((EgaisMarkTableItem item) -> !Objects.equals(item.getDocumentItemId(), documentItemId))
                                        // затем по номеру позиции документа
                                        .thenComparing(EgaisMarkTableItem::getDocumentItemNumber)
                                        // затем по documentItemId и id записи - чтобы порядок был стабилен
                                        .thenComparing(EgaisMarkTableItem::getDocumentItemId)
                                        .thenComparing(EgaisMarkTableItem::getId)
                        )
                        .collect(Collectors.toList());
        switch (keyItems.size()) {
            case 0: return null;
            case 1: return keyItems.iterator().next();
            // Several matches are logged as a warning but still resolved to the first sorted entry
            // rather than failing.
            default:
                LOG.warn(String.format("Too many items with same key: documentId %s, key %s, items: %s", documentId, key, keyItems));
                return keyItems.iterator().next();
        }
    }

    /**
     * Returns at most one entry per full key among entries matching the partial search key. With
     * getNextItems it picks the earliest entry starting after date; otherwise it picks the latest
     * entry started by date that is still in force after it.
     */
    @NotNull
    public Map<EgaisMarkTableItemKey, EgaisMarkTableItem> getAllBySearchKey(
            @NotNull Date date,
            @NotNull EgaisMarkTableItemKey searchKey,
            @Nullable Guid exceptDocumentId,
            boolean getNextItems
    ) {
        EgaisMarkTableProcessing.isInPeriod(date);
        // Precondition: the search key must carry the wildcard mark "*"; a null mark or any other
        // mark throws RestoException.
        if (searchKey.getEgaisMark() == null || !"*".equals(searchKey.getEgaisMark().getMark())) {
            throw RestoException.format("Malformed search key (mark must be '*'): %s", searchKey);
        }
        final List<EgaisMarkTableItem> items;
        if (getNextItems) {
            // The range is taken over dateFrom, the view's ascending sort value, so the first
            // entry met for each key is the nearest one starting after date.
            items = new ArrayList<>(itemBybRegIdSearchKey.searchRange(searchKey, IntervalCriteria.greaterThan(date)));
        } else {
            items = new ArrayList<>(itemBybRegIdSearchKey.searchRange(searchKey, IntervalCriteria.lessOrEqualsThan(date)));
            Collections.reverse(items); // идём от самых поздних записей к ранним
        }
        final Map<EgaisMarkTableItemKey, EgaisMarkTableItem> result = new HashMap<>();
        for (EgaisMarkTableItem item : items) {
            // Only in backward mode: with date on the 10th, an entry running from the 1st to the
            // 5th is skipped, while one from the 8th to the 20th is kept.
            if (!getNextItems && DateUtils.isBeforeOrEqual(item.getDateTo(), date)) {
                // запись закончилась не позже заданной даты - пропускаем
                continue;
            }
            final EgaisMarkTableItemKey key = item.getKey();
            // An entry of the excluded document does not claim its key, so an earlier entry of
            // another document with the same key can still be chosen further down the list.
            if (!result.containsKey(key)) { // берём первую запись по ключу, кроме записей исключённого документа
                if (exceptDocumentId == null || !exceptDocumentId.equals(item.getDocumentId())) {
                    result.put(key, item);
                }
            }
        }
        return result;
    }

    /**
     * Ignores bRegId: gathers every state for this rarId and mark across all bRegIds and returns
     * the one with the latest dateTo, or null when there is none.
     */
    @Nullable
    public EgaisMarkState tryGetEgaisMarkState(@NotNull String fsRarId, @NotNull EgaisMark egaisMark) {
        return stateByRarMark.getAll(Pair.create(fsRarId, egaisMark))
                .stream()
                .sorted(Comparator.comparing(EgaisMarkState::getDateTo).reversed())
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public String tryGetbRegId(@NotNull String fsRarId, @NotNull EgaisMark egaisMark) {
        EgaisMarkState state = tryGetEgaisMarkState(fsRarId, egaisMark);
        // Yields the bRegId under which the mark's latest state was recorded, or null when the
        // mark has no state.
        return state == null ? null : state.getKey().getbRegId();
    }

    /**
     * Inner listener that updates the EgaisMarkState for a key whenever an entry with a mark
     * changes, using the outer DAO's lookups and entity manager.
     */
    public class EgaisStateUpdateListener implements ObjectEventListener<EgaisMarkTableItem> {
        @NotNull
        private LoadedEgaisReplyFormsDao replyFormsDao;

        public EgaisStateUpdateListener(@NotNull LoadedEgaisReplyFormsDao replyFormsDao) {
            this.replyFormsDao = replyFormsDao;
        }

        @Override
        public void onCreated(EgaisMarkTableItem item) {
            // A creation counts as an added entry and applies its deltaVolume to the remaining
            // volume.
            updateLastState(item, true, true);
        }

        @Override
        public void onUpdating(EgaisMarkTableItem item) {
            // не обрабатывается
        }

        @Override
        public void onUpdated(EgaisMarkTableItem item) {
            // An update counts as added but keeps the stored remaining volume, so only creation
            // and deletion move it by deltaVolume.
            updateLastState(item, true, false);
        }

        @Override
        public void onDeleted(EgaisMarkTableItem item) {
            // A deletion counts as not added and applies deltaVolume with the opposite sign.
            updateLastState(item, false, true);
        }

        /**
         * Finds the newest entry for the changed key by dateFrom, using the inherited getAll, and
         * derives the state's presence flag and dateTo from it.
         */
        private void updateLastState(
                EgaisMarkTableItem item,
                boolean itemIsAdded,
                boolean shouldUpdateVolume
        ) {
            final EgaisMarkTableItemKey key = item.getKey();
            // Entries without a mark never get a state; only a trace line is written.
            if (key.getEgaisMark() == null) {
                // без марки состояние не ведём
                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("ignore: newCount = %s, newItem = %s", item.getMarkCount() > 0, item));
                }
                return;
            }
            final EgaisMarkTableItem lastItem = LoadedEgaisMarkTableItemsDao.this.getAll(key).stream()
                    // самый новый
                    .sorted(Comparator.comparing(EgaisMarkTableItem::getDateFrom).reversed())
                    .findFirst()
                    .orElse(null);

            if (lastItem == null && itemIsAdded) {
                // No other entry exists for the key: the mark counts as present when the new
                // entry's markCount is positive, and the state ends at that entry's dateTo.
                saveOrUpdateEgaisMarkState("create", shouldUpdateVolume, itemIsAdded, item.getMarkCount() > 0, key, item.getDateTo(), item, null);

            } else if (lastItem == null) {
                // Nothing is left for the key after removal, so the mark counts as absent and the
                // state's dateTo becomes the current operation date.
                saveOrUpdateEgaisMarkState("delete", shouldUpdateVolume, itemIsAdded, false, key, TerminalSessionImpl.getOpDate(), item, null);

            } else {
                // The mark counts as present only if the newest entry has a positive count and
                // ends after the operation date. For example, count 1 ending yesterday gives
                // false.
                final boolean stillPresent = lastItem.getMarkCount() > 0 && lastItem.getDateTo().after(TerminalSessionImpl.getOpDate());
                saveOrUpdateEgaisMarkState("update", shouldUpdateVolume, itemIsAdded, stillPresent, key, lastItem.getDateTo(), item, lastItem);
            }
        }

        /**
         * Looks up the latest state for the full key, resolves the alc code and product capacity,
         * computes the new remaining volume in millilitres, then creates or updates the state;
         * reason serves only the trace log.
         */
        private void saveOrUpdateEgaisMarkState(
                String reason,
                boolean shouldUpdateVolume,
                boolean isItemAdded,
                boolean newCount,
                EgaisMarkTableItemKey key,
                Date dateTo,
                @NotNull EgaisMarkTableItem newItem,
                @Nullable EgaisMarkTableItem lastItem
        ) {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("%s: newCount = %s, newItem = %s, lastItem = %s", reason, newCount, newItem, lastItem));
            }
            // The state stores presence as 1 or 0, not the entry's actual count.
            final int markCount = newCount ? 1 : 0;
            // Several states can share the full key; the one with the latest dateTo is the one
            // updated.
            EgaisMarkState state = LoadedEgaisMarkTableItemsDao.this.stateByKey.getAll(key).stream()
                    // самый новый
                    .sorted(Comparator.comparing(EgaisMarkState::getDateTo).reversed())
                    .findFirst()
                    .orElse(null);

            final Integer deltaVolume = newItem.getDeltaVolume();
            String alcCode = state == null ? null : state.getAlcCode();
            // The alc code is taken from the existing state first and, failing that, looked up
            // from reply forms by bRegId; it may still stay null.
            if (alcCode == null) {
                // если alcCode нет в состоянии марки - можно попробовать взять напрямую из реплая
                alcCode = replyFormsDao.getAlcCodeByBRegId(key.getbRegId());
            }
            final BigDecimal capacityMl;
            if (alcCode != null) {
                // объем продукта в мл
                final EgaisProductEntity egaisProduct = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class).getByAlcCode(alcCode);
                final BigDecimal capacityLiters = egaisProduct == null ? null :
                        (egaisProduct.getProductInfoV2() == null ? null : egaisProduct.getProductInfoV2().getCapacity());
                // Litres are turned into millilitres. For example, a capacity of 0.75 gives 750; a
                // missing product, missing info, or null or zero capacity falls back to 10 litres,
                // which gives 10000.
                final BigDecimal defaultCapacityLiters = DecimalUtils.isNullOrZero(capacityLiters) ? BigDecimal.TEN : capacityLiters; // задаем 10 л по дефолту
                capacityMl = defaultCapacityLiters.multiply(BigDecimal.valueOf(1000));
            } else {
                capacityMl = null;
            }
            final Integer newVolumeRemained;
            // Without a volume update or without a known capacity, the stored remainder (or null)
            // is carried over unchanged.
            if (!shouldUpdateVolume || capacityMl == null) {
                // просто сохраняем существующее значение или null (если нет)
                newVolumeRemained = state == null ? null : state.getVolumeRemained();

            } else if (deltaVolume == null)  {
                // возвращаем старое значение оставшегося объёма

                if (state == null || state.getVolumeRemained() == null) {
                    // остаток неизвестен
                    newVolumeRemained = null;

                } else if (newCount) {
                    newVolumeRemained = state.getVolumeRemained();

                } else {
                    newVolumeRemained = state.getVolumeRemained();
                }

            } else if (deltaVolume > 0) {
                // прибавляем или вычитаем deltaVolume в зависимости от того, добавлена ли запись

                if (state == null || state.getVolumeRemained() == null) {
                    newVolumeRemained = null;

                } else if (isItemAdded) {
                   // Example: remaining 400 with deltaVolume 100 gives 500 when the entry is added
                   // and 300 when it is deleted.
                   newVolumeRemained = state.getVolumeRemained() + deltaVolume;

                } else {
                    newVolumeRemained = state.getVolumeRemained() - deltaVolume;
                }

            } else if (deltaVolume < 0) {
                // прибавляем или вычитаем deltaVolume в зависимости от того, добавлена ли запись

                if (state == null || state.getVolumeRemained() == null) {
                    // без известного остатка отсчитываем от полного объёма

                    if (isItemAdded) {
                        // With no known remainder, counting starts from full capacity: 500 ml
                        // capacity and deltaVolume -30 gives 470. A deletion in this case leaves
                        // the remainder unknown.
                        newVolumeRemained = capacityMl.intValue() + deltaVolume;

                    } else {
                        newVolumeRemained = null;
                    }

                } else if (isItemAdded) {
                    // Example: remaining 470 with deltaVolume -30 gives 440 when added and 500
                    // when deleted, undoing the earlier consumption.
                    newVolumeRemained = state.getVolumeRemained() + deltaVolume;
                } else {
                    newVolumeRemained = state.getVolumeRemained() - deltaVolume;
                }

            } else {
                // нулевая дельта - оставляем прежний остаток, а без него берём полный объём
                newVolumeRemained = state == null || state.getVolumeRemained() == null ? Integer.valueOf(capacityMl.intValue()) : state.getVolumeRemained();
            }

            if (state == null) {
                // A missing state is created with a new Guid and saved through the entity manager;
                // an existing state is changed in place.
                state = new EgaisMarkState(Guid.next(), key, dateTo, markCount, newVolumeRemained);
                LoadedEgaisMarkTableItemsDao.this.entityManager.save(state);

            } else {
                state.setVolumeRemained(newVolumeRemained);
                state.setDateTo(dateTo);
                state.setMarkCount(markCount);
            }

            // The alc code is written only while the state has none, so a value that is already
            // set is never replaced; it can stay null when neither source provided one.
            if (state.getAlcCode() == null) {
                // алкокод проставляется, только если его ещё нет
                state.setAlcCode(alcCode);
            }
        }
    }
}
