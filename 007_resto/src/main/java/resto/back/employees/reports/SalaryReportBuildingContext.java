/*
 * Caches the employees, confirmed attendance entries, schedule items and payment strategies that
 * salary reports read many times, for one date interval and optionally one employee. load() fills
 * these collections and must run before the getters, which otherwise return empty results or null.
 * Lookups by id fall back to EntityManager when the id was not cached. getPaymentStrategy answers
 * from a per-employee, per-day map for dates inside the interval and asks PaymentTable otherwise.
 * The role getters pass this context to PaymentTable as the strategy provider, so they use the
 * same cached strategies.
 */
package resto.back.employees.reports;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.PaymentStrategy;
import resto.back.employees.PaymentStrategyProvider;
import resto.back.employees.PaymentTable;
import resto.back.employees.dao.EmployeeAttendanceEntriesDao;
import resto.back.employees.dao.EmployeeScheduleItemDao;
import resto.back.employees.dao.UsersDao;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.Role;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.Pair;

import static resto.utils.DateUtils.MAX_DATE;
import static resto.utils.DateUtils.MIN_DATE;
import static resto.utils.DateUtils.isBeforeOrEqual;
import static resto.utils.DateUtils.isBetweenIncludingLower;
import static resto.utils.DateUtils.max;
import static resto.utils.DateUtils.min;
import static resto.utils.DateUtils.toStartOfTheDay;
import static resto.utils.Util.guardNull;

/**
 * Контекст для построения отчетов по зарплате. Он нужен для того, чтобы всякий раз не дёргать базу за записями
 * посещаемости и расписания. Эти записи загружаются в контекст один раз и можно получать многократно без обращения к базе.
 * <p>
 * Контекст можно использовать несколько раз, если он создан для общего интервала, который включает в себя все другие интервалы построения в отдельности.
 * Например, можно создать контекст для всего квартала и строить по нему несколько помесячных отчетов.
 * Платёжные схемы за даты вне общего интервала метод {@link #getPaymentStrategy(User, java.util.Date)} получает напрямую из БД.
 */
public class SalaryReportBuildingContext implements PaymentStrategyProvider {

    @NotNull private final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
    @NotNull private final Date dateFrom;
    @NotNull private final Date dateTo;
    @NotNull private final IntervalCriteria<Date> intervalCriteria;
    @Nullable private final User employee;

    @NotNull
    private final Set<User> allEmployees = new HashSet<>();
    @NotNull
    private final Map<Guid, EmployeeAttendanceEntry> attendancesById = new HashMap<>();
    @NotNull
    private final Multimap<User, EmployeeAttendanceEntry> attendancesByEmployee = HashMultimap.create();
    @NotNull
    private final Map<Guid, EmployeeScheduleItem> scheduleItems = new HashMap<>();
    @NotNull
    private final Set<PaymentStrategy> paymentStrategies = new HashSet<>();
    @NotNull
    private final Map<UserAndDate, PaymentStrategy> paymentStrategiesByUsersAndDates = new HashMap<>();

    /**
     * @param dateFrom начало интервала, в пределах которого строится контекст
     * @param dateTo конец интервала, в пределах которого строится контекст
     * @param employee если указан, то данные загружаются только по нему. Если не указан, загружаются данные по всем сотрудникам.
     */
    public SalaryReportBuildingContext(@Nullable Date dateFrom, @Nullable Date dateTo, @Nullable User employee) {
        // Null bounds become MIN_DATE and MAX_DATE, so later code can compare dates without null
        // checks; a null dateTo makes the context open-ended.
        this.dateFrom = guardNull(dateFrom, MIN_DATE);
        this.dateTo = guardNull(dateTo, MAX_DATE);
        this.employee = employee;
        // The criteria get the original, possibly null arguments rather than the substituted
        // bounds.
        intervalCriteria = new IntervalCriteria<>(dateFrom, false, dateTo,false);
    }

