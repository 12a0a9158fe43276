/*
 * Builds per-day worked-time and attendance summaries for a set of employees and departments,
 * keyed first by jur person and department, then by user and role. It makes two independent
 * passes. One pass reads schedule items and keeps only attendances of session-paid or salaried
 * roles. The other reads confirmed attendance entries and keeps only hourly roles. Each pass loads
 * data per user through a DAO, keeps the requested departments, groups by department and effective
 * role, splits by start date, and reduces each day to one AttendanceInfoForDay. The two passes are
 * merged into one department-keyed map, which is then re-keyed by each user's jur person inside a
 * transaction; the shared SalaryReportBuildingContext supplies payment strategies throughout.
 */
package resto.back.employees;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.back.employees.dao.EmployeeAttendanceEntriesDao;
import resto.back.employees.dao.EmployeeDataDao;
import resto.back.employees.dao.EmployeeScheduleItemDao;
import resto.back.employees.payroll.PayrollCalculation;
import resto.back.employees.payroll.PayrollCalculationInfo;
import resto.back.employees.payroll.PayrollCalculationInfoImpl;
import resto.back.employees.payroll.RoleScheduleType;
import resto.back.employees.reports.AttendanceInfoForDay;
import resto.back.employees.reports.SalaryReportBuildingContext;
import resto.caller.Arg;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.Role;
import resto.front.User;
import resto.index.DateIntervalCriteria;
import resto.index.IntervalCriteria;
import resto.localization.generated.RestoDbSetupResources;
import resto.utils.DateInfo;
import resto.utils.DateInterval;
import resto.utils.DateUtils;

/**
 * Аггрегатор информации о сотрудниках.
 */
public class EmployeeWorkTimeHelper {

    /**
     * Key function for Multimaps.index that groups entries by the calendar date of their start,
     * taken from the Date fields in the default time zone. An entry starting at 23:30 on the 5th
     * therefore counts for the 5th even if it ends on the 6th. An entry without a start date makes
     * checkNotNull throw NullPointerException, which aborts the whole grouping.
     */
    private static final Function<EmployeeIntervalEntry, LocalDate> INTERVAL_ENTRY_LOCAL_DATE_FROM_FUNCTION =
            intervalEntry -> {
                //noinspection ConstantConditions
                Preconditions.checkNotNull(intervalEntry.getDateFrom());
                return LocalDate.fromDateFields(intervalEntry.getDateFrom());
            };

    /**
     * Day reducer for the schedule-item pass; it is handed to calcWorkedTimeGeneric as a method
     * reference.
     */
    private static final EmployeeDataItemsForDayProcessor<EmployeeScheduleItem> PAID_BY_SCHEDULE_DAY_PROCESSOR =
            EmployeeWorkTimeHelper::processScheduleItemsForPaidBySchedule;

    /**
     * Day reducer for the confirmed-attendance pass, used in the same way as the schedule-item
     * reducer.
     */
    private static final EmployeeDataItemsForDayProcessor<EmployeeAttendanceEntry> FREE_SCHEDULE_DAY_PROCESSOR =
            EmployeeWorkTimeHelper::processAttendancesForFreeSchedule;

    /**
     * Просто прокси над {@code EmployeeWorkTimeHelper.buildWorkedTimeInfo}, только
     * для отчета содержащего пользователей и их роли в рамках заведения.
     *
     * @param salaryReportBuildingContext предварительно заполненный контекст построения отчета.
     * @param departments                 заведения.
     * @param interval                    диапазон анализируемых дат.
     * @return информация об отработанном времени, сгруппированная
     * сначала по заведениям, потом по роли и сотрудникам.
     */
    public static Map<JurPersonDepartmentPair, Map<UserAndRole, List<AttendanceInfoForDay>>> buildWorkedTimeInfoByRolesForDepartments(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull Collection<DepartmentEntity> departments,
            @NotNull DateInterval interval) {
        // A HashSet argument is passed on as is, and any other collection is copied into a new
        // one. Both interval ends are truncated to midnight, so an interval ending at 15:00 on the
        // 10th becomes a criteria ending at 00:00 on the 10th.
        return buildWorkedTimeInfo(
                salaryReportBuildingContext,
                departments instanceof HashSet ? (HashSet<DepartmentEntity>) departments : Sets.newHashSet(departments),
                salaryReportBuildingContext.getAllEmployees(),
                new DateIntervalCriteria(
                        DateUtils.toStartOfTheDay(interval.getDateFrom()),
                        DateUtils.toStartOfTheDay(interval.getDateTo())));
    }

