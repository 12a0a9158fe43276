/*
 * Turns employee attendance entries into day and night pieces grouped by schedule. The public
 * entry validates each entry and copies it into a VirtualAttendance. It then reads the role's
 * schedule type from the payment table and groups the entry either under a per-day placeholder
 * schedule or under every matching schedule item. Both paths clip the attendance to the schedule's
 * range, cut it at 06:00, 22:00 and midnight, and merge the pieces into maps held by a
 * VirtualScheduleItem. One lookup map is shared by all entries of a call, so entries of different
 * employees can land in the same schedule object.
 */
package resto.back.employees.reports.daysNightsAndDinners;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;

import resto.back.employees.AttendanceType;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.PaymentTable;
import resto.back.employees.payroll.PayrollCalculation;
import resto.back.employees.payroll.PayrollCalculationInfo;
import resto.back.employees.payroll.RoleScheduleType;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

/**
 * Данные по явкам для COM
 */
public class AttendanceInfoForCOM {


    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Hours of the day at which each cutting step ends: a piece before 06:00 is night, before
     * 22:00 is day, and before 24 is night. The lenient calendar turns hour 24 into 00:00 of the
     * next day.
     */
    public static final int FIRST_NIGHT = 6;
    public static final int DAY = 22;
    public static final int SECOND_NIGHT = 24;

    /**
     * Validation errors from all entries are collected first and thrown together after the loop,
     * so one bad entry fails the whole call and no result is returned. Entries whose schedule type
     * is null are skipped without an error. The output is a HashSet of VirtualAttendance, which
     * does not override equals, so a merged piece returned for several entries appears once.
     */
    public static Collection<VirtualAttendance> getAttendancesAssociatedWithSchedulesAndDayNightPeriods(Collection<EmployeeAttendanceEntry> attendances, Collection<EmployeeScheduleItem> scheduleItems) {
        LOG.info("Starting processing attendances. Input data: " + attendances.size() + " attendances, " + scheduleItems.size() + " schedules.");
        Collection<VirtualAttendance> result = new HashSet<>();
        // Shared across the loop. The outer key is a schedule item id (null for the per-day
        // placeholder) and its start; the inner map holds one VirtualScheduleItem per department.
        Map<Pair<Guid, Date>, Map<DepartmentEntity, VirtualScheduleItem>> scheduleItemMap = Maps.newHashMap();
        StringBuilder errorMessage = new StringBuilder();
        PaymentTable paymentTable = RestoServiceLocator.get(PaymentTable.class);
        for (EmployeeAttendanceEntry sourceAttendance : attendances) {
            // Invalid entries are skipped, but their messages keep accumulating in errorMessage.
            if (!validateAttendance(sourceAttendance, errorMessage)) {
                continue;
            }
            VirtualAttendance attendance = new VirtualAttendance();
            attendance.setDateFrom(sourceAttendance.getDateFrom());
            attendance.setDateTo(sourceAttendance.getDateTo());
            // Starts with exactly one included interval, the entry's own span; merging may add
            // more later.
            attendance.getIncludedIntervals().add(new DateInterval(sourceAttendance.getDateFrom(), sourceAttendance.getDateTo()));
            attendance.setAttendanceType(sourceAttendance.getAttendanceType());
            attendance.setEmployee(sourceAttendance.getEmployee());
            attendance.setDepartment(sourceAttendance.getDepartment());
            PayrollCalculationInfo paymentSettings = PayrollCalculation.getPaymentSettings(paymentTable, sourceAttendance);
            if (paymentSettings == null) {
                throw new RuntimeException("Payment settings should not be null here");
            }
            RoleScheduleType scheduleType = paymentSettings.getScheduleType();
            if (scheduleType == null) {
                continue;
            }
            // BYTIME roles ignore the schedule items and are grouped per calendar day. Any other
            // type needs an intersecting schedule item, and an entry with none yields no pieces.
            if (scheduleType == RoleScheduleType.BYTIME) {
                result.addAll(associateAttendancesWithoutSchedule(attendance, scheduleItemMap));
            } else {
                result.addAll(associateAttendancesWithSchedule(attendance, scheduleItems, scheduleItemMap));
            }
        }
        // Thrown only after every entry has been processed, so the message covers every failing
        // entry.
        if (errorMessage.length() > 0) {
            LOG.info("Finished with errors");
            throw new RuntimeException(errorMessage.toString());
        }
        LOG.info("Finished processing attendances. Output data: " + result.size() + " schedules.");
        return result;
    }

