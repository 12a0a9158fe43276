package resto.utils.time;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * Тип кастомного расписания
 */
@DataClassEntityField
public enum CustomScheduleType implements LocalizableName{

    /** Расписание 24/7 */
    ROUND_THE_CLOCK,

    /** Каждый день одно и то же расписание */
    SAME_EVERY_DAY,

    /** Задано расписание на неделю */
    WEEK_SCHEDULE,

    /** Сменное расписание */
    SHIFT_SCHEDULE,

}
