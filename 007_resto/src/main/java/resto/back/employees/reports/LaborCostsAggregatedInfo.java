/*
 * Holds the figures a labor cost report is built from: month-to-date profit and labor cost, profit
 * by date, labor cost by employee and date, payment strategies and schedule items.
 * LaborCostReportBuilder fills one instance through the add and inc methods. Totals grow by
 * BigDecimal addition, and the lists only grow.
 */
package resto.back.employees.reports;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Transient;

import org.hibernate.validator.NotNull;

import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.PaymentStrategy;
import resto.back.reports.BusinessDateSettings;
import resto.db.DataClass;
import resto.front.User;
import resto.utils.DateInfo;
import resto.utils.collect.AmountMap;

/**
 * Промежуточные данные для будущего построения отчетов по фонду оплаты труда.
 * Является агрегатом для обеспечения целостности данных (потому что построение может
 * идти независимо по разным осям)
 * <p>
 * Содержит данные как минимум достаточные для построения отчетов по графику, по должностям,
 * по сотрудникам.
 *
 */
@DataClass
public class LaborCostsAggregatedInfo {

    @NotNull
    private List<PaymentStrategy> userPaymentStrategies = Lists.newArrayList();

    @NotNull
    private List<EmployeeScheduleItem> schedules = Lists.newArrayList();

    @NotNull
    private BigDecimal profitFromMonthStart = BigDecimal.ZERO;

    @NotNull
    private BigDecimal laborCostFromMonthStart = BigDecimal.ZERO;

    /**
     * Filled only by addToProfit, whose putAll replaces the amount of a date already present.
     */
    private Map<DateInfo, BigDecimal> profitByDate = Maps.newHashMap();

    @NotNull
    private Map<User, Map<DateInfo, BigDecimal>> laborCosts = Maps.newHashMap();


    /**
     * Transient for JPA, so it is not persisted; the protected no-argument constructor leaves it
     * null.
     */
    @Transient
    private BusinessDateSettings bizDateSettings;

    protected LaborCostsAggregatedInfo() {
    }

    public LaborCostsAggregatedInfo(BusinessDateSettings bizDateSettings) {
        this.bizDateSettings = bizDateSettings;
    }

    public void incProfitFromMonthStart(BigDecimal profit) {
        profitFromMonthStart = profitFromMonthStart.add(profit);
    }

    public void addToProfit(AmountMap<DateInfo, BigDecimal> incomeByDate) {
        this.profitByDate.putAll(incomeByDate.getAmounts());
    }

    public boolean addPaymentStrategy(PaymentStrategy paymentStrategy) {
        return userPaymentStrategies.add(paymentStrategy);
    }

    public boolean addScheduleItems(Collection<EmployeeScheduleItem> scheduleItems) {
        return schedules.addAll(scheduleItems);
    }

    /**
     * Credits the cost to the schedule's employee on the date the schedule starts.
     */
    public void incLaborCostFor(EmployeeScheduleItem scheduleItem, BigDecimal laborCostInc) {
        incLaborCostFor(scheduleItem.getEmployee(), scheduleItem.getDateFrom(), laborCostInc);
    }


    /**
     * Creates the employee's per-date map on first use and keys amounts by new DateInfo(date). A
     * first increment becomes the value and later ones add to it, so 100 and then 50 on one date
     * give 150. Putting the map back into laborCosts makes a newly created map visible.
     */
    public void incLaborCostFor(User employee, Date date, BigDecimal laborCostInc) {

        Map<DateInfo, BigDecimal> employeeLaborCostsByDates = this.laborCosts.get(employee);
        if (employeeLaborCostsByDates == null) {
            employeeLaborCostsByDates = Maps.newHashMap();
        }

        final DateInfo bizDateInfo = new DateInfo(date);

        BigDecimal laborCost = employeeLaborCostsByDates.get(bizDateInfo);
        laborCost = laborCost == null ? laborCostInc : laborCost.add(laborCostInc);

        employeeLaborCostsByDates.put(bizDateInfo, laborCost);
        this.laborCosts.put(employee, employeeLaborCostsByDates);
    }

    public void incLaborCostFromMonthStart(BigDecimal cost) {
        this.laborCostFromMonthStart = laborCostFromMonthStart.add(cost);
    }

    /**
     * Only the outer map is copied, so callers cannot change which employees are present, but the
     * per-date maps inside are the live ones.
     */
    public ImmutableMap<User, Map<DateInfo, BigDecimal>> getLaborCosts() {
        return ImmutableMap.copyOf(laborCosts);
    }
}
