/*
 * Flat, editable copy of a BudgetPlanItem. The item's constructor fills every field from the
 * entity, and BudgetPlanItem has a matching constructor that rebuilds an entity from this record,
 * so the two can be converted back and forth. The counter account is the only field kept in a
 * wrapper. Callers see it through the getter and setter as a plain, possibly null,
 * BudgetPlanItemAccount.
 */
package resto.back.reports.budget;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.ByValue;
import resto.db.DataClass;
import resto.db.Guid;

@DataClass
public class BudgetPlanDocumentItemListRecord {
    private Guid id;
    private Guid budgetPlanId;
    /**
     * Held inside a ByValue wrapper rather than as a direct reference; only the getter and setter
     * below touch the wrapper.
     */
    private ByValue<BudgetPlanItemAccount> counterAccount;
    private DepartmentEntity department;
    private Conception conception;

    private BigDecimal planValue;
    private BigDecimal factValue;
    private BigDecimal factValueLastYear;
    private int periodInBudget;
    private BudgetPlanItemValueType valueType;

    public BudgetPlanDocumentItemListRecord() {
    }

    /**
     * Copies every entity field. The counter account is set last, through the setter, so that it
     * is wrapped in ByValue like any later assignment.
     */
    public BudgetPlanDocumentItemListRecord(BudgetPlanItem item) {
        this.id = item.getId();
        this.budgetPlanId = item.getBudgetPlanId();
        this.department = item.getDepartment();
        this.conception = item.getConception();
        this.planValue = item.getPlanValue();
        this.factValue = item.getFactValue();
        this.factValueLastYear = item.getFactValueLastYear();
        this.periodInBudget = item.getPeriodInBudget();
        this.valueType = item.getValueType();
        setCounterAccount(item.getCounterAccount());
    }

    public Guid getId() {
        return id;
    }

    public void setId(Guid id) {
        this.id = id;
    }

    public BigDecimal getPlanValue() {
        return planValue;
    }

    public void setPlanValue(BigDecimal v) {
        planValue = v;
    }

    public BigDecimal getFactValue() {
        return factValue;
    }

    public void setFactValue(BigDecimal factValue) {
        this.factValue = factValue;
    }

    public BigDecimal getFactValueLastYear() {
        return factValueLastYear;
    }

    public void setFactValueLastYear(BigDecimal factValueLastYear) {
        this.factValueLastYear = factValueLastYear;
    }

    @Nullable
    public BudgetPlanItemAccount getCounterAccount() {
        // Stays null on a record built with the no-argument constructor whose counter account was
        // never set, so a null field must be checked before unwrapping.
        return counterAccount != null ? counterAccount.value() : null;
    }

    /**
     * Always creates a new wrapper, even for a null account. After any call, the field itself is
     * therefore non-null.
     */
    public void setCounterAccount(BudgetPlanItemAccount value) {
        counterAccount = new ByValue<>(value);
    }

    public DepartmentEntity getDepartment() {
        return department;
    }

    public void setDepartment(DepartmentEntity department) {
        this.department = department;
    }

    public Conception getConception() {
        return conception;
    }

    public void setConception(Conception conception) {
        this.conception = conception;
    }

    public Guid getBudgetPlanId() {
        return budgetPlanId;
    }

    public void setBudgetPlanId(Guid budgetPlanId) {
        this.budgetPlanId = budgetPlanId;
    }

    public int getPeriodInBudget() {
        return periodInBudget;
    }

    public BudgetPlanItemValueType getValueType() {
        return valueType;
    }

    public void setValueType(BudgetPlanItemValueType valueType) {
        this.valueType = valueType;
    }

    public void setPeriodInBudget(int periodInBudget) {
        this.periodInBudget = periodInBudget;
    }

    @Override
    public String toString() {
        // Prints department, conception, value type, period, plan and fact values separated by
        // spaces. The id, plan id, counter account and last-year value are left out.
        return department + " " +
                conception + " " +
                valueType + " " +
                periodInBudget + " " +
                planValue + " " +
                factValue;
    }
}