    /**
     * Runs both checks even when the first fails, so one entry can add two messages; each is
     * logged and appended. Returns true only when both dates are set and payment settings exist.
     */
    private static boolean validateAttendance(EmployeeAttendanceEntry attendance, StringBuilder errorMessage) {
        boolean hasErrors = false;
        if (attendance.getDateFrom() == null || attendance.getDateTo() == null) {
            String error = LocalizationUtil.getMessage(
                    RestoServerErrors.Null_dates_in_attendance_for_1c,
                    new Object[]{
                            attendance.getId(),
                            attendance.getDateFrom(),
                            attendance.getDateTo(),
                            (attendance.getDepartment() != null ? attendance.getDepartment().getName() : "-"),
                            attendance.getEmployee().getCode()
                    }
            );
            LOG.error(error);
            errorMessage.append(error);
            hasErrors = true;
        }
        PaymentTable paymentTable = RestoServiceLocator.get(PaymentTable.class);
        PayrollCalculationInfo paymentSettings = PayrollCalculation.getPaymentSettings(paymentTable, attendance);
        if (paymentSettings == null) {
            String error = LocalizationUtil.getMessage(
                    RestoServerErrors.No_payment_settings_found_for_attendance_entry,
                    new Object[]{
                            attendance.getId(),
                            attendance.getDateFrom(),
                            attendance.getDateTo(),
                            (attendance.getDepartment() != null ? attendance.getDepartment().getName() : "-"),
                            attendance.getEmployee().getCode()
                    }
            );
            LOG.error(error);
            errorMessage.append(error);
            hasErrors = true;
        }
        return !hasErrors;
    }

    private static List<VirtualAttendance> splitVirtualAttendanceByDays(VirtualAttendance originalItem) {
        List<VirtualAttendance> result = Lists.newArrayList();
        result.add(originalItem);

        Date originalDateEnd = DateUtils.copyDate(originalItem.getDateTo());
        // Разбиваем явки, охватывающие несколько календарных дней, на несколько, каждая из которых находится внутри одного календарного дня
        Date endOfTheDay;
        while ((endOfTheDay = getEndOfTheDayTime(originalItem.getDateFrom())).before(originalItem.getDateTo())) {
            originalItem.setDateTo(endOfTheDay);
            originalItem = originalItem.clone(endOfTheDay, originalDateEnd, originalItem.getDayNightTypeType());
            result.add(originalItem);
        }
        return result;
    }

    /**
     * The default GregorianCalendar is lenient, so hour 24 rolls over to 00:00 of the following
     * day: any time on a day gives the midnight that ends it.
     */
    protected static Date getEndOfTheDayTime(Date dateFrom) {
        return new Date(getBorderTimeForDate(dateFrom, SECOND_NIGHT).getTime());
    }

    /**
     * Midnight at the start of the same calendar day, in the default time zone.
     */
    protected static Date getStartOfTheDayTime(Date dateFrom) {
        return new Date(getBorderTimeForDate(dateFrom, 0).getTime());
    }

