/*
 * Builds export copies of stored sales documents. getByFilter selects SalesDocument rows by date,
 * status and departments, sorts them, and passes each to tryCreateDocument, which makes an
 * instance and runs tryInitializeBy. Initialization copies the revenue and writeoff accounts and
 * looks up the session's close event to fill the session and cash register numbers and to collect
 * modifier sales from item sale events. It then turns the document's accounting transactions into
 * sale lines and self-writeoff lines, or into lines priced by sliding store costs when no
 * transactions exist. One ItemSaleEventsCache is shared across a getByFilter call, so documents of
 * one session can reuse the loaded events.
 */
package resto.transfer.documents;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.TransactionType;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentDepartmentsCriterionProvider;
import resto.back.documents.DocumentStatus;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.store.AbstractOutgoingDocument;
import resto.back.store.Product;
import resto.back.store.ProductDocumentItem;
import resto.back.store.ProductKey;
import resto.back.store.SalesDocument;
import resto.back.store.SalesDocumentItem;
import resto.back.store.Store;
import resto.back.store.StoreService;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.front.payment.PaymentSystem;
import resto.front.processing.DocumentHeader;
import resto.front.processing.DocumentProcessor;
import resto.front.processing.SalesDocumentHeader;
import resto.transfer.MappingConst;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;
import resto.utils.log4j.RestoLogger;

/**
 * Items are added to the inherited items list by tryInitializeBy or tryInitializeUnprocessed, and
 * an instance is returned to callers only when initialization succeeds.
 */
@DataClass
public class ExternalSaleDocument extends ExternalDocument {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Both accounts are copied from the source document's revenue account and account-to during
     * initialization.
     */
    @DefaultNull
    private ExternalAccount revenueAccount;
    @DefaultNull
    private ExternalAccount writeoffAccount;
    /**
     * Session and cash register numbers stay null unless a CloseSessionEvent exists for the
     * document's session id.
     */
    @DefaultNull
    private Integer sessionNumber;
    @DefaultNull
    private Integer cashRegNumber;

    /**
     * Orders by incoming date, then by session id, with documents lacking a session placed first
     * among equal dates. For example, two documents on one date, one with session A and one with
     * none, sort as none, then A. This keeps documents of one session next to each other for the
     * shared event cache.
     */
    private static final Comparator<SalesDocument> DOCUMENT_COMPARATOR = (d1, d2)-> {
        int dateCompare = d1.getDateIncoming().compareTo(d2.getDateIncoming());
        if (dateCompare != 0) return dateCompare;

        if (d1.getSessionId() == null) return (d2.getSessionId() == null) ? 0 : -1;
        if (d2.getSessionId() == null) return 1;

        return d1.getSessionId().compareTo(d2.getSessionId());
    };

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalSaleDocument() { }

    public ExternalSaleDocument(@NotNull ExternalDocument.Header header) {
        super(ExternalDocumentType.SALES_DOCUMENT,  header);
    }

