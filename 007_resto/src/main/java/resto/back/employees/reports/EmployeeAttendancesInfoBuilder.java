/*
 * Builds, for each given user, a list of per-day attendance summaries over one date interval, one
 * department per call. The constructor loads the default attendance type and each user's payment
 * strategies for the interval. Each call to getEmployeeAttendanceInfosForDepartment then loads
 * that department's schedule items and confirmed attendance entries and splits them per user, and
 * per role when roles are given. It walks every payroll calculation info day by day to fill
 * AttendanceInfoForDay objects keyed by date. Days left empty get attendances whose type has a
 * false status, or are dropped. Entries without an effective role are gathered across all users
 * and reported in one DisplayableException instead of a result.
 */
package resto.back.employees.reports;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.employees.AttendanceType;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeIntervalEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.PaymentStrategy;
import resto.back.employees.PaymentTable;
import resto.back.employees.dao.EmployeeAttendanceEntriesDao;
import resto.back.employees.dao.EmployeeScheduleItemDao;
import resto.back.employees.payroll.PayrollCalculationInfo;
import resto.back.employees.payroll.PayrollCalculationInfoImpl;
import resto.back.employees.payroll.RoleScheduleType;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.Role;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.UsesDB;
import resto.utils.DateInfo;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * An instance is bound to one interval, user set and role filter and can serve several
 * departments, because only departmentIndex changes between calls.
 */
public class EmployeeAttendancesInfoBuilder {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final DateInterval interval;
    private final Collection<User> users;
    /**
     * A null value turns off role filtering, so entries of every role are kept.
     */
    @Nullable
    private final Collection<Role> roles;
    private final Map<User, Collection<PaymentStrategy>> usersPaymentsStrategies;
    @Nullable
    private final AttendanceType defaultAttendanceType;
    /**
     * Used only to number departments in the timing log; it starts at 1 and advances only when a
     * call returns without throwing.
     */
    private int departmentIndex = 1;

    /**
     * interval and users are assigned before initUsersPaymentStrategies runs because it reads
     * both. The service lookups happen here, once, and not per department.
     */
    public EmployeeAttendancesInfoBuilder(@NotNull DateInterval interval, @NotNull Collection<User> users, @Nullable Collection<Role> roles) {
        this.interval = interval;
        this.users = users;
        this.roles = roles;
        this.defaultAttendanceType = initDefaultAttendanceType();
        this.usersPaymentsStrategies = initUsersPaymentStrategies();
    }

    @UsesDB
    public Map<User, List<AttendanceInfoForDay>> getEmployeeAttendanceInfosForDepartment(@Nullable DepartmentEntity department) {
        long timeStart = System.currentTimeMillis();
        Map<User, List<AttendanceInfoForDay>> result = Maps.newHashMapWithExpectedSize(users.size());
        Map<User, Set<LocalDate>> errorsMap = Maps.newHashMap();
        Collection<EmployeeScheduleItem> departmentScheduleItems = getDepartmentScheduleItems(department);
        Collection<EmployeeAttendanceEntry> departmentAttendances = getDepartmentAttendanceEntries(department);
        for (User user : users) {
            AttendancesInfoContainer userAttendances = getEmployeeAttendanceInfosForUser(user,
                    filterByEmployeeAndRole(departmentScheduleItems, user, roles),
                    filterByEmployeeAndRole(departmentAttendances, user, roles));
            if (!userAttendances.getAttendanceInfoForDays().isEmpty()) {
                result.put(user, userAttendances.getAttendanceInfoForDays());
            }

            if (!userAttendances.getDatesWithoutEffectiveRoles().isEmpty()) {
                errorsMap.put(user, userAttendances.getDatesWithoutEffectiveRoles());
            }
        }

        // Errors are checked only after every user is processed, so one message lists all users
        // and dates. When any exist, the whole department result is discarded.
        if (!errorsMap.isEmpty()) {
            throw new DisplayableException(buildErrorMessage(errorsMap));
        }
        LOG.info(String.format("Attendances for department %d: %d", departmentIndex++, System.currentTimeMillis() - timeStart));

        return result;
    }


    /**
     * Результат построения посещений сотрудника вместе с днями, для которых не удалось определить роль
     */
    private static class AttendancesInfoContainer {
        /**
         * Результат построения посещений
         */
        private List<AttendanceInfoForDay> attendanceInfoForDays;
        /**
         * Дни, для которых сотрудник не смог получить никакой роли
         */
        private Set<LocalDate> datesWithoutEffectiveRoles;

