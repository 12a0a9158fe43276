/*
 * Builds per-dish sales figures in which the sales of products sold with a dish are folded into
 * that dish. selectSales first runs one SQL aggregate over the accounting transactions of sales
 * documents. It accumulates quantity, revenue, NDS, discount and cost into five keyed maps owned
 * by a single-use instance, giving one row per date, store, product and conception. It then reads
 * item sale events that carry a sold-with dish, splits each such row's cost over its parent dishes
 * by quantity, subtracts those shares from the modifier row and adds cost and sums to the dish
 * row. Finally the rows are merged into DishSale objects, keeping days apart only on request, and
 * the steps must run in this order because the proportioning step writes the cost values the
 * collapsing step reads.
 */
package resto.back.reports.sales.modscollapse;

import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.springframework.util.CollectionUtils;

import resto.RestoException;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentStatus;
import resto.back.reports.DateDetalization;
import resto.back.reports.sales.DishSale;
import resto.back.reports.sales.DishSaleKey;
import resto.back.reports.sales.SalesReportBuilder;
import resto.back.sales.ItemSaleEvent;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.SalesDocument;
import resto.back.store.Store;
import resto.chain.corporation.CorporationService;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.db.hibernate.TypedProjection;
import resto.front.payment.PaymentGroup;
import resto.front.payment.PaymentType;
import resto.index.IntervalCriteria;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.collect.AmountMap;
import resto.utils.log4j.RestoLogger;

public class SalesReportBuilderCollapsedModifiers {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    
    /**
     * Holds the string ids of the transaction types in SalesReportBuilder.TYPES_FILTER, copied
     * into an unmodifiable set; the SQL type filter is built from it.
     */
    private static final Set<String> TYPES_FILTER = Collections.unmodifiableSet(new HashSet<>(
            Collections2.transform(SalesReportBuilder.TYPES_FILTER, type -> type.getId())));
    
    /**
     * Quotes and joins the ids into a SQL list literal, so ids X and Y give ('X','Y'); the order
     * inside the list follows set iteration and does not change the query result.
     */
    private static final String TYPES_CONDITION = "('" + Joiner.on("','").join(TYPES_FILTER) + "')";
    
    /**
     * Quantities per date, store, product and conception; only keys present here become rows in
     * createReportFromAmountMaps, so a key with revenue but no quantity movement yields no row.
     */
    @NotNull
    protected final AmountMap<DishSaleKeySalesWithStore,BigDecimal> amounts = AmountMap.empty();
    /**
     * Revenue per key, fed by the revenue and service transaction types on from_product.
     */
    @NotNull
    protected final AmountMap<DishSaleKeySalesWithStore,BigDecimal> sums = AmountMap.empty();
    /**
     * Sales NDS per key, keyed by to_product; subtracted from revenue when rows are built.
     */
    @NotNull
    protected final AmountMap<DishSaleKeySalesWithStore,BigDecimal> sumsNds = AmountMap.empty();
    /**
     * Discount per key, added back to revenue to give the sum without discount.
     */
    @NotNull
    protected final AmountMap<DishSaleKeySalesWithStore,BigDecimal> discounts = AmountMap.empty();
    /**
     * Cost per key from goods movements; for services the revenue sum is booked here as well.
     */
    @NotNull
    protected final AmountMap<DishSaleKeySalesWithStore,BigDecimal> costs = AmountMap.empty();

    /**
     * Set by the first call of selectSalesPlainSQL; the maps only ever accumulate, so a second run
     * on the same instance would add every figure twice, which the guard prevents.
     */
    private boolean reportWasBuilt;
    
    protected SalesReportBuilderCollapsedModifiers() {
    }

    /**
     * A null or empty store list adds no store condition to the SQL query; distinctDates decides
     * whether rows of different days stay apart in the returned list.
     */
    @NotNull
    public static List<DishSale> selectSales(Date dateFrom, Date dateTo, @Nullable List<Store> stores, boolean distinctDates) {
        //получить все продажи в плоском виде (модификаторы не свернуты с блюдом)
        List<DishSaleWithStore> result = new SalesReportBuilderCollapsedModifiers().selectSalesPlainSQL(dateFrom, dateTo, stores);
        //получить модификаторную инфу из itemsaleevent
        Map<ISEModifKey, List<ISEModifValue>> modifiersData = getModifiersData(dateFrom, dateTo, stores);
        //пробежаться по модификаторам, чтобы получить модификаторы с продуктами и их costAmount
        Map<ISEModifKey, ISEModifValue> productData = postProcessModifDataGetProductPreparedSums(result, modifiersData);
        //свернуть продажи модификаторов в другие суммы, удалить продажи модификаторов
        collapseModifierInfo(result, modifiersData, productData);
        // By now modifier rows hold only what was not sold with a dish, and dish rows carry their
        // modifiers' cost and sums.
        List<DishSale> dishSales = collapseDishSalesToFinalResult(result, distinctDates);
    
        return dishSales;
    }