    /**
     * Returns the export copies in sorted order; documents rejected by the department or store
     * checks, or by tryCreateDocument, are left out.
     */
    @NotNull
    public static List<ExternalSaleDocument> getByFilter(@NotNull DocumentExportFilter filter) {
        List<ExternalSaleDocument> result = Lists.newArrayList();
        TypedCriteria<SalesDocument> criteria = TypedCriteria.forClass(SalesDocument.class)
                .add(filter.getDateCriterion(SalesDocument.DATE_INCOMING));

        // With unprocessed documents included, NEW and PROCESSED are both accepted; otherwise only
        // PROCESSED documents are read.
        if (filter.isIncludeUnprocessed()) {
            criteria.add(SalesDocument.STATUS.isIn(DocumentStatus.NEW, DocumentStatus.PROCESSED));
        } else {
            criteria.add(SalesDocument.STATUS.isEqualTo(DocumentStatus.PROCESSED));
        }

        Set<Store> storesFilter = filter.getStoresFilter();
        Set<DepartmentEntity> departmentsFilter = filter.getDepartmentsFilterIncludingStores();
        // A null departments filter means no department restriction, so neither the criterion nor
        // the in-memory department and store checks below apply.
        if (departmentsFilter != null) {
            DocumentDepartmentsCriterionProvider cp = RestoServiceLocator.get(DocumentDepartmentsCriterionProvider.class);
            Criterion storesCriteria = cp.getDepartmentsCriterion(SalesDocument.class, departmentsFilter);
            if (storesCriteria != null)
                criteria.add(storesCriteria);
        }

        // An empty (not null) departments filter can match nothing, so the query is not run at
        // all.
        if( departmentsFilter != null && departmentsFilter.isEmpty() )
            return Lists.newArrayList();

        List<SalesDocument> documents = criteria.list();
        // The query result is sorted in memory with DOCUMENT_COMPARATOR before any document is
        // converted.
        documents.sort(DOCUMENT_COMPARATOR);

        ItemSaleEventsCache iseCache = new ItemSaleEventsCache();
        for (SalesDocument salesDocument : documents) {
            // The database criterion is followed by a stricter check: every department of the
            // document must be in the filter. The stores filter, when present, then needs at least
            // one of the document's stores to be in it.
            if( departmentsFilter != null ) {
                if(!departmentsFilter.containsAll(salesDocument.getDepartments()))
                    continue;

                if(storesFilter!=null && salesDocument.getAllStores().stream().noneMatch(storesFilter::contains))
                    continue;
            }

            // The header's processed flag is true only for PROCESSED documents, so NEW documents
            // included by the filter are marked as not processed.
            Header header = new Header(
                    salesDocument.getDateIncoming(),
                    salesDocument.getDocumentNumber(),
                    false,
                    salesDocument.getStatus() == DocumentStatus.PROCESSED,
                    salesDocument.getId(),
                    salesDocument.getConception(),
                    salesDocument.getComment()
            );
            // A null result means the document was rejected, for example because its revenue
            // account belongs to a payment system.
            ExternalSaleDocument externalSaleDocument = tryCreateDocument(header, salesDocument, iseCache);
            if (externalSaleDocument != null)
                result.add(externalSaleDocument);
        }

        return result;
    }