    public SalaryReportBuildingContext(@NotNull DateInterval interval, @Nullable User employee) {
        this(interval.getDateFrom(), interval.getDateTo(), employee);
    }

    /**
     * Кеширует в памяти записи из базы, которые потом можно получить с помощью методов контекста, не дёргая БД.
     */
    public void load() {
        // Each loader only adds to its collection, so calling load() twice adds entries again; a
        // strategy could then replace a same-day one with an equal end date.
        loadEmployees();
        loadAttendances();
        loadScheduleItems();
        loadPaymentStrategies();
    }

    /**
     * Добавляет сотрудников в контекст.
     */
    public void addEmployees(@NotNull Collection<User> employees) {
        // Can be called before or after load(); the set keeps each user once.
        allEmployees.addAll(employees);
    }

    private void loadEmployees() {
        // Loads every employee, even when the context is limited to one employee.
        allEmployees.addAll(entityManager.callTransacted(
                () -> RestoServiceLocator.get(UsersDao.class).getBy(User.IS_EMPLOYEE_PREDICATE)
        ));
    }

    private void loadPaymentStrategies() {
        PaymentTable paymentTable = RestoServiceLocator.get(PaymentTable.class);
        // Keeps every strategy whose period intersects the interval, for the chosen employee or
        // for all employees.
        paymentStrategies.addAll(employee != null ? paymentTable.getAllByIntersection(employee, dateFrom, dateTo) : paymentTable.getAllByIntersection(dateFrom, dateTo));
        // An open-ended context is not indexed by day; getPaymentStrategy reads its dates from PaymentTable.
        if (MAX_DATE.equals(dateTo)) { return; }

        // Оставляем в мапе самую свежую информацию по зарплате:
        for (PaymentStrategy newPs : paymentStrategies) {
            // Indexing runs from the later of the two start dates to the earlier of the two end
            // dates. The context end is cut to the start of its day, so that last day is included.
            LocalDate dateStart = DateUtils.toLocalDate(max(newPs.getDateFrom(), dateFrom));
            Date dateEnd = min(newPs.getDateTo(), DateUtils.toStartOfTheDay(dateTo));

            // The end check is inclusive. For example, a strategy for 1–10 March in a context from
            // 5 March to 31 March fills the days 5 to 10.
            for (LocalDate day = dateStart; isBeforeOrEqual(DateUtils.toDate(day), dateEnd); day = day.plusDays(1)) {
                UserAndDate newKey = new UserAndDate(newPs.getEmployee(), DateUtils.toDate(day));
                PaymentStrategy psFromMap = paymentStrategiesByUsersAndDates.get(newKey);

                // If two strategies overlap on a day, the one with the later end date wins. For
                // example, A (1–10 Jan) and B (5–31 Jan) both cover 5–10 Jan, and B is kept. On
                // equal end dates, the first one met in the set's iteration order stays.
                if (psFromMap == null || newPs.getDateTo().after(psFromMap.getDateTo())) {
                    paymentStrategiesByUsersAndDates.put(newKey, newPs);
                }
            }
        }
    }

    private void loadAttendances() {
        EmployeeAttendanceEntriesDao attendancesDao = RestoServiceLocator.get(EmployeeAttendanceEntriesDao.class);
        Collection<EmployeeAttendanceEntry> attendances = employee == null ?
                attendancesDao.getAllThatIntersects(intervalCriteria) : attendancesDao.getAllThatIntersects(employee, intervalCriteria);
        // Only confirmed entries are cached, so getAttendances never returns unconfirmed ones.
        attendances = attendances.stream().filter(EmployeeAttendanceEntry::isConfirmed).collect(Collectors.toSet());

        for (EmployeeAttendanceEntry att : attendances) {
            attendancesById.put(att.getId(), att);
            // One entry is stored under its id and under its employee, which serves the two
            // different lookups.
            attendancesByEmployee.put(att.getEmployee(), att);
        }
    }

