/*
 * Holds an export copy of a schedule type made by toExternal: name, local id as a text code,
 * length, unpaid minutes, and a start and end time of day.
 */
package resto.transfer.documents.time;

import com.google.common.base.Preconditions;

import org.hibernate.validator.NotNull;

import resto.back.employees.ScheduleType;
import resto.db.DataClass;
import resto.utils.DayTime;

@DataClass
public class ExternalScheduleType
{
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String code;
    private String name;
    private int lengthMinutes;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DayTime start;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DayTime end;
    private int nonPaidMinutes;

    protected ExternalScheduleType() {}

    public static ExternalScheduleType toExternal(@org.jetbrains.annotations.NotNull ScheduleType scheduleType)
    {
        DayTime scheduleStart = scheduleType.getStart();
        // The end is computed from the start, so a null start throws NullPointerException here,
        // before any field is set.
        Preconditions.checkNotNull(scheduleStart);

        ExternalScheduleType extType = new ExternalScheduleType();
        extType.name = scheduleType.getName();
        extType.code = String.valueOf(scheduleType.getLocalId());
        extType.lengthMinutes = scheduleType.getLengthInMinutes();
        extType.start = scheduleStart;
        // End is start plus the length, e.g. a 09:00 start with 480 minutes gives 17:00; a shift
        // crossing midnight depends on how DayTime.addMinutes wraps.
        extType.end = scheduleStart.addMinutes(extType.lengthMinutes);
        extType.nonPaidMinutes = scheduleType.getNonPaidMinutes();
        return extType;
    }
}
