package resto.back.sales;

import resto.db.DataClass;

/**
 * Whether the back office has accepted a closed cash session.
 */
@DataClass
public enum ClosedSessionStatus {
    /** Not yet accepted (as a session imported from another system). */
    UNACCEPTED
}
