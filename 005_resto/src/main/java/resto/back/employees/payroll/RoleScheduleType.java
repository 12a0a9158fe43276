package resto.back.employees.payroll;

import resto.db.DataClass;

/**
 * How the work of a role is paid for: by shifts of the schedule, by a fixed salary, or by the
 * hours worked.
 */
@DataClass
public enum RoleScheduleType {
    /** Paid per scheduled shift. */
    BYSESSION,
    /** A fixed monthly salary, worked by schedule. */
    STEADY_SALARY,
    /** Paid per hour of attendance, without a schedule. */
    BYTIME
}