    /**
     * Placeholder schedule: the key has a null id and the midnight of the attendance's start day.
     * All BYTIME entries that start on one day in one department therefore share a
     * VirtualScheduleItem. It is built with no end date, so clipping keeps the attendance's own
     * end.
     */
    private static Set<VirtualAttendance> associateAttendancesWithoutSchedule(@NotNull VirtualAttendance virtualAttendance, Map<Pair<Guid, Date>, Map<DepartmentEntity, VirtualScheduleItem>> scheduleItemMap) {
        Set<VirtualAttendance> result = Sets.newHashSet();
        Date scheduleStartDate = getBorderTimeForDate(virtualAttendance.getDateFrom(), 0);
        Pair<Guid, Date> key = new Pair<>(null, scheduleStartDate);
        Map<DepartmentEntity, VirtualScheduleItem> schedules = scheduleItemMap.get(key);
        if (schedules == null) {
            schedules = new HashMap<>();
            scheduleItemMap.put(key, schedules);
        }
        VirtualScheduleItem virtualScheduleItem = schedules.get(virtualAttendance.getDepartment());
        if (virtualScheduleItem == null) {
            virtualScheduleItem = new VirtualScheduleItem(scheduleStartDate, null);
            schedules.put(virtualAttendance.getDepartment(), virtualScheduleItem);
        }
        addVirtualAttendanceToVirtualScheduleItemAndCutToPeriods(virtualAttendance, result, virtualScheduleItem);
        return result;
    }

    /**
     * A schedule item matches when its department and employee are each either null or equal to
     * the attendance's, and its interval intersects the attendance inclusively. Each match gets
     * its own clipped copy, so an attendance that spans two schedule items yields pieces under
     * both.
     */
    private static Set<VirtualAttendance> associateAttendancesWithSchedule(@NotNull VirtualAttendance virtualAttendance, Iterable<EmployeeScheduleItem> scheduleItems, Map<Pair<Guid, Date>, Map<DepartmentEntity, VirtualScheduleItem>> scheduleItemMap) {
        Set<VirtualAttendance> result = Sets.newHashSet();
        // Проходим по каждому расписанию, привязываем к нему явку
        for (EmployeeScheduleItem scheduleItem : scheduleItems) {
            DateInterval attendanceInterval = new DateInterval(virtualAttendance.getDateFrom(), virtualAttendance.getDateTo());
            if (
                    (scheduleItem.getDepartment() != null && !scheduleItem.getDepartment().equals(virtualAttendance.getDepartment())) ||
                            (scheduleItem.getEmployee() != null && !virtualAttendance.getEmployee().equals(scheduleItem.getEmployee())) ||
                            // Ищем пересечения явки с расписанием
                            !DateInterval.isIntersectsInclusive(attendanceInterval, scheduleItem.getDateInterval())) {
                continue;
            }

            Pair<Guid, Date> key = new Pair<>(scheduleItem.getId(), scheduleItem.getDateFrom());
            Map<DepartmentEntity, VirtualScheduleItem> schedules = scheduleItemMap.get(key);
            if (schedules == null) {
                schedules = new HashMap<>();
                scheduleItemMap.put(key, schedules);
            }
            VirtualScheduleItem virtualScheduleItem = schedules.get(virtualAttendance.getDepartment());
            if (virtualScheduleItem == null) {
                // The schedule item's own dates bound the clipping. Its unpaid minutes and name
                // travel with it for later apportioning.
                virtualScheduleItem = new VirtualScheduleItem(scheduleItem.getDateFrom(), scheduleItem.getDateTo(), scheduleItem);
                schedules.put(virtualAttendance.getDepartment(), virtualScheduleItem);
            }
            addVirtualAttendanceToVirtualScheduleItemAndCutToPeriods(virtualAttendance, result, virtualScheduleItem);
        }
        return result;
    }