        public AttendancesInfoContainer(List<AttendanceInfoForDay> attendanceInfoForDays, Set<LocalDate> datesWithoutEffectiveRoles) {
            this.attendanceInfoForDays = attendanceInfoForDays;
            this.datesWithoutEffectiveRoles = datesWithoutEffectiveRoles;
        }

        public List<AttendanceInfoForDay> getAttendanceInfoForDays() {
            return attendanceInfoForDays;
        }

        public Set<LocalDate> getDatesWithoutEffectiveRoles() {
            return datesWithoutEffectiveRoles;
        }
    }

    /**
     * Составляет сообщение ошибки одновременно на все дни.
     */
    private static String buildErrorMessage(Map<User, Set<LocalDate>> errorsMap) {
        StringBuilder sb = new StringBuilder().append(
                LocalizationUtil.getMessage(RestoServerErrors.Role_not_specified_in_attendances)).append("\n");
        int lineCount = 0;
        for (Map.Entry<User, Set<LocalDate>> entry : errorsMap.entrySet()) {
            // A TreeSet sorts the dates chronologically and drops duplicates before they are
            // counted and trimmed.
            Set<LocalDate> dates = Sets.newTreeSet(entry.getValue());
            User user = entry.getKey();
            FluentIterable<LocalDate> it = FluentIterable.from(dates);
            String end = ".";
            if (it.size() > 6) {
                it = FluentIterable.from(dates).limit(6);
                end = " ...";
            }
            String datesStr = Joiner.on(", ").join(it.transform(DateUtils.localDateFormatFunction()));
            sb.append(user.getName()).append(": ").append(datesStr).append(end).append("\n");
            // The counter is raised after the line is written, so output stops after the 31st user
            // line and adds "..."; with 31 users or more the marker always appears.
            if (++lineCount > 30) {
                sb.append("...");
                break;
            }
        }
        return String.valueOf(sb);
    }

    /**
     * One PaymentTable query per user, for strategies intersecting the whole interval.
     * getEmployeeAttendanceInfosForUser later reads this map by user, so it must hold every user
     * of the users collection.
     */
    private Map<User, Collection<PaymentStrategy>> initUsersPaymentStrategies() {
        Map<User, Collection<PaymentStrategy>> result = Maps.newHashMap();
        PaymentTable paymentTable = RestoServiceLocator.get(PaymentTable.class);
        for (User user : users) {
            result.put(user, paymentTable.getAllByIntersection(user, interval.getDateFrom(), interval.getDateTo()));
        }
        return result;
    }

    @Nullable
    private static AttendanceType initDefaultAttendanceType() {
        List<AttendanceType> types = RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(AttendanceType.class);
        for (AttendanceType type : types) {
            if (type.getSystem()) {
                return type;
            }
        }
        return types.isEmpty() ? null : types.get(0);
    }

    private Collection<EmployeeScheduleItem> getDepartmentScheduleItems(@Nullable DepartmentEntity department) {
        EmployeeScheduleItemDao dao = RestoServiceLocator.get(EmployeeScheduleItemDao.class);
        // The upper bound is dateTo moved back to the start of its day, while the attendance query
        // below uses the interval unchanged.
        return dao.getAllThatIntersectsCopy(department,
                IntervalCriteria.betweenExclusive(interval.getDateFrom(), new LocalDate(interval.getDateTo()).toDateTimeAtStartOfDay().toDate()));
    }

    private Collection<EmployeeAttendanceEntry> getDepartmentAttendanceEntries(@Nullable DepartmentEntity department) {
        EmployeeAttendanceEntriesDao dao = RestoServiceLocator.get(EmployeeAttendanceEntriesDao.class);
        return dao.getConfirmedThatIntersectsCopy(department, interval.toBetweenExclusive());
    }


    /**
     * Keeps the given employee's entries. With a non-null roles collection, it also requires the
     * entry's role to be in it. The test uses getRole, not getEffectiveRole, which is what the
     * later per-role split relies on.
     */
    @NotNull
    private static <T extends EmployeeIntervalEntry> Collection<T> filterByEmployeeAndRole(
            @NotNull Collection<T> collection, User employee, @Nullable Collection<Role> roles) {
        return collection.stream().filter(item -> item.getEmployee().equals(employee) && (roles == null ||
                roles.contains(item.getRole()))).collect(Collectors.toList());
    }

