package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.util.Date;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

/**
 * Функция для разметки интервалов отчета с шагом в полчаса.
 * Округляет время вниз: до 30 минут - начало часа; с 30 минут - половина часа.
 * @deprecated Надо использовать MinutesRoundFunction.
 */
@Deprecated
public class HalfHourRoundFunction implements Function<Date, Date> {

    @Override
    @Nullable
    public Date apply(Date arg) {
        Date result = null;
        if (arg != null) {
            LocalDateTime localDateTime = new LocalDateTime(arg);
            // For example, 10:47:12.345 becomes 10:30:00.000 and 10:12 becomes 10:00. The date and
            // hour are kept.
            localDateTime = localDateTime.getMinuteOfHour() >= 30
                    ? localDateTime.withTime(localDateTime.getHourOfDay(), 30, 0, 0)
                    : localDateTime.withTime(localDateTime.getHourOfDay(), 0, 0, 0);
            result = localDateTime.toDate();
        }
        return result;
    }
}
