package resto.back.store;

import resto.utils.EvaluableDecimalValue;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.reports.StoreProductPair;
import resto.back.store.balance.StoresProductsBalance;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.DecimalColumnProperty;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedProjection;
import resto.utils.DecimalUtils;
import resto.utils.collect.AmountMap;
import resto.utils.math.Decimal;

import static resto.db.hibernate.HibernateUtil.and;

/**
 * Balances of products on stores, taken from the accounting transactions, and uses of products in
 * assembly charts.
 */
public class StoreService {

    /** Sum of a transaction: the cost of the product it moves. */
    private static final ComparableProperty<BigDecimal> SUM = new DecimalColumnProperty("sum");

    /** How deep the costs of ingredients made by assembly charts are followed (charts may loop). */
    private static final int INGREDIENTS_MAX_DEPTH = 10;

    /**
     * Balances of the products on the stores at the date: the amounts and cost sums of all the
     * transactions before the date that brought a product to a store, less those that took it
     * away. Needs an open Hibernate session.
     *
     * @param stores   the stores, null for all
     * @param products the products, null for all
     */
    @NotNull
    public static StoresProductsBalance getStoresProductsBalanceForStoresProducts(@NotNull Date date,
                                                                                 @Nullable Collection<Store> stores,
                                                                                 @Nullable Collection<Product> products) {
        // Both sides add into the same maps, so each store's balance is what came in less what
        // went out.
        AmountMap<StoreProductPair, BigDecimal> amounts = AmountMap.newInstance();
        AmountMap<StoreProductPair, BigDecimal> sums = AmountMap.newInstance();
        // Example: transactions that bring 10 kg for 50 and take away 4 kg for 20 leave 6 kg for
        // 30.
        addMovements(date, stores, products, "to", false, amounts, sums);
        addMovements(date, stores, products, "from", true, amounts, sums);
        return new StoresProductsBalance(date, amounts, sums);
    }

    /**
     * Adds (or subtracts) the amounts and sums of the products on the stores in one side ("from"
     * or "to") of the transactions before the date, grouped by store and product.
     */
    private static void addMovements(@NotNull Date date,
                                     @Nullable Collection<Store> stores,
                                     @Nullable Collection<Product> products,
                                     @NotNull String side,
                                     boolean subtract,
                                     @NotNull AmountMap<StoreProductPair, BigDecimal> amounts,
                                     @NotNull AmountMap<StoreProductPair, BigDecimal> sums) {
        // The paths are built from the side, such as "to.account" or "from.amount". The cost sum
        // column is shared by both sides, so it is added on "to" and subtracted on "from".
        Property<CachedEntity> account = new Property<>(side + ".account");
        Property<Product> product = new Property<>(side + ".product");
        ComparableProperty<BigDecimal> amount = new DecimalColumnProperty(side + ".amount");

        TypedProjection<CachedEntity> accountProjection = account.typedGroupValue();
        TypedProjection<Product> productProjection = product.typedGroupValue();
        TypedProjection<BigDecimal> amountProjection = amount.typedSum();
        TypedProjection<BigDecimal> sumProjection = SUM.typedSum();
        TypedProjection<CriteriaResult> projection = new ProjectionBuilder()
                .appendAll(accountProjection, productProjection, amountProjection, sumProjection)
                .build();

        // Rows are grouped by account and product, each holding the summed amount and cost sum of
        // this side. Transactions with no product on this side are left out.
        List<CriteriaResult> rows = PropertyUtil.split2(stores, products, row -> row.get(productProjection),
                (storesPart, productsPart) -> HibernateUtil.fetchAll(AccountingTransaction.class,
                        and(AccountingTransaction.DATE.lessThan(date),
                                product.isNotNull(),
                                account.isIn(storesPart),
                                product.isIn(productsPart)),
                        projection));

        for (CriteriaResult row : rows) {
            // products are also moved to and from accounts that are not stores
            if (!(row.get(accountProjection) instanceof Store)) {
                continue;
            }
            StoreProductPair key = new StoreProductPair((Store) row.get(accountProjection), row.get(productProjection));
            // A missing summed value counts as zero.
            BigDecimal rowAmount = DecimalUtils.guardNulls(row.get(amountProjection));
            BigDecimal rowSum = DecimalUtils.guardNulls(row.get(sumProjection));
            if (subtract) {
                amounts.subtract(key, rowAmount);
                sums.subtract(key, rowSum);
            } else {
                amounts.add(key, rowAmount);
                sums.add(key, rowSum);
            }
        }
    }

