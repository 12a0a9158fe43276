/*
 * Regroups amounts and sums keyed by store and product at one date into one StoreBalance per
 * store. The constructor splits both AmountMaps by store. It then builds a balance for every store
 * found in either map, giving an empty map for the side a store lacks. Readers list the stores and
 * fetch a balance by store.
 */
package resto.back.store.balance;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.StoreBalance;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.collect.AmountMap;

/**
 * Balances of products on several stores at one date.
 */
@DataClass
public class StoresProductsBalance {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date date;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Store, StoreBalance> balances = new HashMap<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected StoresProductsBalance() {
    }

    /**
     * Takes amounts and sums keyed by store and product apart into a balance of each store.
     */
    public StoresProductsBalance(@org.jetbrains.annotations.NotNull Date date,
                                 @org.jetbrains.annotations.NotNull AmountMap<StoreProductPair, BigDecimal> amounts,
                                 @org.jetbrains.annotations.NotNull AmountMap<StoreProductPair, BigDecimal> sums) {
        this.date = date;
        Map<Store, Map<Product, BigDecimal>> amountsByStore = new HashMap<>();
        Map<Store, Map<Product, BigDecimal>> sumsByStore = new HashMap<>();
        // Each StoreProductPair key goes into the inner map of its store; map keys are unique, so
        // a product appears once per store.
        for (Map.Entry<StoreProductPair, BigDecimal> entry : amounts.getAmounts().entrySet()) {
            amountsByStore.computeIfAbsent(entry.getKey().getStore(), store -> new HashMap<>())
                    .put(entry.getKey().getProduct(), entry.getValue());
        }
        for (Map.Entry<StoreProductPair, BigDecimal> entry : sums.getAmounts().entrySet()) {
            sumsByStore.computeIfAbsent(entry.getKey().getStore(), store -> new HashMap<>())
                    .put(entry.getKey().getProduct(), entry.getValue());
        }
        // Stores with amounts come first: with amounts for store A and sums for stores A and B, A
        // gets both of its maps here.
        for (Store store : amountsByStore.keySet()) {
            balances.put(store, new StoreBalance(amountsByStore.get(store), sumsByStore.getOrDefault(store, new HashMap<>())));
        }
        // computeIfAbsent leaves A's balance as it is and only adds B, with empty amounts and B's
        // sums.
        for (Store store : sumsByStore.keySet()) {
            balances.computeIfAbsent(store, s -> new StoreBalance(new HashMap<>(), sumsByStore.get(s)));
        }
    }

    @org.jetbrains.annotations.NotNull
    public Set<Store> getStores() {
        // Read-only view backed by the map, so callers cannot add or remove stores.
        return Collections.unmodifiableSet(balances.keySet());
    }

    @Nullable
    public StoreBalance getBalance(@org.jetbrains.annotations.NotNull Store store) {
        // Null for a store that had neither an amount nor a sum at this date.
        return balances.get(store);
    }
}
