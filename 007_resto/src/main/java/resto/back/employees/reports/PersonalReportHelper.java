/*
 * Loads, for one waiter and date interval, the order payments and discounted dish sales that feed
 * the personal report, each as a multimap from business day to PersonalReportSaleInfo.
 * getUserOrderSalesForPeriod reads OrderPaymentEvent rows with their close time.
 * getUserDishSalesForPeriod reads ItemSaleEvent rows; when a dish has no print time, it borrows
 * its order's sale time from a multimap shaped like the order result, so the order query runs
 * first when those times are wanted. Both queries use the current HibernateSession and
 * PropertyUtil.split1 over the department set.
 */
package resto.back.employees.reports;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DateInfo;

public class PersonalReportHelper {

    /**
     * Returns only dish sales with a positive dish discount sum whose order payment is not
     * storned. The sum stored in each entry is that discount sum, not the dish price.
     */
    public static Multimap<DateInfo, PersonalReportSaleInfo> getUserDishSalesForPeriod(@NotNull IntervalCriteria<Date> intervalCriteria, @NotNull User user, @Nullable Set<DepartmentEntity> departments, @NotNull Multimap<DateInfo, PersonalReportSaleInfo> orderSaleInfos) {
        List<Object[]> resultList = PropertyUtil.split1(departments, (PropertyValues departments1) -> {
            // Alias ope joins each dish sale to its order payment event so the storno flag can be
            // tested. A null flag counts as not storned, which a plain eq(false) alone would drop.
            Criteria criteria = HibernateSession.get().createCriteria(ItemSaleEvent.class)
                    .add(ItemSaleEvent.DATE.satisfies(intervalCriteria))
                    .add(ItemSaleEvent.WAITER.isEqualTo(user))
                    .add(ItemSaleEvent.DEPARTMENT.isIn(departments1))
                    .add(ItemSaleEvent.CRITERION_NOT_DELETED)
                    .add(ItemSaleEvent.DISH_DISCOUNT_SUM.greaterThan(BigDecimal.ZERO))
                    .createAlias(ItemSaleEvent.ORDER.getName(), "ope")
                    .add(Restrictions.disjunction()
                            .add(Restrictions.isNull("ope." + OrderPaymentEvent.STORNED.getName()))
                            .add(Restrictions.eq("ope." + OrderPaymentEvent.STORNED.getName(), false))
                    );

            // The projection order fixes the row layout read below: date, dish discount sum,
            // department, print time, order id. Reordering it breaks the casts in the loop.
            ProjectionList projection = Projections.projectionList()
                    .add(ItemSaleEvent.DATE.value())
                    .add(ItemSaleEvent.DISH_DISCOUNT_SUM.value())
                    .add(ItemSaleEvent.DEPARTMENT.value())
                    .add(ItemSaleEvent.PRINT_TIME.value())
                    .add(ItemSaleEvent.ORDER_ID.value());

            criteria.setProjection(projection);
            return criteria.list();
        });
        // PersonalReportSaleInfo does not override equals, so HashMultimap keeps every row as its
        // own entry even when two rows carry equal values.
        Multimap<DateInfo, PersonalReportSaleInfo> result = HashMultimap.create();
        for (Object[] row : resultList) {
            Date date = (Date) row[0];
            BigDecimal dishDiscountSum = (BigDecimal) row[1];
            DepartmentEntity department = (DepartmentEntity) row[2];
            Date saleTime = (Date) row[3];
            Guid orderId = (Guid) row[4];

            DateInfo dateInfo = new DateInfo(date);
            // without a print time, take the sale time of the matching order of that day
            if (saleTime == null) {
                // Matches by the same DateInfo key and the order id. For example, a dish on day D
                // in order X without a print time takes the sale time of the single entry for X
                // under D. With no match, the sale time stays null.
                List<PersonalReportSaleInfo> saleInfos = orderSaleInfos.get(dateInfo).stream().filter(item -> Objects.equals(item.getOrderId(), orderId)).collect(Collectors.toList());
                if (saleInfos.size() == 1) {
                    saleTime = saleInfos.get(0).getSaleTime();
                } else if (saleInfos.size() > 1){
                    // Two or more entries for one order on one day leave no single time to choose,
                    // so the whole call fails.
                    throw RestoException.format("Although not more than one order with id %s was expected, %d have been found: %s", orderId, saleInfos.size(), saleInfos);
                }
            }

            result.put(dateInfo, new PersonalReportSaleInfo(orderId, dishDiscountSum, department, date, saleTime));
        }
        return result;
    }


    /**
     * Returns the waiter's orders that have a positive sum after discount, excluding deleted and
     * storned ones, keyed by business day. The close time becomes the sale time.
     */
    public static Multimap<DateInfo, PersonalReportSaleInfo> getUserOrderSalesForPeriod(@NotNull IntervalCriteria<Date> intervalCriteria, @NotNull User user, @Nullable Set<DepartmentEntity> departments) {
        List<Object[]> resultList = PropertyUtil.split1(departments, (PropertyValues departments1) -> {
            Criteria criteria = HibernateSession.get().createCriteria(OrderPaymentEvent.class)
                    .add(OrderPaymentEvent.DATE.satisfies(intervalCriteria))
                    .add(OrderPaymentEvent.WAITER.isEqualTo(user))
                    .add(OrderPaymentEvent.DEPARTMENT.isIn(departments1))
                    .add(OrderPaymentEvent.CRITERION_NOT_DELETED)
                    .add(OrderPaymentEvent.CRITERION_ORDER_NOT_STORNED)
                    .add(OrderPaymentEvent.SUM_AFTER_DISCOUNT.greaterThan(BigDecimal.ZERO));

            ProjectionList projection = Projections.projectionList()
                    .add(OrderPaymentEvent.DATE.value())
                    .add(OrderPaymentEvent.SUM_AFTER_DISCOUNT.value())
                    .add(OrderPaymentEvent.DEPARTMENT.value())
                    .add(OrderPaymentEvent.CLOSE_TIME.value())
                    .add(OrderPaymentEvent.ORDER_ID.value());

            criteria.setProjection(projection);
            return criteria.list();
        });

        Multimap<DateInfo, PersonalReportSaleInfo> result = HashMultimap.create();
        for (Object[] row : resultList) {
            Date date = (Date) row[0];
            BigDecimal sumAfterDiscounts = (BigDecimal) row[1];
            DepartmentEntity department = (DepartmentEntity) row[2];
            Date closeTime = (Date) row[3];
            Guid orderId = (Guid) row[4];

            result.put(new DateInfo(date), new PersonalReportSaleInfo(orderId, sumAfterDiscounts, department, date, closeTime));
        }
        return result;
    }
}