    /**
     * Clips the attendance to the schedule window: the later of the two starts, and the earlier
     * end (or the attendance's end when the window is open). It then repeatedly cuts the remainder
     * at the borders of its current start day and merges each piece into the schedule's maps. The
     * result receives every value in those maps, including pieces merged from other attendances
     * that share this schedule.
     */
    private static void addVirtualAttendanceToVirtualScheduleItemAndCutToPeriods(VirtualAttendance virtualAttendance, Set<VirtualAttendance> result, VirtualScheduleItem virtualScheduleItem) {
        Date dateFrom = Ordering.natural().max(virtualAttendance.getDateFrom(), virtualScheduleItem.getDateFrom());
        Date dateTo = virtualScheduleItem.getDateTo() != null ?
                Ordering.natural().min(virtualAttendance.getDateTo(), virtualScheduleItem.getDateTo()) : virtualAttendance.getDateTo();
        VirtualAttendance clonedVirtualAttendance = virtualAttendance.clone(dateFrom, dateTo, virtualAttendance.getDayNightTypeType());
        // скопировали, а теперь надо скорректировать времена
        clonedVirtualAttendance.setDateFrom(dateFrom);
        clonedVirtualAttendance.setDateTo(dateTo);
        clonedVirtualAttendance.setVirtualScheduleItem(virtualScheduleItem);
        // вот теперь режем явку на куски по расписанию
        while (clonedVirtualAttendance.getDuration() > 0) {
            cutAttendancesFromFirstNight(clonedVirtualAttendance, virtualScheduleItem.getFirstNight());
            cutAttandancesFromDay(clonedVirtualAttendance, virtualScheduleItem.getDay());
            cutAttendancesFromSecondNight(clonedVirtualAttendance, virtualScheduleItem.getFirstNight());
        }

        // Все, что осталось в первой ночи, дне, второй ночи, - вот это и есть результат группировки
        result.addAll(virtualScheduleItem.getFirstNight().values());
        result.addAll(virtualScheduleItem.getDay().values());
        result.addAll(virtualScheduleItem.getFirstNight().values());
    }

    /**
     * The border is computed from the current start, so it always falls on the remainder's start
     * day.
     */
    private static void cutAttendancesFromFirstNight(VirtualAttendance attendance, Map<Pair<User, AttendanceType>, VirtualAttendance> result) {
        Date firstNightBorderTime = getBorderTimeForDate(attendance.getDateFrom(), FIRST_NIGHT);
        cutALittlePieceOfAttendance(attendance, result, firstNightBorderTime, VirtualAttendanceType.NIGHT);
    }

    private static void cutAttandancesFromDay(VirtualAttendance attendance, Map<Pair<User, AttendanceType>, VirtualAttendance> result) {
        Date dayBorderTime = getBorderTimeForDate(attendance.getDateFrom(), DAY);
        cutALittlePieceOfAttendance(attendance, result, dayBorderTime, VirtualAttendanceType.DAY);
    }

    /**
     * Hour 24 resolves to the next midnight, which always lies after the start, so every pass with
     * a positive duration advances the start and the loop ends.
     */
    private static void cutAttendancesFromSecondNight(VirtualAttendance attendance, Map<Pair<User, AttendanceType>, VirtualAttendance> result) {
        Date secondNightBorderTime = getBorderTimeForDate(attendance.getDateFrom(), SECOND_NIGHT);
        cutALittlePieceOfAttendance(attendance, result, secondNightBorderTime, VirtualAttendanceType.NIGHT);
    }

