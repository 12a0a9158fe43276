/*
 * Converts store writeoff documents into external writeoff documents for export. getByFilter
 * queries writeoff documents by date and status and sorts them by date, then session. It skips any
 * document that touches a store outside the filter and builds the rest through tryCreateDocument
 * and initializeBy. initializeBy turns each document item into external lines from its store
 * transactions and, for session documents, from that session's modifier sales, then adds separate
 * ingredient lines. Documents without transactions are priced at the document-date cost, and a
 * static sale-event cache is shared across calls and cleared when getByFilter ends.
 */
package resto.transfer.documents;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.TransactionType;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentStatus;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.store.Product;
import resto.back.store.ProductKey;
import resto.back.store.ProductType;
import resto.back.store.Store;
import resto.back.store.StoreService;
import resto.back.store.WriteoffDocument;
import resto.back.store.WriteoffDocumentItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;
import resto.front.processing.DocumentHeader;
import resto.front.processing.DocumentProcessor;
import resto.front.processing.PartiallyProcessableDocument;
import resto.front.processing.WriteoffDocumentHeader;
import resto.transfer.MappingConst;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.EvaluableDecimalValue;
import resto.utils.collect.AmountMap;
import resto.utils.log4j.RestoLogger;

/**
 * Представляет акт списания.
 */
@DataClass
public class ExternalWriteoff extends ExternalDocument {
    public static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Static, so every call shares it; it holds sale events of one session at a time, so documents
     * of the same session that sort next to each other reuse a single query.
     */
    private static ItemSaleEventsCache iseCache = new ItemSaleEventsCache();
    /** Счёт, на который списывают */
    @DefaultNull
    private ExternalAccount account;

    /** Номер смены, к которой относится списание */
    @DefaultNull
    private Integer sessionNumber;
    /** Номер кассы, на которой закрывалась смена */
    @DefaultNull
    private Integer cashRegNumber;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalWriteoff() {
    }

    public ExternalWriteoff(@NotNull final Header header) {
        super(ExternalDocumentType.WRITEOFF_DOCUMENT, header);
    }

    /**
     * Компаратор списаний для сортировки по дате документа, затем по идентификатору смены
     */
    private static final Comparator<WriteoffDocument> DOCUMENT_COMPARATOR = (d1, d2) -> {
        final int dateCompare = d1.getDateIncoming().compareTo(d2.getDateIncoming());
        if (dateCompare != 0)
            return dateCompare;
        // On the same date, documents without a session sort before those with one, and two
        // documents without a session compare equal.
        if (d1.getSessionId() == null)
            return d2.getSessionId() == null ? 0 : -1;
        if (d2.getSessionId() == null)
            return 1;
        return d1.getSessionId().compareTo(d2.getSessionId());
    };

    /**
     * Возвращает список внешних списаний
     * @param filter фильтр экспорта
     */
    @NotNull
    public static List<ExternalWriteoff> getByFilter(@NotNull final DocumentExportFilter filter) {
        final List<ExternalWriteoff> result = Lists.newArrayList();
        final TypedCriteria<WriteoffDocument> criteria = TypedCriteria.forClass(WriteoffDocument.class)
                .add(filter.getDateCriterion(WriteoffDocument.DATE_INCOMING));
        // Including unprocessed documents widens the status from PROCESSED only to NEW or
        // PROCESSED; the header built below records which of the two each document has.
        if (filter.isIncludeUnprocessed())
            criteria.add(WriteoffDocument.STATUS.isIn(DocumentStatus.NEW, DocumentStatus.PROCESSED));
        else
            criteria.add(WriteoffDocument.STATUS.isEqualTo(DocumentStatus.PROCESSED));
        final Set<Store> filterStores = filter.getStoresFilter();
        final List<WriteoffDocument> documents = criteria.list();
        documents.sort(DOCUMENT_COMPARATOR);
        for (WriteoffDocument writeoffDocument : documents) {
            Set<Store> stores = writeoffDocument.getAllStores();
            // A document is kept only when every store it touches is in the filter; a null filter
            // keeps all documents.
            if (filterStores != null && !filterStores.containsAll(stores))
                continue;
            final ExternalDocument.Header header = new ExternalDocument.Header(
                    writeoffDocument.getDateIncoming(),
                    writeoffDocument.getDocumentNumber(),
                    false,
                    writeoffDocument.getStatus() == DocumentStatus.PROCESSED,
                    writeoffDocument.getId(),
                    writeoffDocument.getConception(),
                    writeoffDocument.getComment());
            final ExternalWriteoff externalWriteoff = tryCreateDocument(header, writeoffDocument);
            if (externalWriteoff != null)
                result.add(externalWriteoff);
        }
        // Clears the shared sale events and sets the cache's session to null, so the next export
        // runs its own queries.
        iseCache.reset(null);
        return result;
    }

