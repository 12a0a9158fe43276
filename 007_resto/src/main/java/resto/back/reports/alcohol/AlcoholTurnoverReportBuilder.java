/*
 * Builds the alcohol turnover report, with one row per product, producer and store, and gives each
 * row its opening balance as of the start of the interval. prepare() reads per-store, per-product
 * transaction totals up to the interval start, keeps only the report's products and converts each
 * amount to decaliters. It credits the whole amount to the product's first ordered producer, and
 * every other producer gets zero. fillItemsMap() first creates a row for each non-zero balance and
 * then hands over to the superclass. The superclass path then calls getKey(), createEmptyItem()
 * and appendItem() to attach transaction details. balances is set only in prepare(), so prepare()
 * must run before fillItemsMap() or createEmptyItem().
 */
package resto.back.reports.alcohol;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.alcohol.AlcoholType;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.CriteriaResult;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DecimalUtils;
import resto.utils.Named;
import resto.utils.collect.AmountMap;
import resto.utils.collect.CollectionsUtil;
import resto.utils.math.Decimal;

/**
 * Строитель алкогольной оборотной ведомости.
 */
public class AlcoholTurnoverReportBuilder extends AbstractAlcoholReportBuilder<AlcoholTurnoverReport, AlcoholTurnoverReportItem.Key, AlcoholTurnoverReportItem> {
    /**
     * Остатки по позициям обротной ведомости на начало заданного периода.
     */
    private AmountMap<AlcoholTurnoverReportItem.Key, BigDecimal> balances;

    /**
     * Конструирует строитель отчета с учетом следующих параметров:
     *
     * @param intervalCriteria  диапазон дат, за которые должны быть учтены движения товаров;
     * @param alcoholTypes      виды алкогольной продукции, рассматваемой в отчете;
     * @param usedTransactions  виды учитываемых транзакций;
     * @param stores            список складов, по которым рассматривается оборот.
     */
    public AlcoholTurnoverReportBuilder(@NotNull IntervalCriteria<Date> intervalCriteria,
                                        @NotNull Set<AlcoholType> alcoholTypes,
                                        @NotNull Collection<TransactionType> usedTransactions,
                                        @Nullable Collection<Store> stores) {
        super(intervalCriteria, alcoholTypes, usedTransactions, stores);
    }

    @Override
    protected void prepare() {
        super.prepare();
        // A fresh map is made on each call, so calling prepare() again does not add to earlier
        // balances.
        this.balances = AmountMap.newInstance();

        final TransactionsDao txDao = RestoServiceLocator.get(TransactionsDao.class);
        // This collection is used only for the membership check in the loop below.
        Collection<Product> products = CollectionsUtil.optimizeForContains(getProducts());
        // A null store list means all stores, so the unfiltered totals are used. Both queries take
        // the interval start date as the cutoff.
        AmountMap<StoreProductPair, BigDecimal> amounts = getStores() != null ?
                txDao.getTotalDetailedAmountForStores(getIntervalCriteria().getFrom(), getStores()) :
                txDao.getTotalDetailedAmount(getIntervalCriteria().getFrom());
        for (Map.Entry<StoreProductPair, BigDecimal> entry : amounts.getAmounts().entrySet()) {
            Product product = entry.getKey().getProduct();
            // Totals for products outside the report's selection are dropped.
            if (products.contains(product)) {
                List<User> producers = product.getProducersOrdered();
                // A product with no producers gets a single key whose producer is null.
                if (producers.isEmpty()) {
                    balances.add(new AlcoholTurnoverReportItem.Key(product, null, entry.getKey().getStore()),
                            toDecaliters(product, Decimal.valueOf(entry.getValue())).toBigDecimal()); 
                } else {
                    Iterator<User> iter = producers.iterator();
                    // next() is safe here because the list was just checked to be non-empty. For
                    // example, producers [A, B] with a total of 50 at store S give (P, A, S) = 50
                    // converted to decaliters and (P, B, S) = 0.
                    User firstProducer = iter.next();
                    balances.add(new AlcoholTurnoverReportItem.Key(product, firstProducer, entry.getKey().getStore()),
                            toDecaliters(product, Decimal.valueOf(entry.getValue())).toBigDecimal());
                    while (iter.hasNext()) {
                        User producer = iter.next();
                        // Для остальных производителей остаток нулевой
                        balances.add(new AlcoholTurnoverReportItem.Key(product, producer, entry.getKey().getStore()),
                                BigDecimal.ZERO);
                    }
                }
            }
        }
    }

    @Override
    protected void fillItemsMap(Map<AlcoholTurnoverReportItem.Key, AlcoholTurnoverReportItem> items) {
        // Zero or null balances make no row here. Such a key appears only if the superclass adds
        // it from a transaction.
        for (Map.Entry<AlcoholTurnoverReportItem.Key, BigDecimal> zeroBalancedProduct : balances.getAmounts().entrySet()) {
            if (!DecimalUtils.isNullOrZero(zeroBalancedProduct.getValue())) {
                // computeIfAbsent keeps any row already in the map, so its balance is not added a
                // second time.
                items.computeIfAbsent(zeroBalancedProduct.getKey(), this::createEmptyItem);
            }
        }
        // Rows seeded above are created first, so the superclass finds them in place and does not
        // create them again.
        super.fillItemsMap(items);
    }

    @Override
    protected AlcoholTurnoverReport buildReport(Collection<AlcoholTurnoverReportItem> collection) {
        return new AlcoholTurnoverReport(getStores(), collection);
    }

    @Override
    protected AlcoholTurnoverReportItem.Key getKey(CriteriaResultProjector resultProjector, CriteriaResult criteriaResult) {
        return new AlcoholTurnoverReportItem.Key(
                resultProjector.getProduct(criteriaResult),
                resultProjector.getProducer(criteriaResult),
                resultProjector.getStore(criteriaResult)
        );
    }

    @Override
    protected AlcoholTurnoverReportItem createEmptyItem(AlcoholTurnoverReportItem.Key key) {
        // The balance is added on top of the item's starting zero. The item's own producer and
        // store are taken from the key.
        AlcoholTurnoverReportItem item = new AlcoholTurnoverReportItem(key.getProduct(), key.getProducer(), key.getStore());
        item.addInitialBalance(Decimal.valueOf(balances.getAmount(key)));
        return item;
    }

    @Override
    protected void appendItem(AlcoholTurnoverReportItem item, CriteriaResultProjector resultProjector, CriteriaResult criteriaResult) {
        // Each matching transaction result adds one info entry to the row.
        item.addTransactionInfoItem(createTransactionInfoItem(resultProjector, criteriaResult));
    }

    @Override
    protected Comparator<AlcoholTurnoverReportItem> itemOrdering() {
        // Rows sort by product name, then producer name, then store name.
        return Comparator.comparing(AlcoholTurnoverReportItem::getProduct, Named.COMPARATOR)
                .thenComparing(AlcoholTurnoverReportItem::getProducer, Named.COMPARATOR)
                .thenComparing(AlcoholTurnoverReportItem::getStore, Named.COMPARATOR);
    }

    @Override
    @NotNull
    public Collection<Product> getProducts() {
        return super.getProducts();
    }

    @Override
    @NotNull
    public Set<AlcoholType> getAlcoholTypes() {
        return super.getAlcoholTypes();
    }

    @Override
    @NotNull
    public IntervalCriteria<Date> getIntervalCriteria() {
        return super.getIntervalCriteria();
    }

}