    /**
     * Returns false, leaving the instance unused, when the revenue account is not the default one
     * and equals the account of a not-deleted payment system; otherwise fills the fields and items
     * and returns true.
     */
    private boolean tryInitializeBy(@NotNull SalesDocument document, @Nullable ItemSaleEventsCache iseCache) {
        if (!document.getRevenueAccount().equals(AbstractOutgoingDocument.getDefaultRevenueAccount())) {
            for (PaymentSystem ps : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(PaymentSystem.class)) {
                if (document.getRevenueAccount().equals(ps.getAccount())) {
                    return false;
                }
            }
        }

        // Accounts are set before the checks below, so even a document with no items gets them.
        revenueAccount = ExternalAccount.toExternal(document.getRevenueAccount());
        writeoffAccount = ExternalAccount.toExternal(document.getAccountTo());

        ModifierSalesData modifierSalesData = new ModifierSalesData();

        // Modifier sales are gathered only when the session has a close event; otherwise
        // modifierSalesData stays empty and every item is emitted as sold on its own.
        final Guid sessionId = document.getSessionId();
        if (sessionId != null) {
            CloseSessionEvent event = TypedCriteria.forClass(CloseSessionEvent.class)
                    .add(CloseSessionEvent.SESSION_ID.isEqualTo(sessionId))
                    .uniqueResult();

            if (event != null) {
                sessionNumber = event.getSessionNumber();
                cashRegNumber = event.getCashRegNumber();
                modifierSalesData = getSoldWithDishes(document, iseCache);
            }

        }

        List<SalesDocumentItem> documentItems = document.getItems();
        // A document without items is still exported, with only its header, accounts and session
        // data.
        if (documentItems.isEmpty()) {
            return true;
        }

        // Items are indexed by their own id so each transaction group can be matched to its item
        // through the item id of its SALES_REVENUE transaction.
        Map<Guid, SalesDocumentItem> documentItemsGrouped = Maps.newHashMap();
        Set<Product> products = new HashSet<>();
        for (SalesDocumentItem item : documentItems) {
            documentItemsGrouped.put(item.getId(), item);
            products.add(item.getProduct());
        }
        AmountMap<WriteoffProductInfo, BigDecimal> writeoffAmount = AmountMap.empty();
        AmountMap<WriteoffProductInfo, BigDecimal> writeoffSum = AmountMap.empty();

        Map<Guid, List<TransactionInfo>> allItemsTransactions = TransactionInfo.getDocumentTransactionsGrouped(document.getId());
        // With no accounting transactions the document is treated as unprocessed and priced from
        // store costs instead of the accounting log.
        if (allItemsTransactions.isEmpty()) {
            // Нет проведений в accounting_log.
            return tryInitializeUnprocessed(document);
        }
        // Writeoff amounts and sums for all items are totalled first; they become self-writeoff
        // lines only after every sale line has been built.
        calculateAmountsAndSums(documentItemsGrouped, writeoffAmount, writeoffSum, allItemsTransactions, TransactionType.SALES_REVENUE);
        // Modifiers whose event totals disagree with the document line are dropped from the split
        // data, so below they fall back to a single plain line.
        excludeModifiersWithChangedAmountOrSum(modifierSalesData, documentItems);

        for (List<TransactionInfo> itemTransactions : allItemsTransactions.values()) {
            Guid itemId = findDocumentItemId(TransactionType.SALES_REVENUE, itemTransactions);
            SalesDocumentItem documentItem = documentItemsGrouped.get(itemId);
            if (documentItem == null)
                continue; // Может так быть что транзакции есть, а строки, по которым проведения сделаны - уже нет.

            // The item cost is applied in full to every line built from this item;
            // correctSumsForSaleModifiers later spreads it across the lines.
            BigDecimal itemCost = getDocumentItemCost(itemTransactions, documentItem.getId());

            List<ExternalSaleDocumentItem> externalItems = Lists.newArrayList();
            BigDecimal dishAmount = BigDecimal.ZERO;
            // A map is found only for an item that is a modifier sold together with dishes; the
            // keys are dish products and the values are the modifier amount sold with each dish.
            AmountMap<Product, BigDecimal> soldWithDish = modifierSalesData.soldWithDishes.get(ProductKey.of(documentItem));
            if (soldWithDish == null) {
                // блюдо продано отдельно от модификаторов
                ExternalSaleDocumentItem externalItem = ExternalSaleDocumentItem.toExternal(documentItem);
                externalItem.setFullCostPrices(itemCost);
                items.add(externalItem);
                externalItems.add(externalItem);
            } else {
                // dishAmount stays zero for plain items, which keeps the set correction below from
                // running for them.
                dishAmount = documentItem.getAmount();
                // One line per dish, each with the modifier amount sold with that dish and that
                // dish as its soldWithDish reference.
                for (Map.Entry<Product, BigDecimal> key : soldWithDish.getAmounts().entrySet()) {
                    // блюдо продано в комплекте с модификатором
                    ExternalSaleDocumentItem externalItem = ExternalSaleDocumentItem.toExternal(documentItem);
                    externalItem.setFullCostPrices(itemCost);
                    externalItem.setSoldWithDish(ExternalProductItem.toExternal(key.getKey()));
                    externalItem.setAmount(key.getValue());
                    externalItems.add(externalItem);
                    items.add(externalItem);
                }

                // модификатор продан отдельно (иначе говоря: отдельно от блюда).
                BigDecimal separatelySoldModifierAmount = modifierSalesData.soldSeparateAmount.getAmount(ProductKey.of(documentItem));
                if (DecimalUtils.isNotNullAndPositive(separatelySoldModifierAmount)) {
                    ExternalSaleDocumentItem externalItem = ExternalSaleDocumentItem.toExternal(documentItem);
                    externalItem.setFullCostPrices(itemCost);
                    externalItem.setAmount(separatelySoldModifierAmount);
                    items.add(externalItem);
                    externalItems.add(externalItem);
                }
                // Уберём из множества модификатор, чтобы не обрабатывать его в дальнейшем
                soldWithDish.remove(documentItem.getProduct());
            }

            // Only store transactions matter here; any store movement of a product other than the
            // item's own marks every line built from this item as an ingredient writeoff.
            for (TransactionInfo info : itemTransactions) {
                boolean isStoreTo = isStoreTransactionTo(info);
                boolean isStoreFrom = isStoreTransactionFrom(info);

                Product ingredient;
                if (isStoreFrom) {
                    ingredient = info.getProductFrom();
                } else if (isStoreTo) {
                    ingredient = info.getProductTo();
                } else {
                    continue;
                }

                if (!ingredient.equals(documentItem.getProduct())) {
                    // это проведение ингредиента - устанавливаем тип списания каждому проданному блюду.
                    for (ExternalSaleDocumentItem externalItem : externalItems) {
                        externalItem.setWriteoffType(MappingConst.SALE_DOCUMENT_WRITEOFF_INGREDIENTS.getId());
                    }
                }
            }

            // The correction needs at least two lines and a non-zero dish amount, because it
            // divides the first line's sums by dishAmount.
            if (externalItems.size() > 1) {
                // корректируем суммы для комплекта
                if (dishAmount!=null && BigDecimal.ZERO.compareTo(dishAmount)!=0)
                    correctSumsForSaleModifiers(externalItems, dishAmount);
            }
        }

        // Вставка проведений по списанию блюд и ингредиентов
        for (Map.Entry<WriteoffProductInfo, BigDecimal> ingredient : writeoffAmount.getAmounts().entrySet()) {
            // One line per distinct ingredient, target dish and store combination, typed as
            // self-writeoff.
            ExternalSaleDocumentItem externalItem = new ExternalSaleDocumentItem();
            // Amounts are stored negative for outgoing store transactions, so the absolute value
            // is exported.
            externalItem.initWriteoff(ingredient.getKey().getWriteoffIngredient(), ingredient.getValue().abs());
            externalItem.setStore(ingredient.getKey().getStore());
            externalItem.setWriteoffType(MappingConst.SALE_DOCUMENT_WRITEOFF_SELF.getId());
            externalItem.setTargetDish(ingredient.getKey().getExternalTarget());

            // Сумма списания берётся из бухлога по модулю
            BigDecimal amount = writeoffSum.getAmount(ingredient.getKey());
            amount = amount.abs();
            externalItem.setFullCostPrices(amount);
            items.add(externalItem);
        }

        return true;
    }