    @UsesDB
    private AttendancesInfoContainer getEmployeeAttendanceInfosForUser(User user,
                                                                       Collection<EmployeeScheduleItem> allUserScheduleItems, Collection<EmployeeAttendanceEntry> allUserAttendances) {
        Map<LocalDate, AttendanceInfoForDay> attendanceInfosByDays = Maps.newLinkedHashMap();

        Collection<PaymentStrategy> userPaymentStrategies = usersPaymentsStrategies.get(user);
        // стратегии расчёта по каждой роле
        List<PayrollCalculationInfo> payrollCalculationInfos = userPaymentStrategies.stream().flatMap(
                payStrategy -> PayrollCalculationInfoImpl.extractFrom(payStrategy).stream()
        ).collect(Collectors.toList());
        // Все интервалы, из которых можно выудить роль сотрудника: отсутствия и смены
        Set<EmployeeIntervalEntry> allEntries = Stream.concat(allUserScheduleItems.stream(), allUserAttendances.stream()).collect(Collectors.toSet());
        // Даты, для которых не удалось определить роль сотрудника (ни через отсутствие ни через смену)
        Set<LocalDate> datesWithoutEffectiveRoles = Sets.newHashSet();
        // В мапе актуальные роли сотрудника для каждого интервала
        Map<EmployeeIntervalEntry, Role> effectiveRoles = Maps.newHashMap();
        // Заполняем мапу самыми актуальными ролями для сотрудника
        for (EmployeeIntervalEntry entry : allEntries) {
            // An entry without an effective role is reported only by the day it starts and is left
            // out of effectiveRoles.
            if (entry.getEffectiveRole() == null) {
                datesWithoutEffectiveRoles.add(new LocalDate(entry.getDateFrom()));
            } else {
                effectiveRoles.put(entry, entry.getEffectiveRole());
            }
        }

        for (PayrollCalculationInfo paymentStrategy : payrollCalculationInfos) {
            RoleScheduleType scheduleType = paymentStrategy.getScheduleType();
            // Such an info adds no days at all; it is only logged.
            if (scheduleType == null) {
                LOG.info(String.format("getEmployeeAttendanceInfosForUser: skipping payment strategy [%s, %s] for user %s as schedule type is not specified",
                        paymentStrategy.getDateFrom(), paymentStrategy.getDateTo(), user));
                continue;
            }
            // Фильтруем смены и посещения, чтобы они относились исключительно к рассматриваемой роли
            List<EmployeeAttendanceEntry> userAttendances = allUserAttendances.stream().filter(
                    att -> Objects.equals(effectiveRoles.get(att), paymentStrategy.getRole())
            ).collect(Collectors.toList());
            List<EmployeeScheduleItem> userScheduleItems = allUserScheduleItems.stream().filter(
                    item -> Objects.equals(effectiveRoles.get(item), paymentStrategy.getRole())
            ).collect(Collectors.toList());

            // Overlap of the report interval and the strategy period: the later of the two starts
            // and the earlier of the two ends. With the interval covering days 1 to 31 and the
            // strategy days 10 to 40, this gives days 10 to 31.
            Date currFrom = Ordering.natural().max(interval.getDateFrom(), paymentStrategy.getDateFrom());
            Date currTo = Ordering.natural().min(interval.getDateTo(), paymentStrategy.getDateTo());
            LocalDate currToDate = new LocalDate(currTo);
            // The end day is excluded, so days 10 to 31 fill days 10 through 30. When the strategy
            // ends before the interval begins, currFrom is after currTo and the loop does not run.
            for (LocalDate date = new LocalDate(currFrom); date.isBefore(currToDate); date = new LocalDate(date).plusDays(1)) {
                fillAttendanceInfoForDay(attendanceInfosByDays, scheduleType, userAttendances, userScheduleItems, date);
            }
        }
        // Runs only after every role has been processed, so it can see whether a day stayed empty
        // across all of them.
        fillAbsences(allUserAttendances, attendanceInfosByDays);

        return new AttendancesInfoContainer(new ArrayList<>(attendanceInfosByDays.values()),
                datesWithoutEffectiveRoles);
    }

