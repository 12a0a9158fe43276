/*
 * Holds one employee's attendance result for a period: the scheduled interval, the actual
 * interval, and three minute counts for overtime, lateness and early departure. All values are set
 * once through the constructor and only read afterwards.
 */
package resto.iikonet.employees.dto;

import org.jetbrains.annotations.Nullable;

/**
 * Объект, содержащий информацию о посещениях сотрудника за период.
 */
public class AttendanceInfoForPeriodDto {

    /**
     * Интервал времени работы сотрудника согласно графика.
     */
    @Nullable
    private DateIntervalDto scheduleItemInterval;

    /**
     * Интервал фактического времени работы сотрудника.
     */
    @Nullable
    private DateIntervalDto attendanceInterval;

    /**
     * Переработка сотрудника в минутах.
     */
    private long workoffInMinutes;

    /**
     * Опоздание в минутах
     */
    private long workLateInMinutes = 0;

    /**
     * Ранний уход сотрудника в минутах.
     */
    private long earlyDepartureInMinutes = 0;

    /**
     * The only constructor, and it sets every field, so the zero initial values of lateness and
     * early departure are always replaced by what the caller passes. Either interval may be null,
     * for example when there is no schedule item or no recorded attendance.
     */
    public AttendanceInfoForPeriodDto(
            @Nullable DateIntervalDto scheduleItemInterval,
            @Nullable DateIntervalDto attendanceInterval,
            long workoffInMinutes,
            long workLateInMinutes,
            long earlyDepartureInMinutes)
    {
        this.scheduleItemInterval = scheduleItemInterval;
        this.attendanceInterval = attendanceInterval;
        this.workoffInMinutes = workoffInMinutes;
        this.workLateInMinutes = workLateInMinutes;
        this.earlyDepartureInMinutes = earlyDepartureInMinutes;
    }

    /**
     * Returns the stored interval object itself, or null when none was given.
     */
    @Nullable
    public DateIntervalDto getScheduleItemInterval() {
        return scheduleItemInterval;
    }

    @Nullable
    public DateIntervalDto getAttendanceInterval() {
        return attendanceInterval;
    }

    public long getWorkoffInMinutes() {
        return workoffInMinutes;
    }

    public long getWorkLateInMinutes() {
        return workLateInMinutes;
    }

    public long getEarlyDepartureInMinutes() {
        return earlyDepartureInMinutes;
    }
}