    /**
     * Keeps the calendar day of original in the default time zone, sets the hour and zeroes the
     * smaller fields. For example, 14:35:10 with period 22 gives 22:00:00 on the same day.
     */
    private static Date getBorderTimeForDate(Date original, int period) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(original);
        calendar.set(Calendar.HOUR_OF_DAY, period);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Метод отрезка кусочка времени явки, если он попал внутрь периода (день или ночь)
     *
     * @param result метод используется в методе {@link #addVirtualAttendanceToVirtualScheduleItemAndCutToPeriods(VirtualAttendance, java.util.Set, VirtualScheduleItem)}
     *               соответственно здесь result - это набор временных явок, который на выходе необходимо сохранить.
     */
    private static void cutALittlePieceOfAttendance(VirtualAttendance attendance, Map<Pair<User, AttendanceType>, VirtualAttendance> result, Date period, VirtualAttendanceType type) {
        // The piece runs from the current start to the earlier of the border and the end. The
        // remainder then starts at the border, even when the border lies past the end, which makes
        // the duration negative. Example: 20:00–23:00 with border 22:00 gives piece 20:00–22:00
        // and remainder 22:00–23:00.
        if (doAttendanceFallsUnderPeriod(attendance, period)) {
            mergeVirtualAttendances(result, attendance.clone(period, type));
            attendance.setDateFrom(period);
        }
    }

    /**
     * Strictly after, so a start that sits exactly on the border produces no empty piece.
     */
    private static boolean doAttendanceFallsUnderPeriod(VirtualAttendance attendance, Date dayBorderTime) {
        return dayBorderTime.after(attendance.getDateFrom()) && attendance.getDuration() > 0;
    }

    /**
     * Pieces are keyed only by employee and attendance type. The first piece is stored as is, and
     * later ones are folded into it. The stored piece keeps the dateFrom and dateTo of the first
     * piece, while its intervals and duration grow.
     */
    private static void mergeVirtualAttendances(Map<Pair<User, AttendanceType>, VirtualAttendance> result, VirtualAttendance attendance) {
        AttendanceType attendanceType = attendance.getAttendanceType();
        User employee = attendance.getEmployee();
        Pair<User, AttendanceType> employeeAndAttendance = new Pair<>(employee, attendanceType);
        VirtualAttendance mergeResult = result.get(employeeAndAttendance);
        if (mergeResult == null) {
            result.put(employeeAndAttendance, attendance);
        } else {
            /*
            (1) {09:00-11:00} + {10:00-11:30} = {09:00-11:30}
            (2) {09:00-11:00} + {12:00-13:00} = {09:00-11:00} + {12:00-13:00}
            (3) {09:00-13:00} + {10:00-11:00} = {09:00-13:00}
             */
            getTimeOfAttendanceDependingOnIntersections(mergeResult, attendance);
        }
    }

    /**
     * Walks the source's sorted intervals. Each interval that touches the target keeps its end,
     * takes the earlier of the two starts, and its length change is applied to the source
     * duration; the target is then trimmed to start at that interval's end. Any positive length
     * left over becomes a new interval. Example (1): the interval stays 09:00–11:00, the target
     * shrinks to 11:00–11:30 and is added, and duration grows by 30 minutes.
     */
    protected static void getTimeOfAttendanceDependingOnIntersections(VirtualAttendance source, VirtualAttendance target) {
        DateInterval targetInterval = new DateInterval(target.getDateFrom(), target.getDateTo());
        SortedSet<DateInterval> newDateInterval = VirtualAttendance.createTreeSetForIncludedIntervals();
        for (DateInterval sourceInterval : source.getIncludedIntervals()) {
            // Случай (1)
            if (DateInterval.isIntersectsInclusive(sourceInterval, targetInterval)) {
                long originalDuration = sourceInterval.getLengthMillis();
                Date newDateFrom = Ordering.natural().min(sourceInterval.getDateFrom(), targetInterval.getDateFrom());
                sourceInterval = new DateInterval(newDateFrom, sourceInterval.getDateTo());
                source.setDuration(source.getDuration() - originalDuration + sourceInterval.getLengthMillis());
                targetInterval = new DateInterval(sourceInterval.getDateTo(), targetInterval.getDateTo());
            }
            newDateInterval.add(sourceInterval);
        }

        // Случай (2)
        if (targetInterval.getLengthMillis() > 0) {
            newDateInterval.add(targetInterval);
            source.setDuration(source.getDuration() + targetInterval.getLengthMillis());
        }
        source.setIncludedIntervals(newDateInterval);
    }

}
