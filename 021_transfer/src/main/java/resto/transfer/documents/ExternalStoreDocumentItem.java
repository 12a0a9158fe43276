package resto.transfer.documents;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeStoreKey;
import resto.back.store.Store;
import resto.back.store.StoreBalance;
import resto.back.store.StoreService;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.CorporatedHierarchy;
import resto.chain.corporation.CorporationService;
import resto.db.DataClass;
import resto.db.hibernate.HibernateSession;
import resto.utils.collect.AmountMap;
import resto.utils.DecimalUtils;

/**
 * An item of an exported store document: the store it concerns and the department of the store.
 */
@DataClass
public abstract class ExternalStoreDocumentItem extends ExternalDocumentItem {

    private String storeCode;
    private String storeName;
    private String departmentId;
    private String departmentName;
    private String jurPersonName;
    private String jurPersonInn;

    /** The store of the item, and its department. */
    public void setStore(@Nullable Store store) {
        // A null store leaves code, name and department as they were.
        if (store != null) {
            storeCode = store.getCode();
            storeName = store.getName();
            setDepatment(store);
        }
    }

    /** The department of the item: that of the store. */
    public void setDepatment(@Nullable Store store) {
        if (store != null) {
            setDepatment(store.getDepartment());
        }
    }

    public void setDepatment(@Nullable DepartmentEntity department) {
        // A null department leaves the previous values.
        if (department != null) {
            departmentId = department.getDepartmentId();
            departmentName = department.getName();
        }
    }

    /** The department of this server (not in a chain) and its legal person. */
    public void fillDepartmentAndJurPersonInRMS() {
        CorporatedHierarchy hierarchy = CorporationService.getRMSCorporatedHierarchy();
        setDepatment(hierarchy.getDepartment());
        // The legal person fields stay unset when the hierarchy has none.
        if (hierarchy.getJurPerson() != null) {
            jurPersonName = hierarchy.getJurPerson().getName();
            jurPersonInn = hierarchy.getJurPerson().getInn();
        }
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getJurPersonName() {
        return jurPersonName;
    }

    public String getJurPersonInn() {
        return jurPersonInn;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    /**
     * The ingredients that the store writes off for an amount of the product of the size: those of
     * the items of its assembly chart in force at the date that apply to the department of the
     * store, each in its net amount for the assembled amount of the chart. None for a product
     * without an assembly chart.
     */
    @NotNull
    public static AmountMap<Product, BigDecimal> getIngredientsForStore(@NotNull Product product, @Nullable ProductSize productSize,
                                                                        @NotNull BigDecimal amountFactor, @NotNull Date date,
                                                                        @Nullable Store store) {
        AmountMap<Product, BigDecimal> result = AmountMap.empty();
        AssemblyChart chart = AssemblyChartTable.getInstance().getByDate(product, date);
        if (chart == null) {
            return result;
        }
        // A null store asks for the items of a null department.
        for (AssemblyChartItem item : chart.getItemsForDepartmentOrBaseItems(store == null ? null : store.getDepartment())) {
            ProductSize itemSize = item.getProductSizeSpecification();
            // Items without a size apply to every size, the others only to the same size; a null
            // productSize matches only items without a size.
            if (itemSize == null || itemSize.equals(productSize)) {
                // Net amount for the product amount: amountMiddle × amountFactor ÷ assembled
                // amount, e.g. 0.2 for 2 assembled with factor 1 gives 0.1.
                result.add(item.getProduct(), DecimalUtils.MATH_ASSEMBLY_CHART_STRATEGY.divide(item.getAmountMiddle().multiply(amountFactor), chart.getAssembledAmount()));
            }
        }
        return result;
    }

    /**
     * The cost of a unit of the product of the size on the store at the date: the average cost of
     * its balance there, or of the balances of its ingredients for a product that the store does not
     * hold.
     */
    @NotNull
    public static BigDecimal getEvaluatedCost(@NotNull ProductSizeStoreKey key, @NotNull Date date) {
        // All the balance reads of one evaluation run inside one Hibernate session.
        return HibernateSession.exec(() -> {
            BigDecimal own = getAverageCost(key.getStore(), key.getProduct(), date);
            // A positive balance of the product itself takes precedence; its unit cost scales by
            // the amount factor.
            if (own != null) {
                return own.multiply(key.getAmountFactor());
            }
            BigDecimal cost = BigDecimal.ZERO;
            AmountMap<Product, BigDecimal> ingredients = getIngredientsForStore(key.getProduct(), key.getProductSize(),
                    key.getAmountFactor(), date, key.getStore());
            // Ingredients without a positive balance add nothing; when none is held the cost is 0.
            // E.g. 0.1 of an ingredient costing 50 adds 5.
            for (Product ingredient : ingredients.getKeys()) {
                BigDecimal ingredientCost = getAverageCost(key.getStore(), ingredient, date);
                if (ingredientCost != null) {
                    cost = cost.add(ingredientCost.multiply(ingredients.getAmount(ingredient)));
                }
            }
            return cost;
        });
    }

    /** The average cost of a unit of the balance of the product on the store, null without a balance. */
    @Nullable
    private static BigDecimal getAverageCost(@NotNull Store store, @NotNull Product product, @NotNull Date date) {
        // The balance is queried for this one store and product only.
        StoreBalance balance = StoreService.getStoresProductsBalanceForStoresProducts(date,
                Collections.singleton(store), Collections.singleton(product)).getBalance(store);
        BigDecimal amount = balance.getAmount(product);
        // A zero or negative amount gives no average, so there is never a division by zero.
        if (amount.signum() <= 0) {
            return null;
        }
        // Balance sum over amount, e.g. 300 for 4 units gives 75.
        return DecimalUtils.DEFAULT_DECIMAL_STRATEGY.divide(balance.getSum(product), amount);
    }
}
