package resto.back.employees;

/**
 * Whether an attendance entry means the employee was at work or away.
 */
public enum AttendanceStatus {
    /**
     * Taken from an entry's type; an entry without a type is a presence.
     */
    PRESENCE,
    ABSENCE
}