    /**
     * Заполняет внешний документ по акту списания
     * @param document документ списаний
     */
    private void initializeBy(@NotNull final WriteoffDocument document) {
        this.account = ExternalAccount.toExternal(document.getAccountTo());
        Guid sessionId = document.getSessionId();
        ExternalSaleDocument.ModifierSalesData modifierSalesData = new ExternalSaleDocument.ModifierSalesData();
        //Для актов по кассовой смене запоминаем номер смены и кассы
        if (sessionId != null) {
            final CloseSessionEvent event = TypedCriteria.forClass(CloseSessionEvent.class)
                    .add(CloseSessionEvent.SESSION_ID.isEqualTo(sessionId)).uniqueResult();
            // Without a close event the session and register numbers stay null, but modifier sales
            // are still collected below.
            if (event != null) {
                this.sessionNumber = event.getSessionNumber();
                this.cashRegNumber = event.getCashRegNumber();
            }
            //собираем продажи модификаторов смены, относящиеся к этому акту
            modifierSalesData = getSoldWithDishes(document);
        }
        final List<WriteoffDocumentItem> documentItems = document.getItems();
        // With no items the document gets no lines, though the account and session fields are
        // already set.
        if (documentItems.isEmpty())
            return;

        final Map<Guid, WriteoffDocumentItem> documentItemsById = Maps.newHashMap();
        for (WriteoffDocumentItem item : documentItems) {
            documentItemsById.put(item.getId(), item);
        }
        AmountMap<WriteoffProductInfo, BigDecimal> writeoffAmount = AmountMap.empty();
        AmountMap<WriteoffProductInfo, BigDecimal> writeoffSum = AmountMap.empty();
        final Map<Guid, List<TransactionInfo>> allItemsTransactions = TransactionInfo.getDocumentTransactionsGrouped(document.getId());
        // The unprocessed path rebuilds lines from the document items alone, so the maps built
        // above go unused in that case.
        if (allItemsTransactions.isEmpty()) {
            //транзакций по документу нет, себестоимость берём на дату документа
            initializeUnprocessed(document);
            return;
        }
        // Fills writeoffAmount and writeoffSum from the writeoff transactions; their entries
        // become the ingredient lines added after the item loop.
        ExternalSaleDocument.calculateAmountsAndSums(documentItemsById, writeoffAmount, writeoffSum, allItemsTransactions, TransactionType.WRITEOFF);
        //Исключаем модификаторы с изменённым количеством или суммой
        ExternalSaleDocument.excludeModifiersWithChangedAmountOrSum(modifierSalesData, documentItems);

        for (Map.Entry<Guid, List<TransactionInfo>> itemTransactions : allItemsTransactions.entrySet()) {
            // The group key is not used directly: the item id is taken from the group's
            // transactions, and groups whose item is not in this document are skipped.
            final Guid itemId = ExternalSaleDocument.findDocumentItemId(TransactionType.WRITEOFF, itemTransactions.getValue());
            final WriteoffDocumentItem documentItem = documentItemsById.get(itemId);
            if (documentItem == null) {
                continue;
            }

            //Себестоимость позиции по всем её транзакциям
            final BigDecimal itemCost = getDocumentItemCost(itemTransactions.getValue(), documentItem.getId());
            final List<ExternalWriteoffItem> externalItems = Lists.newArrayList();
            // Maps each dish the modifier was sold with to the amount sold with it; null means the
            // item needs only a single line.
            final AmountMap<Product, BigDecimal> soldWithDith = modifierSalesData.soldWithDishes.get(ProductKey.of(documentItem));
            if (soldWithDith == null) {
                //позиция не продавалась как модификатор к блюдам
                ExternalWriteoffItem externalItem = ExternalWriteoffItem.toExternal(document, documentItem);
                externalItem.setFullCostPrices(itemCost);
                items.add(externalItem);
                externalItems.add(externalItem);
            } else {
                // One line per dish, each starting with the item's full cost and the amount sold
                // with that dish; correctSumsForSaleModifiers later splits the cost among these
                // lines.
                for (Map.Entry<Product, BigDecimal> key : soldWithDith.getAmounts().entrySet()) {
                    ExternalWriteoffItem externalItem = ExternalWriteoffItem.toExternal(document, documentItem);
                    externalItem.setFullCostPrices(itemCost);
                    externalItem.setSoldWithDish(ExternalProductItem.toExternal(key.getKey()));
                    externalItem.setAmount(key.getValue());
                    externalItems.add(externalItem);
                    items.add(externalItem);
                }
                //если этот модификатор продавался и сам, не к блюду, его списание тоже описываем
                BigDecimal separatelySoldModifierAmount = modifierSalesData.soldSeparateAmount.getAmount(ProductKey.of(documentItem));
                // A separately sold amount adds one more line with the same full cost, which is
                // later split among the lines as well.
                if (DecimalUtils.isNotNullAndPositive(separatelySoldModifierAmount)) {
                    ExternalWriteoffItem externalItem = ExternalWriteoffItem.toExternal(document, documentItem);
                    externalItem.setFullCostPrices(itemCost);
                    externalItem.setAmount(separatelySoldModifierAmount);
                    items.add(externalItem);
                    externalItems.add(externalItem);
                }
                soldWithDith.remove(documentItem.getProduct());
            }

            /* Если в складских транзакциях позиции встречается другой продукт,
             считаем это списанием ингредиентов */
            for (TransactionInfo info : itemTransactions.getValue()) {
                final boolean isStoreTo = isStoreTransactionTo(info);
                final boolean isStoreFrom = isStoreTransactionFrom(info);

                final Product ingredient;
                // An outgoing store transaction names its product on the from side and an incoming
                // one on the to side; transactions touching no store are ignored.
                if (isStoreFrom) {
                    ingredient = Objects.requireNonNull(info.getProductFrom());
                } else if (isStoreTo) {
                    ingredient = Objects.requireNonNull(info.getProductTo());
                } else {
                    continue;
                }

                // Any store product that differs from the item's own product marks every line of
                // that item as an ingredient writeoff.
                if (!ingredient.equals(documentItem.getProduct())) {
                    for (ExternalWriteoffItem externalItem : externalItems) {
                        externalItem.setWriteoffType(MappingConst.WRITEOFF_DOCUMENT_WRITEOFF_INGREDIENTS.getId());
                    }
                }
            }
            // A single line keeps the full cost; several lines would otherwise each carry the
            // whole cost, so it is split among them.
            if (externalItems.size() > 1)
                correctSumsForSaleModifiers(externalItems);
        }
        //Отдельные строки для списанных ингредиентов
        for (Map.Entry<WriteoffProductInfo, BigDecimal> ingredient : writeoffAmount.getAmounts().entrySet()) {
            ExternalWriteoffItem externalItem = new ExternalWriteoffItem();
            externalItem.setWriteoffType(MappingConst.WRITEOFF_DOCUMENT_WRITEOFF_SELF.getId());
            externalItem.setOperationType(MappingConst.WRITEOFF_DOCUMENT_INGREDIENTS.getId());
            // Amounts and sums are taken as absolute values, so the sign of the accumulated
            // transaction totals does not reach the output.
            externalItem.setProduct(ingredient.getKey().getWriteoffIngredient(), ingredient.getValue().abs(), null);
            externalItem.setStore(document.getStoreFrom());
            externalItem.setTargetDish(ingredient.getKey().getExternalTarget());
            externalItem.setFullCostPrices(writeoffSum.getAmount(ingredient.getKey()).abs());
            items.add(externalItem);
        }
    }

