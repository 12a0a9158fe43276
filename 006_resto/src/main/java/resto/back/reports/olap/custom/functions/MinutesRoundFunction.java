/*
 * Rounds a date down to a multiple of roundTo minutes within its hour, working through java.time
 * conversions. roundTo is set through its setter and checked by afterPropertiesSet once Spring has
 * set the properties.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.InitializingBean;

import resto.utils.DateUtils;

/**
 * Функция для разметки интервалов отчетов.
 * Округляет минуты до шага roundTo в меньшую сторону.
 */
public class MinutesRoundFunction implements Function<Date, Date>, InitializingBean {

    /**
     * Must be between 1 and 30. At its default of 0, the division in apply would fail, which the
     * check in afterPropertiesSet rules out.
     */
    private int roundTo;

    @Override
    @Nullable
    public Date apply(@Nullable Date date) {
        if (date == null) return null;

        LocalDateTime localDateTime = DateUtils.toLocalDateTime(date);

        // Integer division floors: with roundTo 15, minute 44 gives 44/15 = 2, times 15 = 30. With
        // roundTo 7, minute 59 gives 56.
        int roundedMinutes = (localDateTime.getMinute() / roundTo) * roundTo;
        // truncatedTo drops seconds and nanoseconds first, so 10:44:59.5 with roundTo 15 becomes
        // 10:30:00.
        LocalDateTime rounded = localDateTime
                .truncatedTo(ChronoUnit.MINUTES)
                .withMinute(roundedMinutes);

        return DateUtils.toDate(rounded);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Values outside 1 to 30 make Validate throw IllegalArgumentException.
        Validate.inclusiveBetween(1, 30, roundTo);
    }

    public int getRoundTo() {
        return roundTo;
    }

    public void setRoundTo(int roundTo) {
        this.roundTo = roundTo;
    }
}
