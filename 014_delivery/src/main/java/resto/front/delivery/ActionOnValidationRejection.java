package resto.front.delivery;

/**
 * What happens to an external order that the delivery restrictions reject: it is taken with a
 * problem noted on it, or refused.
 */
public enum ActionOnValidationRejection {
    CREATE_PROBLEM,
    REJECT
}
