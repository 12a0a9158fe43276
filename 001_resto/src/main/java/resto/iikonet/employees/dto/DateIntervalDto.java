/*
 * Holds a start and end date, either of which may be null, so an interval can be open at one end.
 */
package resto.iikonet.employees.dto;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

import resto.utils.DateUtils;

/**
 * Объект, содержащий информацию об интервале.
 */
public class DateIntervalDto {

    /**
     * Начало интервала.
     */
    @Nullable
    private final Date from;

    /**
     * Окончание интервала.
     */
    @Nullable
    private Date to;

    /**
     * Both dates go through DateUtils.copyDate before being stored, and the getters return those
     * stored references.
     */
    public DateIntervalDto(@Nullable Date from, @Nullable Date to) {
        this.from = DateUtils.copyDate(from);
        this.to = DateUtils.copyDate(to);
    }

    @Nullable
    public Date getFrom() {
        return from;
    }

    @Nullable
    public Date getTo() {
        return to;
    }
}
