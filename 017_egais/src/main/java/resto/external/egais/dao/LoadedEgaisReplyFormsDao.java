package resto.external.egais.dao;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.ObjectEventListener;
import resto.external.egais.model.EgaisABRegIdItem;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentItem;
import resto.external.egais.model.entities.EgaisReplyFormA;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.utils.log4j.RestoLogger;

/**
 * Данный DAO-класс предоставляет доступ к сохраненным справкам А ({@link EgaisReplyFormA}),
 * а также к соответствию справок Б алкогольным кодам и справкам А, собранному по приходным накладным
 * и актам баланса.
 * Кеширует эти данные в памяти для более удобного доступа к ним.
 */
public class LoadedEgaisReplyFormsDao {

    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Уникальный индекс, осуществляющий поиск по идентификатору справки А.
     */
    private final DefaultIndexedView<EgaisReplyFormA, String, Guid, Guid> indexReplyFormA;

    /**
     * Maps bRegId to alcCode (or aRegId) and then to the ids of the documents that contain that
     * pairing. The document-id sets act as reference counts, so a pairing disappears from the
     * counts only when no document still lists it.
     */
    private final Map<String, Map<String, Set<Guid>>> alcCodeBybRegId;
    private final Map<String, Map<String, Set<Guid>>> aRegIdBybRegId;

    private final Set<String> allFsRarIds;

    private final AbstractMemoryEntityManager em;

    public LoadedEgaisReplyFormsDao(@NotNull AbstractMemoryEntityManager em) {
        this.indexReplyFormA = new DefaultIndexedView<>(
                "EgaisReplyFormA_aRegId",
                EgaisReplyFormA::getaRegId,
                IndexHashingStrategy.EQUALITY,
                formA -> true,
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
                true
        );

        this.alcCodeBybRegId = new TreeMap<>();
        this.aRegIdBybRegId = new TreeMap<>();
        // allFsRarIds only grows: processDocument adds the source id on every event, including
        // deletion, and nothing removes entries.
        this.allFsRarIds = new HashSet<>();

        em.addIndexedView(EgaisReplyFormA.class, indexReplyFormA);

        // Each document type gets one listener instance for save and delete events with rollback
        // support, and a separate instance for the initial load.
        em.addListenerWithRollbacks(EgaisBalanceDocument.class, new EgaisBalanceDocumentRegIdListener());
        em.addListenerWithRollbacks(EgaisIncomingInvoice.class, new EgaisIncomingInvoiceRegIdListener());

        // Load listeners run run(), which fills the maps from the cached documents once the entity
        // load happens.
        em.addEntityLoadListener(new EgaisBalanceDocumentRegIdListener());
        em.addEntityLoadListener(new EgaisIncomingInvoiceRegIdListener());

        this.em = em;
    }

    @NotNull
    public Collection<EgaisReplyFormA> getAllFormAs() {
        return em.getAll(EgaisReplyFormA.class);
    }

    @Nullable
    public EgaisReplyFormA getByARegId(@NotNull String aRegId) {
        return indexReplyFormA.getUniqueElement(aRegId);
    }

    @NotNull
    public EgaisReplyFormA getOrCreateByARegId(@NotNull String aRegId, @NotNull EgaisProductInfo egaisProductInfo) {
        EgaisReplyFormA formA = getByARegId(aRegId);

        if (formA == null) {
            formA = new EgaisReplyFormA(Guid.next(), aRegId, egaisProductInfo);
            formA.save();
        }
        return formA;
    }

    /**
     * Метод возвращает алкогольный код продукции по регистрационному номеру справки Б.
     * Если найдено несколько кодов, возвращается первый из них и выводится предупреждение.
     * При отсутствии кода возвращается {@code null} и выводится предупреждение, так как в таком случае
     * iikoFront не сможет отобразить информацию по продукции при вскрытии тары.
     *
     * @param bRegId регистрационный номер справки Б
     * @return алкогольный код продукции
     */
    @Nullable
    public String getAlcCodeByBRegId(@NotNull String bRegId) {
        // An inner map that exists but is empty is treated the same as a missing bRegId.
        Map<String, Set<Guid>> formA = alcCodeBybRegId.get(bRegId);
        if (formA == null || formA.isEmpty()) {
            // The count in the message is the size of aRegIdBybRegId, the number of known bRegIds,
            // and not the size of the alcCode map.
            LOG.warn.format("There are no alcCode for give bRegId (Form2) %s (%d total). " +
                            "iikoFront will not be able to show product info when unsealing bottle.",
                    bRegId, aRegIdBybRegId.size());
            return null;
        }
        // Keys are held in a TreeMap, so with several codes the lexicographically smallest one is
        // returned.
        if (formA.size() != 1) {
            LOG.warn.format("There are more than one alcCode) for given bRegId (Form2) %s: %s",
                    bRegId, formA.keySet());
            // Keys whose document-id sets become empty are pruned, so only referenced keys remain.
            return formA.keySet().iterator().next();
        }
        return formA.keySet().iterator().next();
    }