    /**
     * Просто прокси над {@code EmployeeWorkTimeHelper.buildWorkedTimeInfo}, но с
     * аггрегацией результатов по пользователям без учёта ролей.
     */
    public static Map<JurPersonDepartmentPair, Map<User, List<AttendanceInfoForDay>>> buildWorkedTimeInfoForDepartments(
            @Arg("departments") @NotNull Collection<DepartmentEntity> departments,
            @Arg("dateInterval") @NotNull DateInterval interval) {
        // Creates a fresh context with a null second argument and loads it before any use. The
        // proxied method takes its employee list from getAllEmployees and looks up payment
        // strategies through it.
        SalaryReportBuildingContext context = new SalaryReportBuildingContext(interval, null);
        context.load();

        Map<JurPersonDepartmentPair, Map<UserAndRole, List<AttendanceInfoForDay>>> byRolesMap =
                buildWorkedTimeInfoByRolesForDepartments(context, departments, interval);

        // Sized to the number of jur-person/department keys; the inner maps collapse UserAndRole
        // keys down to User.
        Map<JurPersonDepartmentPair, Map<User, List<AttendanceInfoForDay>>> result = Maps.newHashMapWithExpectedSize(byRolesMap.size());
        for (Map.Entry<JurPersonDepartmentPair, Map<UserAndRole, List<AttendanceInfoForDay>>> entry : byRolesMap.entrySet()) {
            // Группировка по пользователю: записи всех ролей пользователя объединяются в один список.
            Map<User, List<AttendanceInfoForDay>> innerResultMap = Maps.newHashMap();
            for (Map.Entry<UserAndRole, List<AttendanceInfoForDay>> innerEntry : entry.getValue().entrySet()) {
                // When a user has several roles in one department, their lists are concatenated.
                // For example, 3 days as waiter plus 2 days as cook give one list of 5 entries,
                // and the same date can appear twice.
                List<AttendanceInfoForDay> attendances = innerResultMap.get(innerEntry.getKey().getUser());
                if (attendances == null) {
                    attendances = new ArrayList<>();
                    innerResultMap.put(innerEntry.getKey().getUser(), attendances);
                }
                attendances.addAll(innerEntry.getValue());
            }

            // Department keys with an empty inner map cannot occur here, because the earlier steps
            // drop departments that have no day results.
            result.put(entry.getKey(), innerResultMap);
        }

        return result;
    }

    /**
     * Основной функционал данного класса, предоставляющий к нему доступ.
     * Находит все зарегистрированные в рамках указанного заведения явки и неявки пользователей,
     * а также считает отработанное ими время в пределах указанного временного интервала.
     *
     * @param departments список заведений, в разрезе которых следует построить результат.
     * @param employees   список сотрудников для которых следует найти отработанное время
     * @param interval    диапазон дат, в границах которого следует пробить отработанное время
     * @return информация об отработанном пользователями времени, сгруппированная
     * сначала по заведениям и юр.лицам, потом по пользователям, с выбранной ролью.
     */
    private static Map<JurPersonDepartmentPair, Map<UserAndRole, List<AttendanceInfoForDay>>> buildWorkedTimeInfo(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull HashSet<DepartmentEntity> departments,
            @NotNull Collection<User> employees,
            @NotNull IntervalCriteria<Date> interval) {
        // Требуем, чтобы метод был вызван вне контекста исполнения RestoExecutor.
        final RestoExecutor exec = RestoServiceLocator.get(RestoExecutor.class);
        exec.assertNotInsideContext();

        //Структура, хранящая в себе типы явок/неявок в разрезе заведения, пользователя и даты.
        Map<DepartmentEntity, Map<UserAndRole, List<AttendanceInfoForDay>>> result = Maps.newHashMapWithExpectedSize(departments.size());

        // The schedule pass runs first and the hourly pass second. Both hit their DAO once per
        // employee, and neither sees the other's results.
        Map<DepartmentEntity, Multimap<UserAndRole, AttendanceInfoForDay>> resultForPaidBySchedule = calcWorkedTimeForPaidBySchedule(salaryReportBuildingContext, employees, departments, interval);
        Map<DepartmentEntity, Multimap<UserAndRole, AttendanceInfoForDay>> resultForFreeSchedule = calcWorkedTimeForFreeSchedule(salaryReportBuildingContext, employees, departments, interval);

        // Merge order matters only for list contents: inside each user-role list, schedule-pass
        // days come before hourly-pass days. The lists are not sorted by date afterwards.
        mergeAttendancesResults(
                resultForPaidBySchedule,
                result);
        mergeAttendancesResults(
                resultForFreeSchedule,
                result);

        // Теперь нужно произвести переиндексацию, чтобы в результирующей
        // мапе в ключах лежали не заведения, а заведения-юр.лица ключ-значения.
        return reindex(result);
    }