    //Себестоимость дополнительных строк пересчитывается по цене за единицу,
    //первой строке остаётся разница с общей себестоимостью
    private static void correctSumsForSaleModifiers(@NotNull final List<ExternalWriteoffItem> externalItems) {
        // Every line but the first is repriced from its unit cost, and the first line loses the
        // sum of those costs. For example, with a full cost of 30 and other lines costing 10 and
        // 8, the first line ends at 30 − 18 = 12. The lines then still add up to the item's full
        // cost.
        BigDecimal costPriceFull = BigDecimal.ZERO;
        ExternalWriteoffItem itemFirst = externalItems.get(0);
        for (int i = 1; i < externalItems.size(); i++) {
            ExternalWriteoffItem item = externalItems.get(i);
            item.setCostPrices(item.getCostPriceByUnitSafe());
            costPriceFull = costPriceFull.add(item.getCostPriceSafe());
        }
        itemFirst.setCostPrice(itemFirst.getCostPriceSafe().subtract(costPriceFull));
    }

    /** Заполняет позиции непроведённого документа списаний по себестоимости на дату документа */
    private void initializeUnprocessed(@NotNull WriteoffDocument document) {
        // Cost prices for the source store at the document date; products missing from the map are
        // priced at zero.
        final Map<Product, EvaluableDecimalValue> evalCosts = StoreService.getCostPricesByDate(document.getDateIncoming(), document.getStoreFrom(), false);
        for (WriteoffDocumentItem documentItem : document.getItems()) {
            ExternalWriteoffItem externalItem = new ExternalWriteoffItem();
            externalItem.setWriteoffType(MappingConst.WRITEOFF_DOCUMENT_WRITEOFF_SELF.getId());
            externalItem.setOperationType(MappingConst.WRITEOFF_DOCUMENT_WRITEOFF.getId());
            externalItem.setProduct(documentItem.getProduct(), documentItem.getAmount(), documentItem.getContainerId());
            externalItem.setStore(document.getStoreFrom());
            final EvaluableDecimalValue evCost = evalCosts.get(documentItem.getProduct());
            externalItem.setCostPrices(evCost != null ? evCost.toBigDecimal() : BigDecimal.ZERO);
            items.add(externalItem);
        }
    }

