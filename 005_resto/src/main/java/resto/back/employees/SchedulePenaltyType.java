package resto.back.employees;

import resto.db.DataClass;

/**
 * What a schedule penalty is for: coming late or leaving early.
 */
@DataClass
public enum SchedulePenaltyType {
    /**
     * A penalty always has exactly one of these two kinds; there is no value for "none".
     */
    LATE,
    EARLY
}
