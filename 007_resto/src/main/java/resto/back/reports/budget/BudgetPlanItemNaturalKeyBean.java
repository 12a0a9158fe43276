/*
 * Identity of a budget item without its id or values: plan id, counter account, department,
 * conception and period number. Both the entity and its list record can be turned into this key,
 * so the two forms can be matched in hash-based sets and maps. Plan values, fact values and value
 * type are not part of the key. Two items differing only in those fields produce equal keys.
 */
package resto.back.reports.budget;

import com.google.common.base.Function;

import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.Guid;

public class BudgetPlanItemNaturalKeyBean {

    /**
     * Guava Function that extracts a key's department, for use in collection transforms or
     * grouping.
     */
    public static final Function<BudgetPlanItemNaturalKeyBean,DepartmentEntity> FUNCTION_DEPARTMENT =
            BudgetPlanItemNaturalKeyBean::getDepartment;

    private Guid budgetPlanId;
    private BudgetPlanItemAccount counterAccount;
    private DepartmentEntity department;
    private Conception conception;
    private int periodInBudget;

    /**
     * Takes the counter account through the record's getter, which unwraps its ByValue holder, so
     * keys built from a record and from an entity hold the same kind of reference.
     */
    public BudgetPlanItemNaturalKeyBean(BudgetPlanDocumentItemListRecord item) {
        this.budgetPlanId = item.getBudgetPlanId();
        this.counterAccount = item.getCounterAccount();
        this.department = item.getDepartment();
        this.conception = item.getConception();
        this.periodInBudget = item.getPeriodInBudget();
    }

    /**
     * Copies the same five fields as the record constructor, so an entity and its record copy give
     * equal keys.
     */
    public BudgetPlanItemNaturalKeyBean(BudgetPlanItem item) {
        this.budgetPlanId = item.getBudgetPlanId();
        this.counterAccount = item.getCounterAccount();
        this.department = item.getDepartment();
        this.conception = item.getConception();
        this.periodInBudget = item.getPeriodInBudget();
    }

    public Guid getBudgetPlanId() {
        return budgetPlanId;
    }

    public void setBudgetPlanId(Guid budgetPlanId) {
        this.budgetPlanId = budgetPlanId;
    }

    public BudgetPlanItemAccount getCounterAccount() {
        return counterAccount;
    }

    public void setCounterAccount(BudgetPlanItemAccount counterAccount) {
        this.counterAccount = counterAccount;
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

    public int getPeriodInBudget() {
        return periodInBudget;
    }

    public void setPeriodInBudget(int periodInBudget) {
        this.periodInBudget = periodInBudget;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if (o == null || getClass() != o.getClass()) return false;

        BudgetPlanItemNaturalKeyBean that = (BudgetPlanItemNaturalKeyBean) o;

        if (periodInBudget != that.periodInBudget) return false;
        // Null-safe comparison: two null plan ids count as equal, and a null plan id never equals
        // a non-null one. Conception and department follow the same rule.
        if (budgetPlanId != null ? !budgetPlanId.equals(that.budgetPlanId) : that.budgetPlanId != null) return false;
        if (conception != null ? !conception.equals(that.conception) : that.conception != null) return false;
        // Counter accounts are compared by id when both keys have one. A key with no account
        // equals only another key with no account.
        if (counterAccount != null && that.counterAccount != null) {
            if (!counterAccount.getId().equals(that.counterAccount.getId())) {
                return false;
            }
        } else if (counterAccount != that.counterAccount) {
            return false;
        }
        if (department != null ? !department.equals(that.department) : that.department != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = budgetPlanId != null ? budgetPlanId.hashCode() : 0;
        // Hashes the counter account's id rather than the account object, matching equals, which
        // compares accounts by id. Two keys whose accounts are different objects with the same id
        // get the same hash.
        result = 31 * result + (counterAccount != null ? counterAccount.getId().hashCode() : 0);
        result = 31 * result + (department != null ? department.hashCode() : 0);
        result = 31 * result + (conception != null ? conception.hashCode() : 0);
        // When every reference is null, each step before this one yields 0, so a key for period 3
        // hashes to 3.
        result = 31 * result + periodInBudget;
        return result;
    }
}
