package resto.back.sales;

/**
 * Whether the back office has accepted a closed cash session.
 */
public enum ClosedSessionStatus {
    /** Not yet accepted (as a session imported from another system). */
    UNACCEPTED
}
