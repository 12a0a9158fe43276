package resto.watchdog;

import resto.db.DataClass;

/**
 * Severity of a watchdog check result, from no problem to the worst one.
 */
@DataClass
public enum ProblemSeverity {
    /**
     * Nothing to report: the check passed.
     */
    NORMAL,
    /**
     * Declaration order is the severity order, so a new value must be placed by its severity.
     */
    ERROR,
    FATAL
}