    @Nullable
    public String getARegIdByBRegId(@NotNull String bRegId, @NotNull EgaisProductInfo egaisProductInfo) {
        // Follows the same rules as getAlcCodeByBRegId. With several aRegIds the smallest one in
        // TreeMap order wins.
        Map<String, Set<Guid>> formA = aRegIdBybRegId.get(bRegId);
        if (formA == null || formA.isEmpty()) {
            LOG.warn.format("There are no aRegId (Form1) for given product %s '%s' and bRegId (Form2) %s (%d total). " +
                            "Inventory report may be inaccurate",
                    egaisProductInfo.getAlcCode(), egaisProductInfo.getFullName(), bRegId, aRegIdBybRegId.size());
            return null;
        }
        if (formA.size() != 1) {
            LOG.warn.format("There are more than one aRegId (Form1) for given bRegId (Form2) %s: %s",
                    bRegId, formA.keySet());
            return formA.keySet().iterator().next();
        }
        return formA.keySet().iterator().next();
    }

    @NotNull
    public Set<String> getAllFsRarIds() {
        // Returns the live internal set, not a copy.
        return allFsRarIds;
    }

    /**
     * Базовый класс для создания слушателей сохранения/удаления документов с целью получения регНомеров
     */
    private abstract class AbstractRegIdListener<TDoc extends EgaisAbstractDocument<TItem>, TItem extends EgaisAbstractDocumentItem & EgaisABRegIdItem>
            implements ObjectEventListener<TDoc>, Runnable {

        /**
         * Метод выполняется при загрузке сущностей и обрабатывает все закешированные документы.
         */
        @Override
        public void run() {
            for (TDoc document : getAllDocuments()) {
                processDocument(document);
                processItems(document, (id, set) -> set.add(id));
            }
        }

        protected abstract Collection<TDoc> getAllDocuments();

        @Override
        public void onCreated(TDoc document) {
            processDocument(document);
            processItems(document, (id, set) -> set.add(id));
        }

        /**
         * Before an update, the old items' pairings are removed, and onUpdated then adds the new
         * ones. This keeps the counts right when items change.
         */
        @Override
        public void onUpdating(TDoc document) {
            processDocument(document);
            processItems(document, (id, set) -> set.remove(id));
        }

        @Override
        public void onUpdated(TDoc document) {
            processDocument(document);
            processItems(document, (id, set) -> set.add(id));
        }

        @Override
        public void onDeleted(TDoc document) {
            // processItems skips documents flagged deleted. If the document is already marked
            // deleted here, its ids stay in the sets.
            processDocument(document);
            processItems(document, (id, set) -> set.remove(id));
        }

        private void processDocument(TDoc document) {
            allFsRarIds.add(document.getSourceRarId());
        }

        /**
         * Items with an empty alcCode, aRegId or bRegId are skipped entirely, so partial pairings
         * are never recorded. Both maps are always updated together for the same item.
         */
        private void processItems(TDoc document, BiConsumer<Guid, Set<Guid>> operation) {
            if (!document.isDeleted()) {
                for (TItem item : document.getItems()) {
                    String alcCode = item.getProductInfo().getAlcCode();
                    String aRegId = item.getARegId();
                    String bRegId = item.getBRegId();

                    if (StringUtils.isNotEmpty(alcCode) && StringUtils.isNotEmpty(aRegId) && StringUtils.isNotEmpty(bRegId)) {
                        // Entries left empty after the operation are removed.
                        applyAndPrune(alcCodeBybRegId, bRegId, alcCode, document.getId(), operation);
                        applyAndPrune(aRegIdBybRegId, bRegId, aRegId, document.getId(), operation);
                    }
                }
            }
        }

        private void applyAndPrune(Map<String, Map<String, Set<Guid>>> map, String bRegId, String key,
                                   Guid id, BiConsumer<Guid, Set<Guid>> operation) {
            Map<String, Set<Guid>> inner = map.computeIfAbsent(bRegId, k -> new TreeMap<>());
            Set<Guid> ids = inner.computeIfAbsent(key, k -> new TreeSet<>());
            operation.accept(id, ids);
            if (ids.isEmpty()) {
                inner.remove(key);
                if (inner.isEmpty()) {
                    map.remove(bRegId);
                }
            }
        }
    }

    /**
     * Слушатель сохранения/удаление приходных накладных
     */
    private class EgaisIncomingInvoiceRegIdListener extends AbstractRegIdListener<EgaisIncomingInvoice, EgaisIncomingInvoiceItem> {
        @Override
        protected Collection<EgaisIncomingInvoice> getAllDocuments() {
            return em.getAllCached(EgaisIncomingInvoice.class);
        }
    }

    /**
     * Слушатель сохранения/удаление актов баланса
     */
    private class EgaisBalanceDocumentRegIdListener extends AbstractRegIdListener<EgaisBalanceDocument, EgaisBalanceDocumentItem> {
        @Override
        protected Collection<EgaisBalanceDocument> getAllDocuments() {
            return em.getAllCached(EgaisBalanceDocument.class);
        }
    }
}
