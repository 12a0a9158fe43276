package resto.monitoring.activity;

import java.util.Date;

/**
 * Lets begin date and duration be read the same way for any timed activity.
 */
public interface WithBeginAndDuration {
    /**
     * @return Возвращает дату/единицу начала действия
     */
    Date getBeginDate();

    /**
     * @return Возвращает длительность выполнения в миллисекундах
     */
    Double getDurationMs();
}