    /**
     * Очищаем soldWithDishes от модификаторов, если
     * количество или сумма модификатора из событий продаж отличается от количества и суммы на storeDocument
     */
    protected static void excludeModifiersWithChangedAmountOrSum(ModifierSalesData modifierSalesData,
            List<? extends ProductDocumentItem> documentItems) {
        // A modifier key is removed when the document line's amount differs from the sum of its
        // separate and with-dish event amounts, or, for sales lines, when the sum after discount
        // differs from the summed dish discount sums. For example, events of 2 with dishes plus 1
        // separately keep a line of amount 3, but a line edited to 4 loses its split.
        modifierSalesData.soldWithDishes.entrySet().removeIf(
                e -> {
                    ProductKey modifierKey = e.getKey();
                    ProductDocumentItem modifierDocItem = documentItems.stream()
                            .filter(item -> modifierKey.equals(ProductKey.of(item))).findAny().orElse(null);
                    // Keys with no matching document line are kept unchanged.
                    if (modifierDocItem == null) return false;
                    // сумма и количество модификатора из событий продаж
                    BigDecimal totalAmount = modifierSalesData.soldSeparateAmount.getAmount(modifierKey)
                            .add(modifierSalesData.soldWithAmount.getAmount(modifierKey));
                    BigDecimal totalSum = modifierSalesData.soldSeparateSum.getAmount(modifierKey)
                            .add(modifierSalesData.soldWithSum.getAmount(modifierKey));
                    boolean result = !DecimalUtils.areEqual(modifierDocItem.getAmount(), totalAmount)
                            || (modifierDocItem instanceof SalesDocumentItem && !DecimalUtils.areEqual(
                            ((SalesDocumentItem) modifierDocItem).getSumAfterDiscount(),
                            totalSum));
                    if (result)
                        LOG.info(String.format("Cannot ungroup modifier sales data for product key=%s as amount or sum were changed in store document" +
                                        " item=%s after the product had been sold: real sales grouped (amount=%s, sum=%s)," +
                                        " store document(amount=%s, sum=%s)",
                                modifierKey, modifierDocItem.getId(), totalAmount, totalSum,
                                modifierDocItem.getAmount(),
                                modifierDocItem instanceof SalesDocumentItem
                                        ? ((SalesDocumentItem) modifierDocItem).getSumAfterDiscount() :null));
                    return result;
                }
        );
    }

