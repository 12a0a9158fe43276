package resto.front.delivery;

import resto.db.DataClass;

/**
 * What happens to an external order that the delivery restrictions reject: it is taken with a
 * problem noted on it, or refused.
 */
@DataClass
public enum ActionOnValidationRejection {
    /**
     * The default of AutoAssignDeliveryTerminalSettings.
     */
    CREATE_PROBLEM,
    REJECT
}
