package resto.iikonet.rmsSettings.organizationUser;

import java.math.BigDecimal;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import resto.back.employees.payroll.RoleScheduleType;

/**
 * A role of the employees as the cloud service reads it: name, code, pay, schedule type.
 */
public class OrganizationRole {
    private final UUID id;
    @Nullable
    private final String name;
    @Nullable
    private final String code;
    @Nullable
    private final BigDecimal paymentPerHour;
    @Nullable
    private final BigDecimal steadySalary;
    @Nullable
    private final String comment;
    @Nullable
    private final RoleScheduleType scheduleType;
    private final boolean deleted;
    private final int revision;

    public OrganizationRole(UUID id, @Nullable String name, @Nullable String code, @Nullable BigDecimal paymentPerHour,
                            @Nullable BigDecimal steadySalary, @Nullable String comment,
                            @Nullable RoleScheduleType scheduleType, boolean deleted, int revision) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.paymentPerHour = paymentPerHour;
        this.steadySalary = steadySalary;
        this.comment = comment;
        this.scheduleType = scheduleType;
        this.deleted = deleted;
        this.revision = revision;
    }
}
