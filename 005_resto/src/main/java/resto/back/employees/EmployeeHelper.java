/*
 * Gives a single static query that totals discounted item sales per waiter from item sale events.
 * It builds one criteria query filtered by date, by deletion, by waiter and optionally by
 * department. The query groups by waiter with a summed discount amount, and the rows become a map
 * keyed by the waiter's id.
 */
package resto.back.employees;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.ItemSaleEvent;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.db.hibernate.RestrictionUtils;
import resto.db.hibernate.TypedProjection;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DecimalUtils;

/**
 * Employees' sales.
 */
public final class EmployeeHelper {

    /**
     * The constructor is private, so this holder of static members is never instantiated.
     */
    private EmployeeHelper() {
    }

    /**
     * Sums after discount of the items the waiters sold within the dates at the departments (at
     * any for null) and did not delete, by the waiters' ids; a waiter who sold nothing is absent.
     */
    @NotNull
    public static Map<Guid, BigDecimal> calcDishSales(@NotNull IntervalCriteria<Date> dates, @NotNull Collection<User> waiters,
                                                      @Nullable Collection<DepartmentEntity> departments) {
        TypedProjection<User> waiter = ItemSaleEvent.WAITER.typedGroupValue();
        TypedProjection<BigDecimal> sum = ItemSaleEvent.DISH_DISCOUNT_SUM.typedSum();
        Map<Guid, BigDecimal> result = new HashMap<>();
        // A null departments collection is replaced by the always-true criterion, so sales at
        // every department count. Grouping by the waiter projection makes each row one waiter.
        for (CriteriaResult row : HibernateUtil.fetchAll(ItemSaleEvent.class,
                HibernateUtil.and(ItemSaleEvent.DATE.satisfies(dates),
                        ItemSaleEvent.CRITERION_NOT_DELETED,
                        PropertyValuesAllowedRaw.ofOptionalProperty(ItemSaleEvent.WAITER).isIn(waiters),
                        departments == null ? RestrictionUtils.TRUE_CRITERION
                                : PropertyValuesAllowedRaw.ofOptionalProperty(ItemSaleEvent.DEPARTMENT).isIn(departments)),
                new ProjectionBuilder().appendAll(waiter, sum).build())) {
            // Each waiter appears in one group row, so each id is put once. The summed value
            // passes through guardNulls before it is stored, covering a null sum for a group.
            result.put(row.get(waiter).getId(), DecimalUtils.guardNulls(row.get(sum)));
        }
        return result;
    }
}