    /**
     * Рассчитать количество и сумму списания по каждому проданному блюду и каждому списанному ингредиенту
     *
     * @param documentItemsGrouped строки документа
     * @param writeoffAmount       количество списания (выходная переменная)
     * @param writeoffSum          сумма списания (выходная переменная)
     * @param allItemsTransactions проведения по строкам документа
     * @param transactionType      тип транзакции, по которой определяется строка документа
     */
    protected static void calculateAmountsAndSums(Map<Guid, ? extends ProductDocumentItem> documentItemsGrouped, AmountMap<WriteoffProductInfo, BigDecimal> writeoffAmount, AmountMap<WriteoffProductInfo, BigDecimal> writeoffSum, Map<Guid, List<TransactionInfo>> allItemsTransactions, TransactionType transactionType) {

        // Outgoing store transactions count as negative amounts and negated sums, incoming ones as
        // positive. When the moved product is the item's own product, the item's amount and cost
        // are added back. For example, selling 2 portions with an outgoing movement of 2 of the
        // same product gives -2 + 2 = 0 for the writeoff amount. Transactions touching no store
        // are ignored.
        for (List<TransactionInfo> transactionInfo : allItemsTransactions.values()) {
            Guid itemId = findDocumentItemId(transactionType, transactionInfo);
            ProductDocumentItem documentItem = documentItemsGrouped.get(itemId);
            // Groups whose SALES_REVENUE transaction points to no current document line are
            // skipped.
            if (documentItem == null)
                continue;
            // фактический расход на продажу блюда с учетом списания ингредиентов
            BigDecimal itemCost = getDocumentItemCost(transactionInfo, documentItem.getId());

            for (TransactionInfo info : transactionInfo) {
                boolean isStoreTo = isStoreTransactionTo(info);
                boolean isStoreFrom = isStoreTransactionFrom(info);
                BigDecimal sum = DecimalUtils.guardNulls(info.getSum());
                Store store;
                Product ingredient;
                BigDecimal ingredientAmount;
                if (isStoreFrom) {
                    ingredient = info.getProductFrom();
                    ingredientAmount = DecimalUtils.guardNulls(info.getAmountFrom()).negate();
                    sum = sum.negate();
                    // The store is kept only when the account is a Store; other accounts give a
                    // null store in the writeoff key.
                    store = info.getAccountFrom() instanceof Store ? (Store) info.getAccountFrom() : null;
                } else if (isStoreTo) {
                    ingredient = info.getProductTo();
                    ingredientAmount = DecimalUtils.guardNulls(info.getAmountTo());
                    store = info.getAccountTo() instanceof Store ? (Store) info.getAccountTo() : null;
                } else {
                    continue;
                }
                WriteoffProductInfo ingredientToDish = new WriteoffProductInfo(ingredient, documentItem.getProduct(), store);
                if (ingredient.equals(documentItem.getProduct())) {
                    // самоиспользование блюда (или модификатора)
                    writeoffAmount.add(ingredientToDish, ingredientAmount.add(documentItem.getAmount()));
                    writeoffSum.add(ingredientToDish, sum.add(itemCost));
                } else {
                    writeoffAmount.add(ingredientToDish, ingredientAmount);
                    writeoffSum.add(ingredientToDish, sum);
                }
            }
        }
    }

    /**
     * Возвращает id строки документа для транзакции.
     *
     * @param transactionType требуемый тип транзакции
     * @param transaction     список транзакций по строке документа
     * @return id строки документа
     */
    protected static Guid findDocumentItemId(TransactionType transactionType, List<TransactionInfo> transaction) {
        // Takes any transaction of the given type, so the group is expected to reference one item;
        // returns null when the group has no such transaction.
        return transaction.stream()
                .filter(t -> t.getType() == transactionType)
                .map(TransactionInfo::getItemId)
                .findAny()
                .orElse(null);
    }

