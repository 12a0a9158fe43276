package resto.back.reports.cheque_report;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the cheque report for a period: the sessions of the period share it.
 */
public class DateRowInfo extends RowInfo {

    public DateRowInfo(@NotNull Date groupValue, @NotNull Date displayDate) {
        super(groupValue, displayDate);
    }

    @Override
    public int compareTo(@NotNull RowInfo o) {
        // Only the dates are compared: rows of the same date compare as 0.
        return getDate().compareTo(o.getDate());
    }
}
