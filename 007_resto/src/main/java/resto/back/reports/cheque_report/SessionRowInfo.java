/*
 * Row key for one cash session, ordered and compared by session date, cash register number and
 * session number, which can also write the register and session number into its row.
 */
package resto.back.reports.cheque_report;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.ReportRow;
import resto.back.sales.CloseSessionEvent;

public class SessionRowInfo extends RowInfo {
    private final CloseSessionEvent sessionEvent;

    public SessionRowInfo(CloseSessionEvent sessionEvent) {
        super(sessionEvent.getSessionId(), sessionEvent.getDate());
        this.sessionEvent = sessionEvent;
    }

    @Override
    public void setupAdditionColumns(ChequeReport report, ReportRow row) {
        report.set(row, report.getColumnSessionNumber(), sessionEvent.getSessionNumber());
        report.set(row, report.getColumnCashRegisterNumber(), sessionEvent.getCashRegNumber());
    }

    @Override
    public int compareTo(@NotNull RowInfo o) {
        // The cast throws ClassCastException if this key is mixed with another RowInfo subclass.
        // For example, equal dates with register 2 against register 3 return a negative value
        // without looking at session numbers.
        final SessionRowInfo otherRowInfo = (SessionRowInfo) o;
        int r = getDate().compareTo(otherRowInfo.getDate());
        if (r != 0) return r;

        r = Integer.valueOf(sessionEvent.getCashRegNumber()).compareTo(otherRowInfo.sessionEvent.getCashRegNumber());
        if (r != 0) return r;

        r = Integer.valueOf(sessionEvent.getSessionNumber()).compareTo(otherRowInfo.sessionEvent.getSessionNumber());
        return r;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SessionRowInfo that = (SessionRowInfo) o;
        // Equality follows compareTo rather than the session id passed to the superclass, so
        // hashCode below hashes the same three values.
        return compareTo(that) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDate(), sessionEvent.getCashRegNumber(), sessionEvent.getSessionNumber());
    }
}