    /**
     * Скорректировать списанную сумму и цену проданной единицы первого элемента, если блюдо продано на сумму А в комплекте, то сумма прибыли должна быть А
     *
     * @param externalItems проданные блюда(в тч отдельно со своими модификаторами, если модификатор продан отдельно и вместе с блюдом)
     * @param dishAmount    Количество проданного блюда в комплекте
     */
    private static void correctSumsForSaleModifiers(@NotNull List<ExternalSaleDocumentItem> externalItems, @NotNull BigDecimal dishAmount) {
        // A unit price and a unit VAT are derived from the first line and dishAmount. Each later
        // line gets price and VAT times its own amount, and its cost price is reset from its unit
        // cost. The totals given to later lines are then taken off the first line, so the set's
        // overall sums do not change. For example, if the first line holds 300 and dishAmount is
        // 3, the price is 100; a second line of amount 2 gets 200 and the first keeps 100.
        BigDecimal costPriceFull = BigDecimal.ZERO, sumWithNdsFull = BigDecimal.ZERO, ndsFull = BigDecimal.ZERO;
        ExternalSaleDocumentItem itemFirst = externalItems.get(0);
        BigDecimal price = DecimalUtils.MATH_MONEY_STRATEGY.divide(itemFirst.getSumWithNds(), dishAmount);
        BigDecimal ndsByUnit = DecimalUtils.MATH_MONEY_STRATEGY.divide(itemFirst.getNds(),dishAmount);

        for (int i = 1; i < externalItems.size(); i++) {
            ExternalSaleDocumentItem item = externalItems.get(i);

            item.setCostPrices(item.getCostPriceByUnitSafe());
            costPriceFull = costPriceFull.add(item.getCostPriceSafe());

            item.setSumWithNds(DecimalUtils.MATH_MONEY_STRATEGY.multiply(price, item.getAmount()));
            sumWithNdsFull = sumWithNdsFull.add(item.getSumWithNds());

            item.setNds(DecimalUtils.MATH_MONEY_STRATEGY.multiply(ndsByUnit, item.getAmount()));
            ndsFull = ndsFull.add(item.getNds());
        }

        itemFirst.setCostPrice(itemFirst.getCostPriceSafe().subtract(costPriceFull));
        itemFirst.setSumWithNds(itemFirst.getSumWithNds().subtract(sumWithNdsFull));
        itemFirst.setNds(itemFirst.getNds().subtract(ndsFull));
    }



    /**
     * Получить список блюд, которые были оплачены вместе с модификаторами
     */
    @NotNull
    private static ModifierSalesData getSoldWithDishes(@NotNull SalesDocument document, @Nullable ItemSaleEventsCache iseCache) {
        // Returns empty data when the document has no session; otherwise collects the session's
        // item sale events whose processor header matches the document header.
        ModifierSalesData result = new ModifierSalesData();

        if (document.getSessionId() == null) {
            // У документа нет сессии - событий продаж по нему не ищем
            return result;
        }

        // Without a shared cache a fresh one is made, so events are queried again for every such
        // call.
        if (iseCache == null)
            iseCache = new ItemSaleEventsCache();

        // Events are loaded from the database only when the cache does not hold this session; the
        // cache is then reset to the session and filled.
        if (!iseCache.isActualForSession(document.getSessionId())) {
            Criteria criteria = HibernateSession.get().createCriteria(ItemSaleEvent.class)
                    .add(ItemSaleEvent.SESSION_ID.isEqualTo(document.getSessionId()));
            List<ItemSaleEvent> events = criteria.list();
            iseCache.reset(document.getSessionId());
            for (ItemSaleEvent ev : events) {
                DocumentProcessor<?, ItemSaleEvent, ?, ?> processor = ev.getDocumentProcessor();
                // Events without a processor are not cached, which is what lets the loop below
                // require a non-null processor.
                if (processor == null) {
                    LOG.warn.format("DocumentProcessor is null for itemSaleEvent=%s", ev);
                    continue;
                }

                iseCache.add(ev);
            }
        }

        DocumentHeader documentHeader = document.getHeader();
        for (ItemSaleEvent ev : iseCache.getEvents()) {
            DocumentProcessor<?, ItemSaleEvent, ?, ?> processor = Objects.requireNonNull(ev.getDocumentProcessor());
            DocumentHeader header = processor.getHeader(ev);
            if (compareHeaders(documentHeader, header)) {
                // The parent event is taken from the cache by parent id and may be null, in which
                // case the key is built without it.
                result.addItemSaleEvent(ev, iseCache.getItem(ev.getParentId()));
            }
        }
        return result;
    }

    // Структура данных - продажи блюд с модификаторами и отдельно
    static class ModifierSalesData {
        /**
         * Keyed by the modifier's ProductKey: soldWithDishes maps each dish product to the dish
         * amount, the with-maps total the modifier amount and discount sum sold with dishes, and
         * the separate maps total the rest.
         */
        Map<ProductKey, AmountMap<Product, BigDecimal>> soldWithDishes = new HashMap<>();
        AmountMap<ProductKey, BigDecimal> soldWithAmount = AmountMap.empty();
        AmountMap<ProductKey, BigDecimal> soldSeparateAmount = AmountMap.empty();
        AmountMap<ProductKey, BigDecimal> soldWithSum = AmountMap.empty();
        AmountMap<ProductKey, BigDecimal> soldSeparateSum = AmountMap.empty();