    /**
     * Merges rows by DishSaleKey built from document id, optional date, product, conception and
     * group, summing all six figures; the store is not passed into the key, so rows of different
     * stores with the same key merge.
     */
    private static List<DishSale> collapseDishSalesToFinalResult(List<DishSaleWithStore> result, boolean distinctDates) {
        Map<DishSaleKey, DishSale> finalResult = new java.util.HashMap<>();
        for (DishSaleWithStore diSaleWStore : result) {
            // With distinctDates false every key gets a null date, so a dish with sums 100 and 50
            // on two days ends up as one DishSale with sum 150.
            Date keyDate = distinctDates ? diSaleWStore.getDate() : null;
            DishSaleKey key = new DishSaleKey(diSaleWStore.getDocumentId(), keyDate,
                       diSaleWStore.getProduct(), diSaleWStore.getConception(),
                       diSaleWStore.getGroup());
            DishSale diSale = finalResult.get(key);
        
            // The first row for a key creates the aggregate; later rows add onto it.
            if (diSale == null) {
                diSale = new DishSale(key);
                finalResult.put(key, diSale);
            }
        
            diSale.setSum(diSale.getSum().add(diSaleWStore.getSum()));
            diSale.setSumWithoutDiscount(diSale.getSumWithoutDiscount().add(diSaleWStore.getSumWithoutDiscount()));
            diSale.setSumWithoutNds(diSale.getSumWithoutNds().add(diSaleWStore.getSumWithoutNds()));
            diSale.setAmount(diSale.getAmount().add(diSaleWStore.getAmount()));
            diSale.setCost(diSale.getCost().add(diSaleWStore.getCost()));
            diSale.setCostWithoutNds(diSale.getCostWithoutNds().add(diSaleWStore.getCostWithoutNds()));
        }
        // Order of the returned list follows HashMap iteration and is not defined.
        return Lists.newArrayList(finalResult.values());
    }
    
    /**
     * Собрать итоговые суммы для продажи
     */
    private static void collapseModifierInfo(List<DishSaleWithStore> result, Map<ISEModifKey, List<ISEModifValue>> modifiersData, Map<ISEModifKey, ISEModifValue> productData) {
        // An explicit iterator lets fully absorbed modifier rows be removed from the list while
        // walking it.
        Iterator<DishSaleWithStore> iter = result.iterator();
    
        while (iter.hasNext()) {
            DishSaleWithStore sale = iter.next();
            // This key must equal the one built in getModifiersData, including its one-day-shifted
            // date, or no modifier data is found for the row.
            ISEModifKey key = new ISEModifKey(sale.getProduct(), sale.getDate(), sale.getStore(), sale.getConception());
        
            // For a modifier row every share already handed to a parent dish is subtracted; for
            // amount 3 and cost 30 with shares of amounts 2 and 1 and costs 20 and 10, amount and
            // cost both drop to 0.
            if (sale.getProduct().getType() == ProductType.MODIFIER) {
                List<ISEModifValue> values = modifiersData.get(key);
                if (values != null) {
                    for (ISEModifValue value : values) {
                        sale.setAmount(sale.getAmount().subtract(value.getAmount()));
                        sale.setCost(sale.getCost().subtract(value.getCost()));
                        sale.setCostWithoutNds(sale.getCostWithoutNds().subtract(value.getCostWithoutNds()));
                        sale.setSum(sale.getSum().subtract(value.getSum()));
                        sale.setSumWithoutDiscount(sale.getSumWithoutDiscount().subtract(value.getSumWithoutDiscount()));
                        sale.setSumWithoutNds(sale.getSumWithoutNds().subtract(value.getSumWithoutNds()));
                    }
    
                    // A row left with zero quantity was fully sold with dishes and is dropped; a
                    // remainder such as 4 minus shares 2 and 1 keeps a row with amount 1. Rows
                    // without modifier data stay untouched.
                    if (DecimalUtils.areEqual(sale.getAmount(), BigDecimal.ZERO)) {
                        iter.remove();
                    }
                }
            } else {//SALE
                // Every non-modifier row picks up the totals gathered for it as a parent dish; its
                // quantity is left as is, so modifiers do not raise the dish count.
                ISEModifValue value = productData.get(key);
                if (value != null) {
                    sale.setCost(sale.getCost().add(value.getCost()));
                    sale.setCostWithoutNds(sale.getCostWithoutNds().add(value.getCostWithoutNds()));
                    sale.setSum(sale.getSum().add(value.getSum()));
                    sale.setSumWithoutDiscount(sale.getSumWithoutDiscount().add(value.getSumWithoutDiscount()));
                    sale.setSumWithoutNds(sale.getSumWithoutNds().add(value.getSumWithoutNds()));
                }
            }
        }
    }
    
