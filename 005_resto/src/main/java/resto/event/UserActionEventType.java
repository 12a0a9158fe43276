package resto.event;

/**
 * Kinds of the user actions of the events journal.
 */
public enum UserActionEventType {
    /** Cash put into the till. */
    PAY_IN,
    /** Cash taken out of the till (collection). */
    PAY_COLLECTION
}