        /**
         * Each event adds to either the with-dish maps or the separate maps, never both, depending
         * on whether it names a dish it was sold with.
         */
        public void addItemSaleEvent(ItemSaleEvent item, @Nullable ItemSaleEvent parentItem) {
            ProductKey key = ProductKey.of(item, parentItem, true);
            if (item.getSoldWithDish() != null) {
                AmountMap<Product, BigDecimal> solds = soldWithDishes.get(key);
                if (solds == null) {
                    solds = AmountMap.newInstance();
                    soldWithDishes.put(key, solds);
                }
                solds.add(item.getSoldWithDish(), item.getDishAmount());
                soldWithAmount.add(key, item.getAmount());
                soldWithSum.add(key, item.getDishDiscountSum());
            } else {
                soldSeparateAmount.add(key, item.getAmount());
                soldSeparateSum.add(key, item.getDishDiscountSum());
            }
        }
    }

    /**
     * Headers match when equal. When they differ and the event header is a SalesDocumentHeader
     * with the same session id, both are rebuilt with the same fixed date and compared again. For
     * example, headers with the same session, store, accounts, conception and banquet flag but
     * different dates still match.
     */
    private static boolean compareHeaders(DocumentHeader documentHeader, DocumentHeader header) {
        boolean headerEqual = documentHeader.equals(header);
        if (!headerEqual && header instanceof SalesDocumentHeader) {
            SalesDocumentHeader eventHeader = (SalesDocumentHeader) header;
            SalesDocumentHeader docHeader = (SalesDocumentHeader) documentHeader;
            if (Objects.equals(eventHeader.getSessionId(), docHeader.getSessionId())) {
                // При совпадении сессии сравниваем заголовки без учёта даты
                SalesDocumentHeader eventHeaderNoDate = new SalesDocumentHeader(new DateTime(DateUtils.MAX_DATE),
                        eventHeader.getStore(), eventHeader.getAccount(),
                        eventHeader.getAccountTo(), eventHeader.getConception(), eventHeader.getSessionId(),
                        eventHeader.isBanquet());
                SalesDocumentHeader docHeaderNoDate = new SalesDocumentHeader(new DateTime(DateUtils.MAX_DATE),
                        docHeader.getStore(), docHeader.getAccount(),
                        docHeader.getAccountTo(), docHeader.getConception(), docHeader.getSessionId(),
                        docHeader.isBanquet());
                headerEqual = eventHeaderNoDate.equals(docHeaderNoDate);
            }
        }
        return headerEqual;
    }

    /**
     * Each line's cost price is the sliding cost of its product at the document's default store on
     * the document date; products missing from the cost map get a null cost. Always returns true.
     */
    private boolean tryInitializeUnprocessed(@NotNull SalesDocument document) {
        // Если документ не проведен - берем себестоимость продуктов со склада документа на дату документа
        Store store = document.getDefaultStore();
        Map<Product, BigDecimal> evalCosts = null;
        for (SalesDocumentItem documentItem : document.getItems()) {
            ExternalSaleDocumentItem externalItem = ExternalSaleDocumentItem.toExternal(documentItem);
            // Costs are loaded lazily on the first item and then reused, so a document without
            // items triggers no store query.
            if (evalCosts == null) {
                // Себестоимость загружаем при первой необходимости
                evalCosts = StoreService.getNonEstimatedSlidingProductCosts(document.getDateIncoming(), Arrays.asList(store));
            }
            BigDecimal evCost = evalCosts.get(documentItem.getProduct());
            externalItem.setCostPrices(evCost);
            items.add(externalItem);
        }
        return true;
    }

    /**
     * Создать внешний документ продаж
     *
     * @param doc документ; внешний документ создаётся только для SalesDocument
     * @return внешний документ продаж либо null
     */
    @Nullable
    public static ExternalSaleDocument tryCreateDocument(@NotNull ExternalDocument.Header header, AbstractDocument<?> doc, @Nullable ItemSaleEventsCache iseCache) {
        if (doc instanceof SalesDocument) {
            ExternalSaleDocument result = new ExternalSaleDocument(header);
            return result.tryInitializeBy((SalesDocument) doc, iseCache) ? result : null;
        }
        return null;
    }
}