    /**
     * Costs of a unit of the products on the stores of the department at the date: the sliding
     * average cost of the balance there (null for no balance) and, when asked for, the cost of the
     * ingredients of a unit by the assembly chart in force at the date for the department (an
     * ingredient is taken at its average cost or, without a balance, at the cost of its own
     * ingredients; zero without a chart). Needs an open Hibernate session.
     */
    @NotNull
    public static Map<Product, ProductCostAndOutput> getProductCostPricesByProductsAndDate(@NotNull DepartmentEntity department,
                                                                                       @NotNull Collection<Product> products,
                                                                                       @NotNull Date date,
                                                                                       boolean withIngredientWiseCost) {
        Collection<Store> stores = CorporationService.getStores(department);
        Map<Product, Decimal> averageCosts = new HashMap<>();
        // A single balance query covers all the requested products. Ingredients are added to the
        // same map later, so each product is looked up at most once per call.
        addAverageCosts(date, stores, products, averageCosts);
        Map<Product, ProductCostAndOutput> result = new LinkedHashMap<>();
        for (Product product : products) {
            // A product without a positive balance has a null average cost.
            result.put(product, new ProductCostAndOutput(averageCosts.get(product),
                    withIngredientWiseCost ? getIngredientWiseCost(department, stores, product, date, averageCosts, INGREDIENTS_MAX_DEPTH) : null));
        }
        return result;
    }

    private static void addAverageCosts(@NotNull Date date, @NotNull Collection<Store> stores, @NotNull Collection<Product> products,
                                        @NotNull Map<Product, Decimal> averageCosts) {
        StoresProductsBalance balance = getStoresProductsBalanceForStoresProducts(date, stores, products);
        for (Product product : products) {
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal sum = BigDecimal.ZERO;
            for (Store store : balance.getStores()) {
                StoreBalance storeBalance = balance.getBalance(store);
                if (storeBalance != null) {
                    amount = amount.add(storeBalance.getAmount(product));
                    sum = sum.add(storeBalance.getSum(product));
                }
            }
            // The average is sum / amount over all the department's stores; for example, 6 kg for
            // 30 gives 5 per kg. A zero or negative amount gives null, so a shortage never yields
            // a negative cost or a division by zero.
            averageCosts.put(product, amount.signum() > 0 ? Decimal.valueOf(DecimalUtils.DEFAULT_DECIMAL_STRATEGY.divide(sum, amount)) : null);
        }
    }

    @NotNull
    private static Decimal getIngredientWiseCost(@Nullable DepartmentEntity department, @NotNull Collection<Store> stores,
                                                 @NotNull Product product, @NotNull Date date,
                                                 @NotNull Map<Product, Decimal> averageCosts, int depth) {
        AssemblyChart chart = AssemblyChartTable.getInstance().getByDate(product, date);
        // The depth limit stops charts that use each other in a loop. Once the limit is reached,
        // the ingredient costs zero.
        if (chart == null || depth <= 0) {
            return Decimal.ZERO;
        }
        List<AssemblyChartItem> items = chart.getItemsForDepartmentOrBaseItems(department);
        List<Product> unknown = new java.util.ArrayList<>();
        for (AssemblyChartItem item : items) {
            // containsKey is used instead of get because a product already looked up with no
            // balance is stored as null. It must not be queried again.
            if (!averageCosts.containsKey(item.getProduct())) {
                unknown.add(item.getProduct());
            }
        }
        if (!unknown.isEmpty()) {
            addAverageCosts(date, stores, unknown, averageCosts);
        }
        BigDecimal result = BigDecimal.ZERO;
        for (AssemblyChartItem item : items) {
            Decimal cost = averageCosts.get(item.getProduct());
            if (cost == null) {
                // An ingredient without a balance is costed by its own chart, one level deeper.
                cost = getIngredientWiseCost(department, stores, item.getProduct(), date, averageCosts, depth - 1);
            }
            // Base amount times unit cost; for example, 0.2 kg at 5 per kg adds 1.
            result = result.add(DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(
                    item.getBaseAmount(DecimalUtils.DEFAULT_DECIMAL_STRATEGY), cost.toBigDecimal()));
        }
        return Decimal.valueOf(result);
    }