    /**
     * The day's entry is created on first use even if nothing is added to it; fillAbsences removes
     * entries that are still empty.
     */
    private void fillAttendanceInfoForDay(@NotNull Map<LocalDate, AttendanceInfoForDay> attendanceInfosByDays,
                                          @NotNull RoleScheduleType scheduleType,
                                          @NotNull List<EmployeeAttendanceEntry> userAttendances,
                                          @NotNull List<EmployeeScheduleItem> userScheduleItems,
                                          @NotNull LocalDate date) {
        DateInterval consideredDayInterval = getConsideredDayInterval(date);
        AttendanceInfoForDay dayAttendanceInfo = attendanceInfosByDays.computeIfAbsent(date, k -> new AttendanceInfoForDay(new DateInfo(date)));
        // тип посещения по умолчанию для рассматриваемого дня
        AttendanceType attendanceType = getDefaultAttendanceTypeFor(date.toDate(), date.plusDays(1).toDate(), userScheduleItems);
        switch (scheduleType) {
            // Both schedule types count only schedule items that start within the day, with its
            // midnight included and the next midnight excluded. Each such item is intersected with
            // all of the role's attendances.
            case BYSESSION:
            case STEADY_SALARY:
                Collection<EmployeeScheduleItem> scheduleItems = userScheduleItems.stream().filter(
                        item -> DateUtils.isBetweenIncludingLower(item.getDateFrom(),
                                Objects.requireNonNull(consideredDayInterval.getDateFrom()), Objects.requireNonNull(consideredDayInterval.getDateTo()))
                ).collect(Collectors.toList());
                for (EmployeeScheduleItem scheduleItem : scheduleItems) {
                    dayAttendanceInfo.addAttendancesIntersectionWith(scheduleItem, userAttendances, attendanceType);
                }
                break;
            // Time-based pay ignores the schedule: each attendance of the role is clipped to the
            // day.
            case BYTIME:
                for (EmployeeAttendanceEntry attendance : userAttendances) {
                    // посещения, тип которых имеет ложный статус, здесь не учитываются
                    if (attendance.getAttendanceType() != null && !attendance.getAttendanceType().getStatus()) {
                        continue;
                    }
                    dayAttendanceInfo.addAttendanceIntersectionWith(consideredDayInterval, attendance, attendanceType);
                }
                break;
            // Reached only for a schedule type not listed above, which aborts the whole build.
            default:
                throw RestoException.format("Illegal schedule type: %s", scheduleType);
        }
    }

    /**
     * Для пустых дней добавляет посещения, тип которых имеет ложный статус; дни, оставшиеся пустыми, удаляются.
     */
    private void fillAbsences(@NotNull Collection<EmployeeAttendanceEntry> allUserAttendances,
                              @NotNull Map<LocalDate, AttendanceInfoForDay> attendanceInfosByDays) {
        // Создаем новый список, чтобы не возник ConcurrentModificationException, потому что мы изменяем исходный.
        for (Map.Entry<LocalDate, AttendanceInfoForDay> entry : new ArrayList<>(attendanceInfosByDays.entrySet())) {
            LocalDate date = entry.getKey();
            AttendanceInfoForDay dayAttendanceInfo = entry.getValue();
            // Only days that got nothing from any role are considered. Absences are taken from all
            // of the user's attendances, not filtered by role, and are added with a null default
            // type.
            if (dayAttendanceInfo.isEmpty()) {
                for (EmployeeAttendanceEntry attendance : allUserAttendances) {
                    if (attendance.getAttendanceType() != null && !attendance.getAttendanceType().getStatus()) {
                        dayAttendanceInfo.addAttendanceIntersectionWith(getConsideredDayInterval(date), attendance, null);
                    }
                }
                if (dayAttendanceInfo.isEmpty()) {
                    // Если так и не расчитали, то выходит, что в данный день не работал
                    attendanceInfosByDays.remove(date);
                }
            }
        }
    }

    @NotNull
    private DateInterval getConsideredDayInterval(@NotNull LocalDate date) {
        return new DateInterval(date.toDate(), date.plusDays(1).toDate());
    }

    @Nullable
    private AttendanceType getDefaultAttendanceTypeFor(Date dateFrom, Date dateTo,
                                                       Collection<EmployeeScheduleItem> userScheduleItems) {
        Collection<EmployeeScheduleItem> scheduleItems = userScheduleItems.stream().filter(
                item -> DateUtils.isBetweenIncludingLower(item.getDateFrom(), dateFrom, dateTo) ||
                        DateUtils.isBetweenIncludingLower(item.getDateTo(), dateFrom, dateTo)
        ).collect(Collectors.toList());
        if (!scheduleItems.isEmpty()) {
            AttendanceType type = CollectionsUtil.firstOf(scheduleItems).getScheduleType().getDefaultAttendanceType();
            if (type != null) {
                return type;
            }
        }
        return defaultAttendanceType;
    }
}
