/*
 * Builds foodcost records per product in three passes inside HibernateSession.execReadonly. The
 * first pass sums sales revenue per dish for the chosen departments. The second pass walks sales
 * write-offs from the chosen stores and sums cost per dish. For products that pass the group and
 * category filters, it also adds the daily amount and cost to the product's record and notes which
 * dishes the product went into. The third pass gives each record the revenue and cost of each
 * distinct dish it went into.
 */
package resto.back.reports.foodcost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;
import resto.utils.DecimalUtils;

/**
 * Фудкост-анализ по товарам: списание товаров продажами (транзакции «списание по продажам»: со
 * склада товар, на счёт расхода — проданное блюдо) и выручка проданных блюд (транзакции «выручка от
 * продаж» с блюдом на стороне «откуда»).
 */
public final class FoodcostAnalysisService {

    /**
     * The class has only static methods and is never instantiated.
     */
    private FoodcostAnalysisService() {
    }

    /**
     * Записи по товарам, списанным продажами с данных складов с dateFrom (включительно) по dateTo;
     * выручка блюд берётся по данным отделениям. Фильтры групп и категорий (null — без фильтра;
     * пустой id — товары без группы) относятся к товарам.
     */
    @NotNull
    public static List<FoodcostAbcAnalysisRecord> getDataForSalesReport(@NotNull Date dateFrom, @NotNull Date dateTo,
                                                                        @NotNull Set<DepartmentEntity> departments,
                                                                        @NotNull Set<Store> stores,
                                                                        @Nullable Set<Guid> groupFilter,
                                                                        @Nullable Set<Guid> categoryFilter) {
        return HibernateSession.execReadonly(() -> {
            Map<Product, BigDecimal> dishRevenues = new HashMap<>();
            Map<Product, BigDecimal> dishCosts = new HashMap<>();
            Map<Product, Set<Product>> dishesByProduct = new LinkedHashMap<>();
            Map<Product, FoodcostAbcAnalysisRecord> records = new LinkedHashMap<>();

            // Revenue is filtered by department only. Transactions with no product on the from
            // side are skipped.
            for (AccountingTransaction transaction : select(dateFrom, dateTo, TransactionType.SALES_REVENUE)) {
                Product dish = transaction.getFromPart().getProduct();
                if (dish != null && departments.contains(transaction.getDepartment())) {
                    dishRevenues.merge(dish, transaction.getSum(), BigDecimal::add);
                }
            }
            for (AccountingTransaction transaction : select(dateFrom, dateTo, TransactionType.SESSION_WRITEOFF)) {
                Product product = transaction.getFromPart().getProduct();
                Product dish = transaction.getToPart().getProduct();
                // A write-off counts only when its from account is one of the chosen stores; the
                // product filters are not applied yet.
                if (product == null || !stores.contains(transaction.getFromPart().getAccount())) {
                    continue;
                }
                // Dish cost is summed before the product filters run. It therefore includes every
                // ingredient written off from the chosen stores, not only the ones that pass the
                // filters.
                if (dish != null) {
                    dishCosts.merge(dish, transaction.getSum(), BigDecimal::add);
                }
                if (!matches(product, groupFilter, categoryFilter)) {
                    continue;
                }
                // LocalDate drops the time of day, so all write-offs on one calendar day merge
                // into one map entry.
                records.computeIfAbsent(product, key -> new FoodcostAbcAnalysisRecord(key.getId()))
                        .addWriteoff(new LocalDate(transaction.getDate()).toDate(),
                                DecimalUtils.guardNulls(transaction.getFromPart().getAmount()), transaction.getSum());
                if (dish != null) {
                    // This is a set, so a product written off several times into the same dish
                    // counts that dish only once.
                    dishesByProduct.computeIfAbsent(product, key -> new HashSet<>()).add(dish);
                }
            }

            for (Map.Entry<Product, Set<Product>> entry : dishesByProduct.entrySet()) {
                // This is never null: a product is added to dishesByProduct only after its record
                // has been created above.
                FoodcostAbcAnalysisRecord record = records.get(entry.getKey());
                for (Product dish : entry.getValue()) {
                    // Example: flour goes into dish A (revenue 100, cost 30) and dish B (revenue
                    // 50, cost 20). After this loop, reentrance is 2, sum is 150 and
                    // mainDishesProfit is 100. A dish with no revenue in the chosen departments
                    // adds zero revenue but still subtracts its cost.
                    record.addDish(dishRevenues.getOrDefault(dish, BigDecimal.ZERO), dishCosts.getOrDefault(dish, BigDecimal.ZERO));
                }
            }
            // Records keep the order in which their products first appeared among the write-offs.
            return new ArrayList<>(records.values());
        });
    }

    @NotNull
    private static Collection<AccountingTransaction> select(@NotNull Date dateFrom, @NotNull Date dateTo, @NotNull TransactionType type) {
        return TypedCriteria.forClass(AccountingTransaction.class)
                .add(HibernateUtil.and(
                        AccountingTransaction.DATE.betweenIncludingLower(dateFrom, dateTo),
                        AccountingTransaction.TYPE.isEqualTo(type)))
                .list();
    }

    private static boolean matches(@NotNull Product product, @Nullable Set<Guid> groupFilter, @Nullable Set<Guid> categoryFilter) {
        // A product with no parent is checked against the filter as Guid.EMPTY. A filter that is
        // empty but not null rejects every product.
        if (groupFilter != null && !groupFilter.contains(product.getParent() == null ? Guid.EMPTY : product.getParent().getId())) {
            return false;
        }
        // When a category filter is given, products without a category are excluded.
        return categoryFilter == null || (product.getCategory() != null && categoryFilter.contains(product.getCategory().getId()));
    }
}
