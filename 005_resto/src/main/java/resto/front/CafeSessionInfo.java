package resto.front;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.db.Guid;

/**
 * A closed cash session and the operational day it belongs to.
 */
@DataClass
public class CafeSessionInfo {

    @NotNull
    private final Guid sessionId;
    @NotNull
    private final Date operationDay;

    protected CafeSessionInfo() {
        sessionId = null;
        operationDay = null;
    }

    public CafeSessionInfo(@NotNull Guid sessionId, @NotNull Date operationDay) {
        this.sessionId = sessionId;
        // The Date is stored as given; later changes to the caller's Date show here.
        this.operationDay = operationDay;
    }

    @NotNull
    public Guid getSessionId() {
        return sessionId;
    }

    /** Start of the day the session was opened on. */
    @NotNull
    public Date getOperationDay() {
        return operationDay;
    }
}
