package resto.back.employees.reports;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

import resto.back.reports.BusinessDateSettings;
import resto.utils.DateInfo;
import resto.utils.DateInterval;
import resto.utils.DateUtils;

class AttendanceTimeFormatter {
    private final BusinessDateSettings bizDateSettings;

    public AttendanceTimeFormatter(BusinessDateSettings bizDateSettings) {
        this.bizDateSettings = bizDateSettings;
    }

    /**
     * Форматирование времени в отчете.
     * К времени от и до пишется *, если оно относится не к рассматриваемому учетному дню.
     */
    public String format(DateInterval attendanceInterval, DateInfo consideredOpDateInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(format(attendanceInterval.getDateFrom(), consideredOpDateInfo))
                .append(" - ")
                .append(format(attendanceInterval.getDateTo(), true, consideredOpDateInfo));
        return sb.toString();
    }

    /**
     * Форматирование времени в табеле.
     * К времени от и до пишется *, если оно относится не к рассматриваемому учетному дню;
     * при пересечении явок в конце добавляется !.
     */
    @Nullable
    public String format(AttendanceInfoForPeriod attendanceInfoForPeriod, DateInfo consideredOpDateInfo) {
        // Rows with only a schedule item have no attendance interval and produce no text.
        if (attendanceInfoForPeriod.getAttendanceInterval() == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(format(attendanceInfoForPeriod.getAttendanceInterval(), consideredOpDateInfo));
        if (attendanceInfoForPeriod.hasIntersection()) {
            sb.append("!");
        }
        return sb.toString();
    }



    public String format(Date date, DateInfo consideredOpDateInfo) {
        return format(date, false, consideredOpDateInfo);
    }

    /**
     * An end time is enclosing: one millisecond is subtracted before the day comparison, so an end
     * exactly at the day boundary is not marked as belonging to the next day.
     */
    public String format(Date date, boolean isEnclosing, DateInfo consideredOpDateInfo) {
        String s = DateUtils.TIME_FORMAT.format(date.getTime());
        // For example, an end at the start of the next operational day is compared as the last
        // millisecond of the considered day and gets no asterisk.
        Date dateToCompare = isEnclosing ? new Date(date.getTime() - 1) : date;
        return new DateInfo(dateToCompare).equals(consideredOpDateInfo) ? s : s + "*";
    }

}
