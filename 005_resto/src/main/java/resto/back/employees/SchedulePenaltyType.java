package resto.back.employees;

/**
 * What a schedule penalty is for: coming late or leaving early.
 */
public enum SchedulePenaltyType {
    LATE,
    EARLY
}