    /**
     * Используем суммы продаж, чтобы вычислить долю cost и costWithoutNds, которую должен себе взять продукт от продали этих модификаторов.
     * Также вычисляем продукту сумму продаж модификаторов. Позже будем ее применять к продуктам
     */
    private static Map<ISEModifKey, ISEModifValue> postProcessModifDataGetProductPreparedSums(List<DishSaleWithStore> result, Map<ISEModifKey, List<ISEModifValue>> modifiersData) {
        // Keyed by parent dish together with the modifier row's date, store and conception.
        Map<ISEModifKey, ISEModifValue> productData = new HashMap<>();//продукт >> значения от модификаторов, дошедшие до продукта
        for (DishSaleWithStore sale : result) {
            // Only modifier rows contribute; their event values are changed in place here and
            // collapseModifierInfo later subtracts those same objects, so this step has to run
            // first.
            if (sale.getProduct().getType() == ProductType.MODIFIER) {
                ISEModifKey key = new ISEModifKey(sale.getProduct(), sale.getDate(), sale.getStore(), sale.getConception());
                List<ISEModifValue> values = modifiersData.get(key);
    
                if (values != null) {
                    for (ISEModifValue value : values) {
                        // Cost share is proportional to quantity: modifier row cost 30 over amount
                        // 3 and a value of amount 2 gives 30*2/3 = 20; rounding follows
                        // DecimalUtils.DEFAULT_DECIMAL_STRATEGY.
                        value.setCost(DecimalUtils.DEFAULT_DECIMAL_STRATEGY.divide(sale.getCost().multiply(value.getAmount()), sale.getAmount()));
                        value.setCostWithoutNds(DecimalUtils.DEFAULT_DECIMAL_STRATEGY.divide(sale.getCostWithoutNds().multiply(value.getAmount()), sale.getAmount()));
    
                        //собираем суммы модификаторов по продукту
                        ISEModifKey prodKey = new ISEModifKey(value.getSoldWithDish(), sale.getDate(), sale.getStore(), sale.getConception());
                        // The parent key reuses the modifier row's date, store and conception, so
                        // the dish row must share them to receive the totals.
                        ISEModifValue prodData = productData.get(prodKey);
                        if (prodData == null) {
                            // Accumulator starts at zero with no product; only its cost and sum
                            // fields are read later, its amount is never added to.
                            prodData = new ISEModifValue((Product) null, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                            productData.put(prodKey, prodData);
                        }
    
                        // Sums are carried over from the events as read; only the two cost fields
                        // were recomputed above.
                        prodData.setCost(prodData.getCost().add(value.getCost()));
                        prodData.setCostWithoutNds(prodData.getCostWithoutNds().add(value.getCostWithoutNds()));
                        prodData.setSum(prodData.getSum().add(value.getSum()));
                        prodData.setSumWithoutDiscount(prodData.getSumWithoutDiscount().add(value.getSumWithoutDiscount()));
                        prodData.setSumWithoutNds(prodData.getSumWithoutNds().add(value.getSumWithoutNds()));
                    }
                }
            }
        }
        return productData;
    }
    
    /**
     * Получить информацию по модификаторам за нужный период
     */
    private static Map<ISEModifKey, List<ISEModifValue>> getModifiersData(Date dateFrom, Date dateTo, @Nullable List<Store> stores) {
    
        // One business-day interval is applied both to the event date and to the incoming date of
        // the sales documents below.
        final IntervalCriteria<Date> dateCriteria = DateUtils.getBizDaysCriteria(dateFrom, dateTo);
    
        // Groups event dates by day using the corporation's date format settings.
        final TypedProjection<Date> iseDate = DateDetalization.DAY
                .getHandler()
                .getTypedProjection(CorporationService.getCorporation().getDateFormatSettings(), ItemSaleEvent.DATE.getName());
    
        // split1 runs the query for parts of the store list and returns the rows of all parts as
        // one list.
        List<CriteriaResult> res = PropertyUtil.split1(stores, (PropertyValues storesPart) -> {
            Criteria criteria = HibernateSession.get().createCriteria(ItemSaleEvent.class);
        
            criteria.add(ItemSaleEvent.DATE.satisfies(dateCriteria));
            criteria.add(ItemSaleEvent.CRITERION_NOT_DELETED);
            // Only events that have a sold-with dish are read.
            criteria.add(ItemSaleEvent.SOLD_WITH_DISH.isNotNull());
    
            // Events paid with any write-off payment type are left out; the filter is added only
            // when such types exist, so no NOT IN over an empty list reaches the query.
            List<PaymentType> writeoffPaymentTypes = RestoServiceLocator.get(EntityManager.class).getAll(PaymentType.class).stream()
                    .filter(t -> t.getPaymentGroup() == PaymentGroup.WRITEOFF)
                    .collect(Collectors.toList());
    
            if (!writeoffPaymentTypes.isEmpty()) {
                criteria.add(ItemSaleEvent.WRITOFF_PAYMENT_TYPE.isNotIn(writeoffPaymentTypes));
            }
    
            criteria.add(ItemSaleEvent.STORE.isIn(storesPart));
    
            // Subquery of session ids of processed sales documents whose incoming date lies in the
            // same interval; only events of those sessions are counted.
            DetachedCriteria detCrit = DetachedCriteria.forClass(SalesDocument.class);
            detCrit.add(SalesDocument.DATE_INCOMING.satisfies(dateCriteria));
            detCrit.add(SalesDocument.STATUS.isEqualTo(DocumentStatus.PROCESSED));
            detCrit.setProjection(SalesDocument.SESSION_ID.value());
    
            criteria.add(ItemSaleEvent.SESSION_ID.isIn(detCrit));
    
            // Groups by day, store, sold-with dish, product and conception and sums the discounted
            // sum, amount, NDS and full sum, so each result row is one product for one parent dish
            // on one day.
            ProjectionBuilder builder = new ProjectionBuilder();
    
            builder.append(iseDate);
            builder.append(ItemSaleEvent.STORE.typedGroupValue());
            builder.append(ItemSaleEvent.DISH_DISCOUNT_SUM.typedSum());
            builder.append(ItemSaleEvent.DISH_AMOUNT.typedSum());
            builder.append(ItemSaleEvent.NDS_SUM.typedSum());
            builder.append(ItemSaleEvent.DISH_SUM.typedSum());
            builder.append(ItemSaleEvent.SOLD_WITH_DISH.typedGroupValue());
            builder.append(ItemSaleEvent.DISH_INFO.typedGroupValue());
            builder.append(ItemSaleEvent.CONCEPTION.typedGroupValue());
    
            return builder.buildAndList(criteria);
        });
    
        // Maps product, day, store and conception to one value per parent dish; a product sold
        // with two different dishes on one day gives a list of two.
        Map<ISEModifKey, List<ISEModifValue>> iseMap = new HashMap<>();
        for (CriteriaResult rest : res) {
            BigDecimal dishSumWithDiscount = rest.get(ItemSaleEvent.DISH_DISCOUNT_SUM.typedSum());
            BigDecimal dishAmount = rest.get(ItemSaleEvent.DISH_AMOUNT.typedSum());
            BigDecimal ndsSum = rest.get(ItemSaleEvent.NDS_SUM.typedSum());
            BigDecimal dishSumWithoutDiscount = rest.get(ItemSaleEvent.DISH_SUM.typedSum());
            Product soldWithDish = rest.get(ItemSaleEvent.SOLD_WITH_DISH.typedGroupValue());
            Product product = rest.get(ItemSaleEvent.DISH_INFO.typedGroupValue());
            // The shifted date has to equal the DATE column of the SQL rows for the lookups in the
            // later steps to match.
            final Date date = new DateTime(rest.get(iseDate)).minusDays(1)
                    .toDate(); // сдвигаем дату на один день назад
            Store store = rest.get(ItemSaleEvent.STORE.typedGroupValue());
            Conception conception = rest.get(ItemSaleEvent.CONCEPTION.typedGroupValue());
        
            ISEModifKey modifKey = new ISEModifKey(product, date, store, conception);
        
            // The value is given the parent dish, the discounted sum, that sum minus NDS, the
            // amount and the undiscounted sum; its cost fields are set afterwards by
            // postProcessModifDataGetProductPreparedSums.
            ISEModifValue value = new ISEModifValue(soldWithDish, dishSumWithDiscount, dishSumWithDiscount.subtract(ndsSum),
                    dishAmount, dishSumWithoutDiscount);
        
            iseMap.computeIfAbsent(modifKey, k -> new ArrayList<>()).add(value);
        }
    
        return iseMap;
    }
    
    private static Map<ISEModifKey, BigDecimal> getProdIseAmnts(Date dateFrom, Date dateTo, List<Store> stores) {
        final TypedProjection<Date> iseDate = DateDetalization.DAY
                .getHandler()
                .getTypedProjection(CorporationService.getCorporation().getDateFormatSettings(), ItemSaleEvent.DATE.getName());

        List<CriteriaResult> res = PropertyUtil.split1(stores, (PropertyValues storesPart) -> {
            Criteria criteria = HibernateSession.get().createCriteria(ItemSaleEvent.class);

            criteria.add(ItemSaleEvent.DATE.satisfies(DateUtils.getBizDaysCriteria(dateFrom, dateTo)));
            criteria.add(ItemSaleEvent.SOLD_WITH_DISH.isNull());
            criteria.add(ItemSaleEvent.CRITERION_NOT_DELETED);
            criteria.add(ItemSaleEvent.STORE.isIn(storesPart));

            ProjectionBuilder builder = new ProjectionBuilder();

            builder.append(iseDate);
            builder.append(ItemSaleEvent.STORE.typedGroupValue());
            builder.append(ItemSaleEvent.DISH_AMOUNT.typedSum());
            builder.append(ItemSaleEvent.DISH_INFO.typedGroupValue());
            builder.append(ItemSaleEvent.CONCEPTION.typedGroupValue());

            return builder.buildAndList(criteria);
        });

        Map<ISEModifKey, BigDecimal> prodIseAmntMap = new HashMap<>();
        for (CriteriaResult rest : res) {
            BigDecimal dishAmnt = rest.get(ItemSaleEvent.DISH_AMOUNT.typedSum());
            Product product = rest.get(ItemSaleEvent.DISH_INFO.typedGroupValue());
            final Date date = new DateTime(rest.get(iseDate)).minusDays(1)
                    .toDate(); // сдвигаем дату на один день назад
            Store store = rest.get(ItemSaleEvent.STORE.typedGroupValue());
            Conception conception = rest.get(ItemSaleEvent.CONCEPTION.typedGroupValue());

            ISEModifKey key = new ISEModifKey(product, date, store, conception);

            prodIseAmntMap.put(key, dishAmnt);
        }

        return prodIseAmntMap;
    }

    /**
     * Runs the accounting query once per instance and returns one row per key of the quantity map;
     * any SQLException is rethrown as RestoException.
     */
    protected List<DishSaleWithStore> selectSalesPlainSQL(Date from, Date to, @Nullable List<Store> stores) {
        if (reportWasBuilt) {
            throw RestoException.format("Current SalesReportBuilder was already used for building report.");
        }
        reportWasBuilt = true;
    
        // try-with-resources closes the result set and then the statement, also when parsing
        // throws.
        try (PreparedStatement statement = prepareStatement(from, to, stores);
             ResultSet queryResult = statement.executeQuery()
        ) {
        
            // Parsing must fill the maps completely before createReportFromAmountMaps reads them.
            parseQueryResult(queryResult);
            return createReportFromAmountMaps();
        } catch (SQLException e) {
            throw RestoException.rethrow(e);
        }
    }
    
    /**
     * Reads each grouped row, resolves its raw ids to entities and routes the sum and quantity
     * into the maps according to the transaction type.
     */
    private void parseQueryResult(ResultSet queryResult) {
        EntityManager em = RestoServiceLocator.getInstance().getService(EntityManager.class);
        try {
            while (queryResult.next()) {
                // The type column is trimmed before lookup; a row whose id matches no
                // TransactionType is skipped rather than failing.
                TransactionType type = TransactionType.getById(queryResult.getString("type").trim());
                if (type == null) {
                    continue;
                }
                Conception conception = getEntityByRawId(queryResult, em, "conception", Conception.class);
                Product fromProduct = getEntityByRawId(queryResult, em, "from_product", Product.class);
                Product toProduct = getEntityByRawId(queryResult, em, "to_product", Product.class);
                Store store = getEntityByRawId(queryResult, em, "store", Store.class);
                // guardNulls turns a null aggregate into zero so the maps never receive a null
                // amount.
                BigDecimal toAmount = DecimalUtils.guardNulls(queryResult.getBigDecimal("to_amount"));
                BigDecimal sum = DecimalUtils.guardNulls(queryResult.getBigDecimal("summ"));
                Date date = queryResult.getDate("date");
            
                switch (type) {
                    // Revenue kinds book only the sum, on from_product; quantity and cost for the
                    // same key come from movement rows.
                    case SALES_REVENUE: {
                        //Выручка
                        DishSaleKeySalesWithStore fromProductSaleKey = getSaleKey(date, store, fromProduct, conception);
                        sums.add(fromProductSaleKey, sum);
                        break;
                    }
                
                    case OUTGOING_INVOICE_REVENUE: {
                        //Выручка расходной ТТН
                        DishSaleKeySalesWithStore fromProductSaleKey = getSaleKey(date, store, fromProduct, conception);
                        sums.add(fromProductSaleKey, sum);
                        break;
                    }
                    // A service books sum, quantity and cost at once, with cost equal to revenue.
                    case OUTGOING_SERVICE: {
                        //Услуги
                        DishSaleKeySalesWithStore fromProductKey = getSaleKey(date, store, fromProduct, conception);
    
                        sums.add(fromProductKey, sum);
                        amounts.add(fromProductKey, toAmount);
                        costs.add(fromProductKey, sum);
    
                        break;
                    }
                
                    case RETURNED_INVOICE_REVENUE: {
                        //Выручка возвратной накладной
                        DishSaleKeySalesWithStore fromProductSaleKey = getSaleKey(date, store, fromProduct, conception);
                        sums.add(fromProductSaleKey, sum);
                        break;
                    }
                
                    // Goods movements book quantity and cost on to_product, which is how a key
                    // enters the quantity map.
                    case OUTGOING_INVOICE:
                    case WRITEOFF:
                    case RETURNED_INVOICE_COST_AFFECTED:
                    case RETURNED_INVOICE:
                    case SESSION_WRITEOFF: {
                        //Стоимость происходит из-за движения с товаром.
                        DishSaleKeySalesWithStore toProductKey = getSaleKey(date, store, toProduct, conception);
                        amounts.add(toProductKey, toAmount);
                        costs.add(toProductKey, sum);
                        break;
                    }
                
                    // Discounts are booked on from_product, matching the key of the revenue they
                    // reduce.
                    case DISCOUNT: {
                        //Скидки
                        DishSaleKeySalesWithStore fromProductDiscKey = getSaleKey(date, store, fromProduct, conception);
                        discounts.add(fromProductDiscKey, sum);
                        break;
                    }
                    // NDS is booked on to_product.
                    case NDS_SALES: {
                        //Собираем НДС по товарам
                        DishSaleKeySalesWithStore toProductSaleKey = getSaleKey(date, store, toProduct, conception);
                        sumsNds.add(toProductSaleKey, sum);
                        break;
                    }
                
                    default:
                        // The query returns only types listed in TYPES_CONDITION, so this fires
                        // only for a listed type that no case above handles, aborting the whole
                        // report.
                        throw Exceptions.illegalArgument("Unexpected transaction type %s", type);
                }
            }
        } catch (SQLException e) {
            throw RestoException.rethrow(e);
        }
    }
    
    /**
     * Builds the query text with the store and type filters inlined and binds the four date
     * parameters.
     */
    private PreparedStatement prepareStatement(Date from, Date to, @Nullable List<Store> stores) throws SQLException {
        String storeCase = getStoresCondition(stores);
        
        // Grouping also uses documentid and to_account, which are not selected, so one key can
        // come back as several rows; the map additions sum them.
        String query =
                "SELECT CAST(at.date AS DATE) AS DATE,              \n"
              + "       at.type,                                    \n"
              + "       at.conception,                              \n"
              + "       at.from_product,                            \n"
              + "       at.to_product,                              \n"
              + "       COALESCE(SUM(at.to_amount), 0) AS to_amount, \n"
              + "       COALESCE(SUM(at.sum), 0)       AS summ,      \n"
              + "       sdi.store                                   \n"
              + "  FROM AccountingTransaction at                    \n"
              + "  JOIN SalesDocumentItem sdi                       \n"
              + "    ON at.documentitemid = sdi.id                  \n"
              + "  JOIN SalesDocument sd                            \n"
              + "    ON sdi.invoice_id = sd.id                      \n"
              + " WHERE sd.dateincoming >= ?                        \n"
              + "   AND sd.dateincoming < ?                         \n"
              + "   AND at.date >= ?                                \n"
              + "   AND at.date < ?                                 \n"
              + storeCase
              + "   AND at.type IN " + TYPES_CONDITION + "          \n"
              + "GROUP BY CAST(at.date AS DATE),                    \n"
              + "         at.type,                                  \n"
              + "         at.conception,                            \n"
              + "         at.documentid,                            \n"
              + "         at.from_product,                          \n"
              + "         at.to_account,                            \n"
              + "         at.to_product,                            \n"
              + "         sdi.store                                 \n";
        
        // The statement is prepared on the session's JDBC connection; the caller closes it.
        PreparedStatement statement = HibernateSession.getJDBCConnection().prepareStatement(query);
        
        java.sql.Date fromDate = new java.sql.Date(from.getTime());
        //to day -> add one day, to plain date
        java.sql.Date toDate = new java.sql.Date(new DateTime(to).plusDays(1).toDate().getTime());
        
        // The same bounds apply to the document's incoming date and to the transaction date.
        statement.setDate(1, fromDate);
        statement.setDate(2, toDate);
        statement.setDate(3, fromDate);
        statement.setDate(4, toDate);
        
        return statement;
    }
    
    /**
     * Builds the store filter: stores a and b give AND sdi.store IN ('a','b'), the surplus quote
     * and comma after the last id being cut off before the closing bracket.
     */
    private String getStoresCondition(@Nullable List<Store> stores) {
        if (!CollectionUtils.isEmpty(stores)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("   AND sdi.store IN ('");
            
            for (Store store : stores) {
                stringBuilder.append(store.getId()).append("','");
            }
            // отрезаем лишнее ",'" после последнего идентификатора
            stringBuilder.setLength(stringBuilder.length() - 2);
            stringBuilder.append(")\n");
            
            return stringBuilder.toString();
        }
        // With no stores the query has no store condition at all.
        return "";
    }
    
    @Nullable
    private <T extends CachedEntity> T getEntityByRawId(ResultSet queryResult, EntityManager em, String field, Class<T> claz) throws SQLException {
        String id = queryResult.getString(field);
        return id != null ? em.get(claz, Guid.parseUUID(id)) : null;
    }
    
    @NotNull
    protected List<DishSaleWithStore> createReportFromAmountMaps() {
        List<DishSaleWithStore> result = Lists.newArrayList();
    
        for (DishSaleKeySalesWithStore key : amounts.getKeys()) {
            BigDecimal amount = amounts.getAmount(key);
            BigDecimal sum = sums.getAmount(key);
            BigDecimal sumNds = sumsNds.getAmount(key);
            BigDecimal disc = discounts.getAmount(key);
            BigDecimal cost = costs.getAmount(key);
        
            DishSaleWithStore sale = new DishSaleWithStore(key);
            sale.setAmount(amount);
            sale.setSum(sum);
            sale.setSumWithoutNds(sum.subtract(sumNds));
            sale.setSumWithoutDiscount(sum.add(disc));
            sale.setCost(cost);
            sale.setCostWithoutNds(cost.subtract(sumNds));
        
            result.add(sale);
        }
        return result;
    }
    
    @NotNull
    private DishSaleKeySalesWithStore getSaleKey(Date date, Store store, Product product, Conception conception) {
        if (product == null) {
            throw RestoException.format("Cannot create DishSaleKeySalesWithStore. Product is null");
        }
        return new DishSaleKeySalesWithStore(date, store, product, conception);
    }

}
