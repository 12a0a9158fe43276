package resto.back.employees;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.payroll.RoleScheduleType;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.Role;
import resto.front.User;
import resto.utils.Pair;

/**
 * How an employee is paid over a period: the department that pays the salary, the main role, and
 * for each role the hourly rate, the monthly salary and how the role's work is paid for.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PaymentStrategy extends PersistedEntity {

    /**
     * Not updatable: a strategy stays with the employee it was made for.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private User employee;

    /**
     * Inclusive start: a date equal to dateFrom is covered in PaymentTable.getPaymentStrategy.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;

    /**
     * Exclusive end: a date equal to dateTo is no longer covered.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity salaryDepartment;

    @Updatable
    @DefaultNull
    @Nullable
    private Role mainRole;

    /** How work is paid for in roles without a schedule type of their own. */
    @Updatable
    @DefaultNull
    @Nullable
    private RoleScheduleType scheduleType;

    /**
     * The three maps share their keys, since setPayment writes all three for a role. Only the keys
     * of roleScheduleTypes decide which roles the strategy pays for.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Role, BigDecimal> paymentsPerHour = new HashMap<>();

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Role, BigDecimal> steadySalaries = new HashMap<>();

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Role, RoleScheduleType> roleScheduleTypes = new HashMap<>();

    /**
     * Employee and dates hold null only until loading fills them.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected PaymentStrategy() {
        employee = null;
        dateFrom = null;
        dateTo = null;
    }

    public PaymentStrategy(Guid id, @org.jetbrains.annotations.NotNull User employee,
                           @org.jetbrains.annotations.NotNull Date dateFrom, @org.jetbrains.annotations.NotNull Date dateTo,
                           @Nullable DepartmentEntity salaryDepartment, @Nullable Role mainRole,
                           @Nullable RoleScheduleType scheduleType) {
        super(id);
        this.employee = employee;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.salaryDepartment = salaryDepartment;
        this.mainRole = mainRole;
        this.scheduleType = scheduleType;
    }

    /** Sets how the role is paid for. */
    public void setPayment(@org.jetbrains.annotations.NotNull Role role, @Nullable RoleScheduleType roleScheduleType,
                           @Nullable BigDecimal paymentPerHour, @Nullable BigDecimal steadySalary) {
        // The maps are changed between updating() and update(), as the other changes to these
        // entities are.
        updating();
        // Null values are stored too. A role given all nulls still counts as paid for, and its
        // schedule type then falls back in getScheduleType.
        paymentsPerHour.put(role, paymentPerHour);
        steadySalaries.put(role, steadySalary);
        roleScheduleTypes.put(role, roleScheduleType);
        update();
    }

    @org.jetbrains.annotations.NotNull
    public User getEmployee() {
        return employee;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    @Nullable
    public DepartmentEntity getSalaryDepartment() {
        return salaryDepartment;
    }

    @Nullable
    public Role getMainRole() {
        return mainRole;
    }

    @Nullable
    public RoleScheduleType getScheduleType() {
        return scheduleType;
    }

    /** Roles the strategy pays for. */
    @org.jetbrains.annotations.NotNull
    public Set<Role> getRoles() {
        // A copy, so changing it leaves the strategy as it was. Its order follows the hash map,
        // not insertion.
        return new LinkedHashSet<>(roleScheduleTypes.keySet());
    }

    /** How the role's work is paid for: its own type, else the strategy's, else the role's. */
    @Nullable
    public RoleScheduleType getScheduleType(@org.jetbrains.annotations.NotNull Role role) {
        // A role mapped to null falls through as well: first to the strategy's type, then to the
        // role's own.
        RoleScheduleType result = roleScheduleTypes.get(role);
        if (result == null) {
            result = scheduleType != null ? scheduleType : role.getScheduleType();
        }
        return result;
    }

    /** The hourly rate (first) and the monthly salary (second) of the role; null if the strategy does not pay for it. */
    @Nullable
    public Pair<BigDecimal, BigDecimal> getPayment(@org.jetbrains.annotations.NotNull Role role) {
        // Key presence decides, not the values. A role set with a null rate and salary gives a
        // pair of nulls, not null.
        if (!roleScheduleTypes.containsKey(role)) {
            return null;
        }
        return Pair.create(paymentsPerHour.get(role), steadySalaries.get(role));
    }
}
