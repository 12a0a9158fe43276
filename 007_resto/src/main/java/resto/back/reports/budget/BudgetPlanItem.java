/*
 * Persisted, cached entity for one line of a budget document. It links to its plan by id and to an
 * optional counter account, department and conception, and holds plan and actual amounts for one
 * period number. It is created from a BudgetPlanDocumentItemListRecord, which keeps the record's
 * id, and can be turned back into such a record. The value type defaults to ABSOLUTE when an item
 * is built by the persistence layer without an explicit value.
 */
package resto.back.reports.budget;

import java.math.BigDecimal;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.utils.Named;

/**
 * Строка документа бюджета. Содержит запланированное и фактическое значения
 * для выбранных параметров и периода.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class BudgetPlanItem extends CachedEntity {

    /**
     * Stored through a custom Guid column type. The item refers to its plan only by this id, not
     * by an entity reference.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid budgetPlanId;

    /**
     * Stored as a reference through ReferenceEntityType. Null is allowed, as it is for department
     * and conception.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private BudgetPlanItemAccount counterAccount;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private DepartmentEntity department;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Conception conception;

    private BigDecimal planValue; // сумма плана по строке

    @Nullable
    private BigDecimal factValue; // сумма по строке фактическая

    @Nullable
    private BigDecimal factValueLastYear; // сумма по строке фактическая прошлый год

    private int periodInBudget; // номер периода в бюджете

    /**
     * Defaults to ABSOLUTE, so an item loaded or created without a value type is treated as
     * absolute.
     */
    @NotNull
    private BudgetPlanItemValueType valueType = BudgetPlanItemValueType.ABSOLUTE;

    /**
     * Used by the persistence layer; plan id and plan value stay null until the loaded data is
     * filled in.
     */
    @ConstructorWithoutArgs
    protected BudgetPlanItem() {
        this.budgetPlanId = null;
        this.planValue = null;
    }

    /**
     * Reverses the record constructor field by field. The id is set through setId so the rebuilt
     * entity keeps the same identity as the record it came from.
     */
    public BudgetPlanItem(BudgetPlanDocumentItemListRecord itemRecord) {
        setId(itemRecord.getId());
        this.budgetPlanId = itemRecord.getBudgetPlanId();
        this.counterAccount = itemRecord.getCounterAccount();
        this.department = itemRecord.getDepartment();
        this.conception = itemRecord.getConception();
        this.planValue = itemRecord.getPlanValue();
        this.factValue = itemRecord.getFactValue();
        this.factValueLastYear = itemRecord.getFactValueLastYear();
        this.periodInBudget = itemRecord.getPeriodInBudget();
        this.valueType = itemRecord.getValueType();
    }

    /**
     * Returns a fixed 0 regardless of the item's state.
     */
    public int getItemsCount() {
        return 0;
    }

    public BigDecimal getPlanValue() {
        return planValue;
    }

    public void setPlanValue(BigDecimal v) {
        planValue = v;
    }

    @Nullable
    public BigDecimal getFactValue() {
        return factValue;
    }

    public void setFactValue(@Nullable BigDecimal factValue) {
        this.factValue = factValue;
    }

    @Nullable
    public BigDecimal getFactValueLastYear() { return factValueLastYear; }

    public void setFactValueLastYear(@Nullable BigDecimal factValueLastYear) { this.factValueLastYear = factValueLastYear; }

    @Nullable
    public BudgetPlanItemAccount getCounterAccount() {
        return counterAccount;
    }

    public void setCounterAccount(@Nullable BudgetPlanItemAccount counterAccount) {
        this.counterAccount = counterAccount;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    public void setDepartment(@Nullable DepartmentEntity department) {
        this.department = department;
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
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

    public void setPeriodInBudget(int periodInBudget) {
        this.periodInBudget = periodInBudget;
    }

    @NotNull
    public BudgetPlanItemValueType getValueType() {
        return valueType;
    }

    public void setValueType(@NotNull BudgetPlanItemValueType valueType) {
        this.valueType = valueType;
    }

    /**
     * Adds the period number and the names of the department and counter account, obtained through
     * Named.FUNCTION_NAME, to the default text from defaultToString.
     */
    public String toStringOverride() {
        return String.format(
                "%s {periodInBudget=%s, department='%s', counterAccount='%s'}",
                defaultToString(this),
                periodInBudget,
                Named.FUNCTION_NAME.apply(department),
                Named.FUNCTION_NAME.apply(counterAccount));
    }
}