    /** Собирает продажи модификаторов смены, относящиеся к документу: вместе с блюдами и отдельно.
     */
    @NotNull
    private static ExternalSaleDocument.ModifierSalesData getSoldWithDishes(@NotNull final WriteoffDocument document) {
        final ExternalSaleDocument.ModifierSalesData result = new ExternalSaleDocument.ModifierSalesData();
        if (document.getSessionId() == null)
            return result;
        final DocumentHeader documentHeader = document.getHeader();

        // The query runs only when the cache holds another session. Reset comes before addAll so
        // that events of a previous session never mix in. Only events with a writeoff payment type
        // or a removal type are loaded.
        if (!iseCache.isActualForSession(document.getSessionId())) {
            Criterion criterion = ItemSaleEvent.SESSION_ID.isEqualTo(document.getSessionId());
            criterion = HibernateUtil.and(criterion, HibernateUtil.or(ItemSaleEvent.WRITOFF_PAYMENT_TYPE.isNotNull(), ItemSaleEvent.REMOVAL_TYPE.isNotNull()));
            iseCache.reset(document.getSessionId());
            iseCache.addAll(TypedCriteria.forClass(ItemSaleEvent.class).add(criterion).list());
        }

        for (ItemSaleEvent ev : iseCache.getEvents()) {
            // Only modifier events with a document processor are considered; other products and
            // events without a processor are skipped.
            if (ev.getProduct().getType() != ProductType.MODIFIER) {
                continue;
            }
            DocumentProcessor<?, ItemSaleEvent, ?, ? extends PartiallyProcessableDocument<?, ?>> processor = ev.getDocumentProcessor();
            if (processor == null)
                continue;
            DocumentHeader header = processor.getHeader(ev);
            // An event counts for this document only when its processor's header matches the
            // document header. The key combines the event with its parent event from the cache,
            // and the parent may be absent if it was not loaded.
            if (compareHeaders(header, documentHeader)) {
                ProductKey key = ProductKey.of(ev, iseCache.getItem(ev.getParentId()), false);
                // With-dish sales record the dish amount per dish plus the modifier amount and
                // discounted sum per key; separate sales go to their own totals.
                if (ev.getSoldWithDish() != null) {
                    AmountMap<Product, BigDecimal> solds = result.soldWithDishes.get(key);
                    if (solds == null) {
                        solds = AmountMap.newInstance();
                        result.soldWithDishes.put(key, solds);
                    }
                    solds.add(ev.getSoldWithDish(), ev.getDishAmount());
                    result.soldWithAmount.add(key, ev.getAmount());
                    result.soldWithSum.add(key, ev.getDishDiscountSum());
                } else {
                    result.soldSeparateAmount.add(key, ev.getAmount());
                    result.soldSeparateSum.add(key, ev.getDishDiscountSum());
                }
            }
        }
        return result;
    }

