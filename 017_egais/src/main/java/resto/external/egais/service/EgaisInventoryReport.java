/*
 * Holds the data of an EGAIS alcohol inventory report for a date range. The two dates are set at
 * construction. Every other field is a map created empty and returned live by its getter, so
 * report builders fill it in place: for example, fillMappings writes the product/alc code maps
 * through the WithEgaisMappings getters. toString summarizes the report by the sizes of its main
 * maps.
 */
package resto.external.egais.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.NotNull;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.DataClass;
import resto.db.Guid;
import resto.external.egais.model.transaction.EgaisTransactionPart;
import resto.external.egais.model.transaction.EgaisTransactionPartKey;
import resto.front.User;
import resto.utils.DateUtils;

@DataClass
public class EgaisInventoryReport implements WithEgaisMappings {
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Date dateFrom;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Date dateTo;

    /**
     * Множество кодов алкогольной продукции, соответствующих каждому товару.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<Guid, Set<String>> alcCodeByProduct = new HashMap<>();

    /**
     * Продукты, которым соответствует конкретный код алкогольной продукции.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<String, Set<Guid>> productByAlcCode = new HashMap<>();

    /**
     * Остатки товаров по складам на начало периода в единицах измерения товаров.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<Store, Map<Product, BigDecimal>> internalStartBalanceInMeasureUnits = new HashMap<>();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<Store, Map<Product, BigDecimal>> internalStartBalanceInLiters = new HashMap<>();

    /**
     * Per-store lists of internal write-off items. Unlike most maps here it has no not-null
     * annotations, but it is still created empty.
     */
    private final Map<Store, List<EgaisInventoryReportInternalItem>> internalWriteoffs = new HashMap<>();

    // Остатки ЕГАИС в литрах на конец периода
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<String, Map<String, BigDecimal>> egaisEndBalanceStoreLiter = new HashMap<>();

    /**
     * This is the shop-side counterpart of the store end balances above, keyed by strings in the
     * same way.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<String, Map<String, BigDecimal>> egaisEndBalanceShopLiter = new HashMap<>();

    /**
     * Incoming transaction parts kept as lists under string keys, with separate store and shop
     * maps.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<String, List<EgaisTransactionPart>> egaisIncomesStoreRemain = new HashMap<>();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<String, List<EgaisTransactionPart>> egaisIncomesShopRemain = new HashMap<>();

    /**
     * Last known balances per transaction part key, grouped under string keys, with separate store
     * and shop maps.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<String, Map<EgaisTransactionPartKey, BigDecimal>> egaisLastBalanceStore = new HashMap<>();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<String, Map<EgaisTransactionPartKey, BigDecimal>> egaisLastBalanceShop = new HashMap<>();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<String, User> bRegIdSupplier = new HashMap<>();

    /**
     * Leaves both dates null, so getDateFrom and getDateTo return null for an instance built this
     * way, despite their not-null annotations.
     */
    protected EgaisInventoryReport() {
        this.dateFrom = null;
        this.dateTo = null;
    }

    public EgaisInventoryReport(@org.jetbrains.annotations.NotNull Date dateFrom,
                                @org.jetbrains.annotations.NotNull Date dateTo) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        // The stored Date object itself is returned, so a caller that mutates it changes the
        // report's period.
        return dateFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Map<Guid, Set<String>> getAlcCodeByProduct() {
        // This is the live map, and fillMappings adds entries to it directly. A product can map to
        // several codes, and a code to several products.
        return alcCodeByProduct;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Map<String, Set<Guid>> getProductByAlcCode() {
        return productByAlcCode;
    }

    @org.jetbrains.annotations.NotNull
    public Map<Store, Map<Product, BigDecimal>> getInternalStartBalanceInMeasureUnits() {
        // Like every map getter here, this returns the mutable field itself and not a copy.
        return internalStartBalanceInMeasureUnits;
    }

    @org.jetbrains.annotations.NotNull
    public Map<Store, Map<Product, BigDecimal>> getInternalStartBalanceInLiters() {
        return internalStartBalanceInLiters;
    }

    public Map<Store, List<EgaisInventoryReportInternalItem>> getInternalWriteoffs() {
        return internalWriteoffs;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, Map<String, BigDecimal>> getEgaisEndBalanceStoreLiter() {
        return egaisEndBalanceStoreLiter;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, Map<String, BigDecimal>> getEgaisEndBalanceShopLiter() {
        return egaisEndBalanceShopLiter;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, List<EgaisTransactionPart>> getEgaisIncomesStoreRemain() {
        return egaisIncomesStoreRemain;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, List<EgaisTransactionPart>> getEgaisIncomesShopRemain() {
        return egaisIncomesShopRemain;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, Map<EgaisTransactionPartKey, BigDecimal>> getEgaisLastBalanceStore() {
        return egaisLastBalanceStore;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, Map<EgaisTransactionPartKey, BigDecimal>> getEgaisLastBalanceShop() {
        return egaisLastBalanceShop;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, User> getBRegIdSupplier() {
        return bRegIdSupplier;
    }

    @Override
    public String toString() {
        // Only outer map sizes are printed. The iiko count is the number of stores with start
        // balances, and the five EGAIS counts are store end balances, shop end balances, store
        // incomes, shop incomes and suppliers. Write-offs, liter start balances and last balances
        // are left out. If 3 products map to 2 codes, the output shows mappings=3/2.
        return String.format(
                "%s[%tF..%tF]{mappings=%d/%d, items: iiko=%d, egais=%d/%d/%d/%d/%d}",
                getClass().getSimpleName(), dateFrom, dateTo,
                alcCodeByProduct.size(), productByAlcCode.size(),
                internalStartBalanceInMeasureUnits.size(),
                egaisEndBalanceStoreLiter.size(), egaisEndBalanceShopLiter.size(),
                egaisIncomesStoreRemain.size(), egaisIncomesShopRemain.size(),
                bRegIdSupplier.size()
        );
    }
}
