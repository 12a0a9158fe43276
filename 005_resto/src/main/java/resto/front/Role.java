/*
 * Holds an employee role as a persisted entity with a localizable name: a map from permissions to
 * their states, plus an optional code, schedule type, hourly pay, fixed salary and comment. Each
 * setter here places its change between updating() and update(). The role grants a permission only
 * when that permission is mapped to ALLOW. The constructors set only the name, code and schedule
 * type, so the role starts with no permissions, and pay and comment stay null.
 */
package resto.front;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.payroll.RoleScheduleType;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;
import resto.permissions.Permission;
import resto.permissions.PermissionState;

/**
 * Роль сотрудника: набор прав.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Role extends LocalizableNamePersistedEntity {

    /**
     * A permission missing from the map counts as not allowed. Changes made through
     * getPermissions() reach this map without the updating()/update() pair that setPermission and
     * addPermissions place around their puts.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Permission, PermissionState> permissions = new HashMap<>();

    /**
     * Set by the constructors and setCode; null when the role has no code.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    @Updatable
    @DefaultNull
    @Nullable
    private RoleScheduleType scheduleType;

    /** The pay of an hour of work in the role. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal paymentPerHour;

    /** The fixed salary of the role. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal steadySalary;

    @Updatable
    @DefaultNull
    @Nullable
    private String comment;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Role() {
    }

    /**
     * Both constructors differ only in the type of name passed to the superclass; permissions stay
     * empty.
     */
    public Role(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable String code,
                @Nullable RoleScheduleType scheduleType) {
        super(id, name);
        this.code = code;
        this.scheduleType = scheduleType;
    }

    public Role(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable String code,
                @Nullable RoleScheduleType scheduleType) {
        super(id, name);
        this.code = code;
        this.scheduleType = scheduleType;
    }

    @Nullable
    public BigDecimal getPaymentPerHour() {
        return paymentPerHour;
    }

    @Nullable
    public BigDecimal getSteadySalary() {
        return steadySalary;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    /** How the role's work is paid for; null if not set. */
    @Nullable
    public RoleScheduleType getScheduleType() {
        return scheduleType;
    }

    /** Разрешено ли право этой ролью. */
    public boolean isAllowed(@org.jetbrains.annotations.NotNull Permission permission) {
        // Map.get gives null for an absent permission, and null is not ALLOW, so an absent
        // permission or any state other than ALLOW gives false.
        return permissions.get(permission) == PermissionState.ALLOW;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    /** The live map of the role's permissions. */
    @org.jetbrains.annotations.NotNull
    public Map<Permission, PermissionState> getPermissions() {
        return permissions;
    }

    public void setPermission(@org.jetbrains.annotations.NotNull Permission permission, @org.jetbrains.annotations.NotNull PermissionState state) {
        // Putting a permission that is already present replaces its state, so there is one state
        // per permission.
        updating();
        permissions.put(permission, state);
        update();
    }

    /**
     * Adds the permissions in their states (copied: later changes of the map don't reach the role);
     * a permission the role has takes the new state.
     */
    public void addPermissions(@org.jetbrains.annotations.NotNull Map<Permission, PermissionState> newPermissions) {
        updating();
        permissions.putAll(new HashMap<>(newPermissions));
        update();
    }

    public void setCode(@Nullable String code) {
        updating();
        this.code = code;
        update();
    }

    public void setScheduleType(@Nullable RoleScheduleType scheduleType) {
        updating();
        this.scheduleType = scheduleType;
        update();
    }
}