    /**
     * Appends every user-role list from the source into the target and creates department and
     * user-role entries on demand. Calling it twice concatenates results instead of replacing
     * them.
     */
    private static void mergeAttendancesResults(@NotNull Map<DepartmentEntity, Multimap<UserAndRole, AttendanceInfoForDay>> from,
                                                @NotNull Map<DepartmentEntity, Map<UserAndRole, List<AttendanceInfoForDay>>> into) {
        for (Map.Entry<DepartmentEntity, Multimap<UserAndRole, AttendanceInfoForDay>> entry : from.entrySet()) {
            DepartmentEntity department = entry.getKey();
            Multimap<UserAndRole, AttendanceInfoForDay> attendancesByUsersAndRoles = entry.getValue();

            // A department that only one pass produced still gets its own entry, created here.
            Map<UserAndRole, List<AttendanceInfoForDay>> resultForDepartment = into.get(department);
            if (resultForDepartment == null) {
                resultForDepartment = Maps.newHashMap();
                into.put(department, resultForDepartment);
            }

            for (Map.Entry<UserAndRole, Collection<AttendanceInfoForDay>> entryForUser : attendancesByUsersAndRoles.asMap().entrySet()) {
                UserAndRole userAndRole = entryForUser.getKey();
                Collection<AttendanceInfoForDay> attendancesForUser = entryForUser.getValue();

                List<AttendanceInfoForDay> resultForUser = resultForDepartment.get(userAndRole);
                if (resultForUser == null) {
                    resultForUser = Lists.newArrayList();
                    resultForDepartment.put(userAndRole, resultForUser);
                }

                // Entries are copied in the multimap's per-key order; duplicates across passes are
                // kept.
                resultForUser.addAll(attendancesForUser);
            }
        }
    }

