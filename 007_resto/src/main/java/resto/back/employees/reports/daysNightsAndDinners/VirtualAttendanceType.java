package resto.back.employees.reports.daysNightsAndDinners;

/**
 * Тип виртуальной явки
 */
public enum VirtualAttendanceType {
    DAY,
    /**
     * NIGHT covers both 00:00-06:00 and 22:00-24:00.
     */
    NIGHT
}
