package resto.utils.time;

/**
 * Помечает номер дня недели в стиле java.util.Calendar: 1..7, где 1 — воскресенье.
 */
@interface CalendarDayOfWeekMagicConstant {
}