    /**
     * Products whose assembly charts in force at the date use some of the products as an
     * ingredient.
     *
     * @param department only items that apply to the department count, null for items of all
     *                   departments
     */
    @NotNull
    public static Collection<Product> getProductUsages(@NotNull Date date,
                                                       @NotNull Collection<Product> products,
                                                       @Nullable DepartmentEntity department) {
        Set<Product> result = new LinkedHashSet<>();
        for (AssemblyChart chart : RestoServiceLocator.get(EntityManager.class).getAll(AssemblyChart.class)) {
            // A chart is in force from dateFrom inclusive up to dateTo exclusive.
            if (chart.getDateFrom().compareTo(date) > 0 || chart.getDateTo().compareTo(date) <= 0) {
                continue;
            }
            for (AssemblyChartItem item : chart.getItems()) {
                StoreSpecification storeSpecification = item.getStoreSpecification();
                if (products.contains(item.getProduct())
                        && (department == null || storeSpecification == null || storeSpecification.getPredicate().apply(department))) {
                    result.add(chart.getProduct());
                    // One matching item is enough for the chart's product.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sliding average costs of a unit of the products that have a positive balance on the stores at
     * the date (nothing is estimated for the others). Needs an open Hibernate session.
     */
    @NotNull
    public static Map<Product, BigDecimal> getNonEstimatedSlidingProductCosts(@NotNull Date date, @NotNull List<Store> stores) {
        // Passing null for the products takes every product on the stores.
        StoresProductsBalance balance = getStoresProductsBalanceForStoresProducts(date, stores, null);
        AmountMap<Product, BigDecimal> amounts = AmountMap.newInstance();
        AmountMap<Product, BigDecimal> sums = AmountMap.newInstance();
        for (Store store : balance.getStores()) {
            StoreBalance storeBalance = balance.getBalance(store);
            if (storeBalance == null) {
                continue;
            }
            for (Product product : storeBalance.getAmounts().keySet()) {
                amounts.add(product, storeBalance.getAmount(product));
                sums.add(product, storeBalance.getSum(product));
            }
        }
        Map<Product, BigDecimal> result = new HashMap<>();
        for (Map.Entry<Product, BigDecimal> amount : amounts.getAmounts().entrySet()) {
            // Only positive balances get a cost. Products with a zero or negative amount are left
            // out.
            if (amount.getValue().signum() > 0) {
                // This uses the money strategy, while addAverageCosts uses the default one, so the
                // rounding of the two can differ.
                result.put(amount.getKey(), DecimalUtils.MATH_MONEY_STRATEGY.divide(sums.getAmount(amount.getKey()), amount.getValue()));
            }
        }
        return result;
    }

    /**
     * Costs of a unit of the products on the store (on all stores for null) at the date: the
     * sliding average cost of those with a positive balance; with estimate, the others made by an
     * assembly chart get the cost of their ingredients, marked as evaluated. Needs an open
     * Hibernate session.
     */
    @NotNull
    public static Map<Product, EvaluableDecimalValue> getCostPricesByDate(@NotNull Date date, @Nullable Store store, boolean estimate) {
        List<Store> stores = store != null ? java.util.Collections.singletonList(store)
                : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Store.class);
        Map<Product, EvaluableDecimalValue> result = new HashMap<>();
        for (Map.Entry<Product, BigDecimal> cost : getNonEstimatedSlidingProductCosts(date, stores).entrySet()) {
            result.put(cost.getKey(), new EvaluableDecimalValue(cost.getValue(), false));
        }
        if (estimate) {
            for (Map.Entry<Product, EvaluableDecimalValue> cost : getIngredientWiseProductCostsForProducts(date, store, null, true).entrySet()) {
                // putIfAbsent keeps the sliding average wherever there is one; the estimates only
                // fill in products without a positive balance.
                result.putIfAbsent(cost.getKey(), cost.getValue());
            }
        }
        return result;
    }

    /**
     * Costs of a unit of the products (of all that have a chart in force at the date for null) by
     * the costs of their ingredients on the store (on all stores for null) at the date, marked as
     * evaluated; with onlyWithChart false, the products without a chart get zero.
     */
    @NotNull
    public static Map<Product, EvaluableDecimalValue> getIngredientWiseProductCostsForProducts(@NotNull Date date, @Nullable Store store,
                                                                                            @Nullable Collection<Product> products,
                                                                                            boolean onlyWithChart) {
        Collection<Store> stores = store != null ? java.util.Collections.singletonList(store)
                : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Store.class);
        // For all stores, no department is passed on to the chart items.
        DepartmentEntity department = store != null ? store.getDepartment() : null;
        Collection<Product> targets = products;
        if (targets == null) {
            targets = new LinkedHashSet<>();
            for (AssemblyChart chart : RestoServiceLocator.get(EntityManager.class).getAll(AssemblyChart.class)) {
                // Same window as getProductUsages: dateFrom inclusive, dateTo exclusive.
                if (!chart.getDateFrom().after(date) && chart.getDateTo().after(date)) {
                    targets.add(chart.getProduct());
                }
            }
        }
        // The cost map is shared by all the targets, so an ingredient used by several products is
        // queried once.
        Map<Product, Decimal> averageCosts = new HashMap<>();
        Map<Product, EvaluableDecimalValue> result = new HashMap<>();
        for (Product product : targets) {
            // With onlyWithChart false, a product with no chart still gets an entry, with a cost
            // of zero.
            if (onlyWithChart && AssemblyChartTable.getInstance().getByDate(product, date) == null) {
                continue;
            }
            Decimal cost = getIngredientWiseCost(department, stores, product, date, averageCosts, INGREDIENTS_MAX_DEPTH);
            result.put(product, new EvaluableDecimalValue(cost.toBigDecimal(), true));
        }
        return result;
    }
}