    /**
     * Переиндексация мапы с информацией о неявках сотрудников.
     * <p>
     * Из
     * заведение, пользователь, выбранная роль -> список неявок.
     * В
     * заведение, юр.лицо, пользователь -> список неявок
     *
     * @param oldIndex мапа с информацией о неявках сотрудников.
     * @return мапа с тем же содержанием, но другой индексацией.
     */
    private static Map<JurPersonDepartmentPair, Map<UserAndRole, List<AttendanceInfoForDay>>> reindex(
            Map<DepartmentEntity, Map<UserAndRole, List<AttendanceInfoForDay>>> oldIndex) {
        // Each department-level user-role entry is placed under a key made from the user's jur
        // person and that department. Users of one department with different jur persons therefore
        // end up under separate keys.
        final Map<JurPersonDepartmentPair, Map<UserAndRole, List<AttendanceInfoForDay>>> result = Maps.newHashMap();
        // evaluateJurPerson is called only inside runTransacted, once per user-role entry.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            for (Map.Entry<DepartmentEntity, Map<UserAndRole, List<AttendanceInfoForDay>>> entry : oldIndex.entrySet()) {
                for (Map.Entry<UserAndRole, List<AttendanceInfoForDay>> innerEntry : entry.getValue().entrySet()) {
                    final JurPersonDepartmentPair key = new JurPersonDepartmentPair(
                            innerEntry.getKey().getUser().evaluateJurPerson(),
                            entry.getKey()
                    );
                    // put replaces any list already stored for the same UserAndRole under the same
                    // key; otherwise a new inner map is created.
                    Map<UserAndRole, List<AttendanceInfoForDay>> map = result.get(key);
                    if (map != null) {
                        map.put(innerEntry.getKey(), innerEntry.getValue());
                    } else {
                        map = Maps.newHashMap();
                        map.put(innerEntry.getKey(), innerEntry.getValue());
                        result.put(key, map);
                    }
                }
            }
        });
        return result;
    }

    /**
     * Applies the day reducer department by department and keeps only departments with at least
     * one day result. The returned map can therefore hold fewer departments than were requested.
     */
    private static <T extends EmployeeIntervalEntry> Map<DepartmentEntity, Multimap<UserAndRole, AttendanceInfoForDay>> calcWorkedTimeGeneric(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull Map<DepartmentEntity, Multimap<UserAndRole, T>> employeeDataItemsByDepartmentsAndUsers,
            @NotNull EmployeeDataItemsForDayProcessor<T> dayProcessor) {

        Map<DepartmentEntity, Multimap<UserAndRole, AttendanceInfoForDay>> result = Maps.newHashMapWithExpectedSize(employeeDataItemsByDepartmentsAndUsers.size());
        for (Map.Entry<DepartmentEntity, Multimap<UserAndRole, T>> entry : employeeDataItemsByDepartmentsAndUsers.entrySet()) {
            DepartmentEntity department = entry.getKey();
            Multimap<UserAndRole, T> employeeDataItemsByUsers = entry.getValue();

            Multimap<UserAndRole, AttendanceInfoForDay> resultForDepartment = processDepartmentGeneric(salaryReportBuildingContext, employeeDataItemsByUsers, dayProcessor);
            // Dropping empty departments here is why later maps have no keys for departments with
            // nothing to report.
            if (!resultForDepartment.isEmpty()) {
                result.put(department, resultForDepartment);
            }
        }
        return result;
    }

    /**
     * For each user-role, groups that user's entries by start date and asks the reducer for one
     * summary per date. Days where the reducer returns null are skipped.
     */
    private static <T extends EmployeeIntervalEntry> Multimap<UserAndRole, AttendanceInfoForDay> processDepartmentGeneric(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull Multimap<UserAndRole, T> employeeDataItemsByUsers,
            @NotNull EmployeeDataItemsForDayProcessor<T> dayProcessor) {

        Multimap<UserAndRole, AttendanceInfoForDay> result = ArrayListMultimap.create();
        for (Map.Entry<UserAndRole, Collection<T>> entry : employeeDataItemsByUsers.asMap().entrySet()) {
            final UserAndRole userAndRole = entry.getKey();

            // Multimaps.index builds an immutable multimap, and keys are visited in
            // first-encounter order.
            final Multimap<LocalDate, T> employeeDataItemsByDates =
                    Multimaps.index(entry.getValue(), INTERVAL_ENTRY_LOCAL_DATE_FROM_FUNCTION);

            for (Map.Entry<LocalDate, Collection<T>> entryForDay : employeeDataItemsByDates.asMap().entrySet()) {
                final LocalDate localDate = entryForDay.getKey();
                final Collection<T> scheduleItemsForDay = entryForDay.getValue();
                if (!Iterables.isEmpty(scheduleItemsForDay)) {
                    AttendanceInfoForDay attendanceInfo = dayProcessor.processDataItemsForDay(salaryReportBuildingContext, localDate, scheduleItemsForDay);
                    if (attendanceInfo != null) {
                        // A summary with no attendance types gets the default type for that user
                        // on that calendar day. The day is taken as the span from midnight to the
                        // next midnight in the default zone, so it is 23 or 25 hours on a DST
                        // change.
                        if (!attendanceInfo.hasAttendanceTypes()) {
                            DateTime dateTime = localDate.toDateTimeAtStartOfDay();
                            AttendanceType defaultAttendanceType = EmployeesService.getDefaultAttendanceTypeFor(
                                    dateTime.toDate(), dateTime.plusDays(1).toDate(), userAndRole.getUser());
                            attendanceInfo.setAttendanceTypes(Collections.singleton(defaultAttendanceType));
                        }
                        // The stored type set is a singleton holding only the default type.
                        result.put(userAndRole, attendanceInfo);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Возвращает {@link RoleScheduleType} роли, использованной в {@code attendance}.
     *
     * @param attendance неявка, в рамках которой сотрудник выступал в определённой роли.
     * @return тип роли.
     */
    @Nullable
    private static RoleScheduleType getDistinctiveRoleScheduleType(@NotNull EmployeeAttendanceEntry attendance) {
        // Returns the schedule type of the role an attendance belongs to. It first looks up the
        // payment strategy from PaymentTable (not from the report context) by employee and by the
        // start of the attendance day. Without a strategy, it falls back to the attendance's own
        // role and then to the employee's main role, and returns null if neither exists.
        PaymentStrategy paymentStrategy = RestoServiceLocator.get(PaymentTable.class)
                .getByDate(attendance.getEmployee(), DateUtils.toStartOfTheDay(attendance.getDateFrom()));
        if (paymentStrategy == null) {
            if (attendance.getRole() != null) {
                return attendance.getRole().getScheduleType();
            }
            if (attendance.getEmployee().getMainRole() != null) {
                return attendance.getEmployee().getMainRole().getScheduleType();
            }
            return null;
        }

        // Payroll items are matched on getRole, not getEffectiveRole. Objects.equals lets an
        // attendance with no role match items that have no role, and distinct collapses identical
        // types.
        List<RoleScheduleType> roleScheduleTypes = PayrollCalculationInfoImpl.extractFrom(paymentStrategy).stream()
                .filter(pci -> Objects.equals(attendance.getRole(), pci.getRole()))
                .map(pci -> pci.getScheduleType())
                .distinct()
                .collect(Collectors.toList());

        // Two different schedule types for one role, such as BYTIME and BYSESSION, are treated as
        // inconsistent data and abort the whole report.
        if (roleScheduleTypes.size() > 1) {
            throw RestoException.format("Unexpectedly found more than one (actually %d) effective role schedule type for %s",
                    roleScheduleTypes.size(),
                    attendance);
        }
        // If the strategy has no item for this role, the same fallback chain as in the no-strategy
        // case is used.
        if (roleScheduleTypes.isEmpty()) {
            // В стратегии оплаты нет данных для роли: берём тип графика роли неявки
            // либо основной роли сотрудника.
            if (attendance.getRole() != null) {
                return attendance.getRole().getScheduleType();
            } else if (attendance.getEmployee().getMainRole() != null) {
                return attendance.getEmployee().getMainRole().getScheduleType();
            }
            return null;
        }
        return roleScheduleTypes.get(0);
    }

    /**
     * Проверяет попадает ли неявка в указанный тип роли.
     */
    private static boolean isAttendanceOfRoleScheduleType(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull LocalDate date,
            @NotNull EmployeeAttendanceEntry attendance,
            @NotNull RoleScheduleType... roleScheduleTypes) {
        // Varargs are copied into a set for membership tests; duplicate arguments are harmless.
        Set<RoleScheduleType> roleScheduleTypesSet = new HashSet<>();
        for (RoleScheduleType roleScheduleType : roleScheduleTypes) {
            roleScheduleTypesSet.add(roleScheduleType);
        }

        // Computed before the context strategy is checked, so its exception for conflicting types
        // propagates even on paths that end up not using the value.
        final RoleScheduleType effectiveRoleScheduleType = getDistinctiveRoleScheduleType(attendance);

        // The strategy comes from the report context for the given day at midnight. If the context
        // has none, the decision rests entirely on the fallback type, and a null type means the
        // attendance is excluded.
        PaymentStrategy paymentStrategy = salaryReportBuildingContext.getPaymentStrategy(attendance.getEmployee(), date.toDate());
        if (paymentStrategy == null) {
            return effectiveRoleScheduleType != null && roleScheduleTypesSet.contains(effectiveRoleScheduleType);
        }

        final Role effectiveRole = attendance.getEffectiveRole();
        // Matches on the effective role and, unlike getDistinctiveRoleScheduleType, does not
        // remove duplicates. Two items for the same role that are both BYTIME give a size of 2 and
        // throw, even though the fallback lookup would collapse them to one.
        List<RoleScheduleType> scheduleTypes = PayrollCalculationInfoImpl.extractFrom(paymentStrategy).stream()
                .filter(pci -> Objects.equals(pci.getRole(), effectiveRole))
                .map(PayrollCalculationInfo::getScheduleType)
                .collect(Collectors.toList());
        if (scheduleTypes.isEmpty()) {
            return effectiveRoleScheduleType != null && roleScheduleTypesSet.contains(effectiveRoleScheduleType);
        } else if (scheduleTypes.size() > 1) {
            throw RestoException.format("Expected not more than one payroll calculation info item for role %s at date %s for user %s, " +
                            "however %d found.",
                    effectiveRole,
                    date,
                    paymentStrategy.getEmployee(),
                    scheduleTypes.size());
        }
        // Exactly one matching item: its schedule type alone decides membership.
        return roleScheduleTypesSet.contains(scheduleTypes.get(0));
    }

    /**
     * Строит карту с информацией по явкам/неявкам сотрудников, оплачиваемых за смену
     * или окладом, на основе элементов графика.
     *
     * @param users       сотрудники
     * @param departments заведения
     * @param interval    из какого интервала брать элементы графика
     * @return информация об отработанном времени в разрезе заведений, пользователей и ролей
     */
    private static Map<DepartmentEntity, Multimap<UserAndRole, AttendanceInfoForDay>> calcWorkedTimeForPaidBySchedule(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull Iterable<User> users,
            @NotNull HashSet<DepartmentEntity> departments,
            @NotNull IntervalCriteria<Date> interval) {

        // Schedule items of the given users, limited to the requested departments, grouped by
        // department and then by user and effective role.
        Map<DepartmentEntity, Multimap<UserAndRole, EmployeeScheduleItem>> scheduleItemsByDepartmentsAndUsers =
                getScheduleItemsByDateFrom(users, departments, interval);

        return calcWorkedTimeGeneric(salaryReportBuildingContext, scheduleItemsByDepartmentsAndUsers, PAID_BY_SCHEDULE_DAY_PROCESSOR);
    }

    @Nullable
    private static AttendanceInfoForDay processScheduleItemsForPaidBySchedule(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull LocalDate localDate,
            @NotNull Iterable<EmployeeScheduleItem> scheduleItems) {
        //явки и неявки за день, сгруппированные по статусу
        Multimap<AttendanceStatus, EmployeeAttendanceEntry> attendancesByStatus = ArrayListMultimap.create();

        // Totals are summed over all schedule items of the day, separately for presences and
        // absences.
        long presenceWorkedMinutes = 0;
        long absenceWorkedMinutes = 0;

        for (EmployeeScheduleItem scheduleItem : scheduleItems) {
            // Attendances linked to one schedule item are kept only when the role is paid per
            // session or by steady salary.
            Iterable<EmployeeAttendanceEntry> attendances = PayrollCalculation.getAttendancesFor(scheduleItem);
            // Iterables.filter is lazy. The isEmpty check and Multimaps.index each iterate it, so
            // the role check (with its service lookups and possible exception) runs more than once
            // per attendance.
            attendances = Iterables.filter(
                    attendances,
                    input -> isAttendanceOfRoleScheduleType(
                            salaryReportBuildingContext,
                            localDate,
                            input,
                            RoleScheduleType.BYSESSION,
                            RoleScheduleType.STEADY_SALARY));

            if (!Iterables.isEmpty(attendances)) {
                Multimap<AttendanceStatus, EmployeeAttendanceEntry> attendancesByStatusOfItem =
                        Multimaps.index(attendances, EmployeeAttendanceEntry.FUNCTION_STATUS);
                Iterable<EmployeeAttendanceEntry> presenceAttendances = attendancesByStatusOfItem.get(AttendanceStatus.PRESENCE);
                // Minutes come from the schedule item itself, measured against the given
                // attendances.
                presenceWorkedMinutes += scheduleItem.getWorkedMinutesFor(presenceAttendances);

                Iterable<EmployeeAttendanceEntry> absenceAttendances = attendancesByStatusOfItem.get(AttendanceStatus.ABSENCE);
                absenceWorkedMinutes += scheduleItem.getWorkedMinutesFor(absenceAttendances);

                attendancesByStatus.putAll(attendancesByStatusOfItem);
            }
        }

        // Presence wins over absence for the whole day. For example, item A with 240 presence
        // minutes and item B with 120 absence minutes yield a summary of 240 minutes holding only
        // A's presences, and the absence minutes are discarded. The method returns null only when
        // neither status occurred.
        Collection<EmployeeAttendanceEntry> presenceAttendances = attendancesByStatus.get(AttendanceStatus.PRESENCE);
        if (!presenceAttendances.isEmpty()) {
            return new AttendanceInfoForDay(new DateInfo(localDate), presenceWorkedMinutes, presenceAttendances);
        } else {
            Collection<EmployeeAttendanceEntry> absenceAttendances = attendancesByStatus.get(AttendanceStatus.ABSENCE);
            if (!absenceAttendances.isEmpty()) {
                return new AttendanceInfoForDay(new DateInfo(localDate), absenceWorkedMinutes, absenceAttendances);
            } else {
                return null;
            }
        }
    }

    /**
     * Строит карту с информацией по явкам/неявкам сотрудников, оплачиваемых по часам.
     *
     * @param users       сотрудники
     * @param departments заведения
     * @param interval    из какого интервала брать явки/неявки
     * @return информация об отработанном времени в разрезе заведений, пользователей и ролей
     */
    private static Map<DepartmentEntity, Multimap<UserAndRole, AttendanceInfoForDay>> calcWorkedTimeForFreeSchedule(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull Iterable<User> users,
            @NotNull HashSet<DepartmentEntity> departments,
            @NotNull IntervalCriteria<Date> interval) {

        // Confirmed attendances of the given users, limited to the requested departments, grouped
        // by department and then by user and effective role.
        Map<DepartmentEntity, Multimap<UserAndRole, EmployeeAttendanceEntry>> attendancesByDepartmentsAndUsers =
                getAttendancesByDateFrom(users, departments, interval);

        return calcWorkedTimeGeneric(salaryReportBuildingContext, attendancesByDepartmentsAndUsers, FREE_SCHEDULE_DAY_PROCESSOR);
    }

    @Nullable
    private static AttendanceInfoForDay processAttendancesForFreeSchedule(
            @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
            @NotNull LocalDate localDate,
            @NotNull Iterable<EmployeeAttendanceEntry> items) {
        // Keeps only attendances whose role is paid by the hour; the filter is lazy and is
        // consumed once, by Multimaps.index.
        items = Iterables.filter(items,
                input -> isAttendanceOfRoleScheduleType(salaryReportBuildingContext, localDate, input, RoleScheduleType.BYTIME));
        Multimap<AttendanceStatus, EmployeeAttendanceEntry> attendancesByStatus =
                Multimaps.index(items, EmployeeAttendanceEntry.FUNCTION_STATUS);
        Collection<EmployeeAttendanceEntry> attendances = attendancesByStatus.get(AttendanceStatus.PRESENCE);
        // Same precedence as the schedule pass: presences win, absences are used only when no
        // presence exists, and null is returned when neither exists. No minutes are passed to the
        // summary constructor here.
        if (!attendances.isEmpty()) {
            return new AttendanceInfoForDay(new DateInfo(localDate), attendances);
        }

        attendances = attendancesByStatus.get(AttendanceStatus.ABSENCE);
        if (!attendances.isEmpty()) {
            return new AttendanceInfoForDay(new DateInfo(localDate), attendances);
        }
        return null;
    }

    /**
     * Находит все подтверждённые явки сотрудников напрямую приписанные к заведениям.
     *
     * @param employees   список сотрудников, для которых будет произведён поиск данных.
     * @param departments список заведений, в разрезе которых произойдёт поиск данных.
     * @param interval    диапазон дат, в рамках которого нужно произвести поиск данных.
     * @return мапа, содержащая все результаты поиска данных в рамках заданных условий.
     */
    private static Map<DepartmentEntity, Multimap<UserAndRole, EmployeeAttendanceEntry>> getAttendancesByDateFrom(
            @NotNull Iterable<User> employees,
            @NotNull HashSet<? extends DepartmentEntity> departments,
            @NotNull IntervalCriteria<Date> interval) {

        //todo: что делать со старыми записями? как искать собранные до внедрения таблицы ассоциации данные?

        final EmployeeAttendanceEntriesDao employeeAttendanceEntriesDao = RestoServiceLocator.get(EmployeeAttendanceEntriesDao.class);
        // PREDICATE_IS_CONFIRMED restricts this pass to confirmed attendance entries.
        return getEmployeeDataByDateFrom(
                employeeAttendanceEntriesDao,
                interval,
                departments,
                employees,
                EmployeeAttendanceEntry.PREDICATE_IS_CONFIRMED);
    }


    private static Map<DepartmentEntity, Multimap<UserAndRole, EmployeeScheduleItem>> getScheduleItemsByDateFrom(
            @NotNull Iterable<User> employees,
            @NotNull HashSet<? extends DepartmentEntity> departments,
            @NotNull IntervalCriteria<Date> interval) {

        //todo: что делать со старыми записями? как искать собранные до внедрения таблицы ассоциации данные?

        final EmployeeScheduleItemDao employeeScheduleItemDao = RestoServiceLocator.get(EmployeeScheduleItemDao.class);
        // Schedule items get no extra predicate, so only the department filter applies.
        return getEmployeeDataByDateFrom(
                employeeScheduleItemDao,
                interval,
                departments,
                employees,
                null);
    }

    /**
     * Находит данные сотрудников напрямую приписанные к заведениям.
     *
     * @param employees   список сотрудников, для которых будет произведён поиск данных.
     * @param departments список заведений, в разрезе которых произойдёт поиск данных.
     * @param interval    диапазон дат, в рамках которого нужно произвести поиск данных.
     * @return мапа, содержащая все результаты поиска данных в рамках заданных условий.
     */
    private static <T extends EmployeeIntervalEntry> Map<DepartmentEntity, Multimap<UserAndRole, T>> getEmployeeDataByDateFrom(
            @NotNull EmployeeDataDao<T> dao,
            @NotNull IntervalCriteria<Date> interval,
            @NotNull HashSet<? extends DepartmentEntity> departments,
            @NotNull Iterable<User> employees,
            @Nullable Predicate<T> filteringPredicate) {

        // Accumulates across all users: each department's multimap collects entries from every
        // user. The DAO is queried once per user with the same interval.
        final Map<DepartmentEntity, Multimap<UserAndRole, T>> result = Maps.newHashMapWithExpectedSize(departments.size());
        for (User user : employees) {
            Iterable<T> employeeDataItems = dao.getAllByDateFrom(user, interval);
            // Keeps entries whose department is in the requested set; this relies on
            // DepartmentEntity equality and hash codes.
            Predicate<T> predicate = Predicates.compose(Predicates.in(departments), EmployeeIntervalEntry.FUNCTION_DEPARTMENT);
            if (filteringPredicate != null) {
                // The caller's predicate is evaluated first, so the department test runs only for
                // entries that already pass it.
                predicate = Predicates.and(filteringPredicate, predicate);
            }
            Iterable<T> employeeDataItemsItemsOfDepartments = Iterables.filter(employeeDataItems, predicate);

            // Получим данные сотрудников, разделённые в рамках тех заведений,
            // для которых мы сформируем в дальнейшем отчёт.
            final Multimap<DepartmentEntity, T> employeeDataItemsByDepartment = Multimaps.index(
                    employeeDataItemsItemsOfDepartments,
                    EmployeeIntervalEntry.FUNCTION_DEPARTMENT);

            for (Map.Entry<DepartmentEntity, Collection<T>> entry : employeeDataItemsByDepartment.asMap().entrySet()) {
                DepartmentEntity department = entry.getKey();
                Collection<T> employeeDataItemsOfDepartmentForUserAndRole = entry.getValue();

                // The department multimap is created the first time any user has data there, so
                // departments without data never get a key.
                Multimap<UserAndRole, T> employeeDataItemMultimap = result.get(department);
                if (employeeDataItemMultimap == null) {
                    employeeDataItemMultimap = ArrayListMultimap.create();
                    result.put(department, employeeDataItemMultimap);
                }
                // Заглушка для группировки записей без роли; в результат попадает как null.
                final Role emptyRole = new Role(Guid.EMPTY, RestoDbSetupResources.DbSetup_Role_SG1, "", RoleScheduleType.BYSESSION);
                // Collectors.groupingBy rejects null keys with NullPointerException, which is why
                // entries without an effective role are grouped under the placeholder.
                Map<Role, List<T>> itemsByRoles = employeeDataItemsOfDepartmentForUserAndRole.stream()
                        .collect(Collectors.groupingBy(item -> {
                                    final Role effectiveRole = item.getEffectiveRole();
                                    return effectiveRole != null ? effectiveRole : emptyRole;
                                }
                        ));
                for (Map.Entry<Role, List<T>> e : itemsByRoles.entrySet()) {
                    // The placeholder is recognised by identity and turned back into a null role
                    // in UserAndRole. A new placeholder is created for each department, so only
                    // entries grouped in this loop can match it.
                    employeeDataItemMultimap.putAll(UserAndRole.of(user, e.getKey() == emptyRole ? null : e.getKey()), e.getValue());
                }
            }

        }
        return result;
    }

    /**
     * Reduces all entries of one user-role on one date to a single summary, or to null when
     * nothing qualifies for that day. processDepartmentGeneric fills in the attendance types
     * afterwards when the summary has none.
     */
    private interface EmployeeDataItemsForDayProcessor<T extends EmployeeIntervalEntry> {
        @Nullable
        AttendanceInfoForDay processDataItemsForDay(
                @NotNull SalaryReportBuildingContext salaryReportBuildingContext,
                @NotNull LocalDate localDate,
                @NotNull Iterable<T> dataItems);
    }

}