    /**
     * Сравнивает заголовки документов. Если они не равны, заголовки списаний одной смены
     * сравниваются повторно без учёта даты.
     */
    private static boolean compareHeaders(final DocumentHeader documentHeader, final DocumentHeader header) {
        boolean headerEqual = documentHeader.equals(header);
        // Headers that are not equal get a second check only when both are writeoff headers.
        if (!headerEqual && documentHeader instanceof WriteoffDocumentHeader && header instanceof WriteoffDocumentHeader) {
            WriteoffDocumentHeader eventHeader = (WriteoffDocumentHeader) header;
            WriteoffDocumentHeader docHeader = (WriteoffDocumentHeader) documentHeader;
            // For the same session, both headers are rebuilt with the date set to
            // DateUtils.MAX_DATE, so they compare on conception, store, account and session alone.
            // Two writeoffs of one session that differ only in date then match.
            if (Objects.equals(eventHeader.getSessionId(), docHeader.getSessionId())) {
                WriteoffDocumentHeader eventHeaderNoDate = new WriteoffDocumentHeader(new DateTime(DateUtils.MAX_DATE),
                        eventHeader.getConception(), eventHeader.getStoreFrom(), eventHeader.getAccountTo(), eventHeader.getSessionId());
                WriteoffDocumentHeader docHeaderNoDate = new WriteoffDocumentHeader(new DateTime(DateUtils.MAX_DATE),
                        docHeader.getConception(), docHeader.getStoreFrom(), docHeader.getAccountTo(), docHeader.getSessionId());
                headerEqual = eventHeaderNoDate.equals(docHeaderNoDate);
            }
        }
        return headerEqual;
    }

    public ExternalAccount getAccount() {
        return account;
    }

    public void setAccount(ExternalAccount account) {
        this.account = account;
    }

    @Nullable
    public static ExternalWriteoff tryCreateDocument(@NotNull final Header header, final AbstractDocument<?> doc) {
        // Returns null for any other document type; getByFilter passes only writeoff documents, so
        // it always gets a document there.
        if (doc instanceof WriteoffDocument) {
            final ExternalWriteoff result = new ExternalWriteoff(header);
            result.initializeBy((WriteoffDocument) doc);
            return result;
        }
        return null;
    }
}