    private void loadScheduleItems() {
        EmployeeScheduleItemDao scheduleItemDao = RestoServiceLocator.get(EmployeeScheduleItemDao.class);
        Collection<EmployeeScheduleItem> scheduleItems = employee == null ?
                scheduleItemDao.getAllThatIntersects(intervalCriteria) : scheduleItemDao.getAllThatIntersects(employee, intervalCriteria);

        // Collectors.toMap throws IllegalStateException if the DAO returns two items with the same
        // id.
        this.scheduleItems.putAll(scheduleItems.stream().collect(Collectors.toMap(Entity::getId, i -> i)));
    }

    public @NotNull List<EmployeeAttendanceEntry> getAttendances(
            @NotNull User employee, @NotNull Date date, @Nullable DepartmentEntity department)
    {
        // For a HashMultimap, get returns an empty collection when the employee has no entries.
        Collection<EmployeeAttendanceEntry> attendances = this.attendancesByEmployee.get(employee);

        if (attendances == null || attendances.isEmpty()) { return Collections.emptyList(); }

        // Keeps the entries whose period contains the date under isBetweenIncludingLower. A null
        // department accepts entries from any department.
        return attendances.stream()
                .filter(att -> isBetweenIncludingLower(date, att.getDateFrom(), att.getDateTo()) && (department == null || department.equals(att.getDepartment())))
                .collect(Collectors.toList());
    }

    public @NotNull EmployeeAttendanceEntry getAttendance(@NotNull Guid id) {
        EmployeeAttendanceEntry attendance = attendancesById.get(id);
        if (attendance == null) {
            // Ids that were not cached, including unconfirmed entries, are read from the database.
            // getStrict is used so the method can still be @NotNull.
            attendance = entityManager.getStrict(EmployeeAttendanceEntry.class, id);
        }

        return attendance;
    }

    public @NotNull EmployeeScheduleItem getScheduleItem(@NotNull Guid id) {
        EmployeeScheduleItem scheduleItem = scheduleItems.get(id);
        if (scheduleItem == null) {
            scheduleItem = entityManager.getStrict(EmployeeScheduleItem.class, id);
        }

        return scheduleItem;
    }

    public @NotNull Set<User> getAllEmployees() {
        // Read-only view of the live set, so employees added later still show through it.
        return Collections.unmodifiableSet(allEmployees);
    }

    @Override
    public @Nullable PaymentStrategy getPaymentStrategy(@NotNull User employee, @NotNull Date date) {
        // Dates outside the cached range are read from PaymentTable, so the result does not depend
        // on how wide the context is.
        if (isOutsideOfContextInterval(date)) {
            return RestoServiceLocator.get(PaymentTable.class).getPaymentStrategy(employee, date);
        } else {
            // The date is cut to the start of its day to match the per-day keys built in
            // loadPaymentStrategies. A day with no strategy gives null.
            return paymentStrategiesByUsersAndDates.get(new UserAndDate(employee ,toStartOfTheDay(date)));
        }
    }

    @Nullable
    public Role getEffectiveMainRole(@NotNull User employee, @NotNull Date date) {
        // Passing this as the provider makes role resolution use the cached strategies instead of
        // querying for each date.
        return PaymentTable.getEffectiveMainRole(this, employee, date);
    }

    @Nullable
    public Role getEffectiveOrDefaultMainRole(@NotNull User employee, @NotNull Date date) {
        return PaymentTable.getEffectiveOrDefaultMainRole(this, employee, date);
    }

    private boolean isOutsideOfContextInterval(@NotNull Date date) {
        // An open-ended context has no per-day index, so every date counts as outside it.
        return MAX_DATE.equals(dateTo) || !isBetweenIncludingLower(date, dateFrom, dateTo);
    }

    /**
     * Key type for the per-day strategy map, pairing an employee with one calendar day.
     */
    private static class UserAndDate extends Pair<User, Date> {
        public UserAndDate(User user, Date date) { super(user, date); }
        public User getUser() { return getFirst(); }
        public Date getDate() { return getSecond(); }
    }

}
