/*
 * Tests the attendance report RPC on a test server with a fresh schema. It creates a role paid by
 * time, an employee with a payment strategy around a random day, and two shifts on that day, then
 * checks the day's total minutes. It then adds an employee with no role and expects the report to
 * fail with an error naming him. The helpers create users, save and flush attendance entries, and
 * call the report for the one day.
 */
package resto.back.employees.reports;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import resto.DisplayableException;
import resto.TestServer;
import resto.back.employees.AttendanceType;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.PaymentStrategy;
import resto.back.employees.payroll.RoleScheduleType;
import resto.db.EntitiesFlushTimer;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.Role;
import resto.front.User;
import resto.utils.DateInterval;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The attendance report counts, day by day, the time the employees were at work in the roles they
 * are paid for by time.
 */
public class EmployeesReportsServiceTest {

    /**
     * The server loads only the service and entity classes the test uses, and createSchema builds
     * their tables.
     */
    private final TestServer server = new TestServer(EmployeesReportsService.class, User.class, Role.class, EdiSystem.class,
            PaymentStrategy.class, EmployeeAttendanceEntry.class, AttendanceType.class).createSchema().loaded(0);
    /**
     * A random day within about 27 years (10,000 days) of 1990, so that entries from other runs on
     * the same database are unlikely to fall on it.
     */
    private final DateTime day = new LocalDate(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000)).toDateTimeAtStartOfDay();

    private User employee(Role role) {
        return server.call(() -> server.entityManager.callTransacted(() -> {
            // the EDI system of new users, in the database already unless it is a new one
            Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
            if (server.entityManager.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                server.entityManager.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
            }
            return new User(Guid.next(), "Waiter", role, null, null, false, false, true, false);
        }));
    }

    private void shift(User employee, int fromHour, int toHour) {
        // Each shift is one attendance entry from fromHour to toHour on the test day; for example,
        // shift(ann, 9, 12) covers 09:00 to 12:00.
        server.run(() -> server.entityManager.runTransacted(() -> server.entityManager.save(new EmployeeAttendanceEntry(Guid.next(),
                employee, null, null, day.plusHours(fromHour).toDate(), day.plusHours(toHour).toDate(), null, true))));
        // Flushes pending entity changes so that the next report call sees the new entry.
        server.run(() -> server.get(EntitiesFlushTimer.class).flushOnStartup());
    }

    @SuppressWarnings("unchecked")
    private Map<User, List<AttendanceInfoForDay>> attendance(RpcClient rpc) throws Exception {
        // Asks for the interval from the start of the day to the start of the next day. The cast
        // is needed because rpc.call returns an untyped object.
        return (Map<User, List<AttendanceInfoForDay>>) rpc.call("employeesReports", "getEmployerAttendanceInfosForRoles",
                null, new DateInterval(day.toDate(), day.plusDays(1).toDate()));
    }

    @Test
    public void attendanceOfTwoShiftsOfADay() {
        Role waiter = server.call(() -> server.entityManager.callTransacted(() -> {
            Role role = new Role(Guid.next(), "Waiter", "W", RoleScheduleType.BYTIME);
            server.entityManager.save(role);
            return role;
        }));
        User ann = employee(waiter);
        server.run(() -> server.entityManager.runTransacted(() -> {
            // The strategy runs from the day before to two days after, covering the test day, and
            // pays the waiter role by time at a rate of 100.
            PaymentStrategy strategy = new PaymentStrategy(Guid.next(), ann, day.minusDays(1).toDate(), day.plusDays(2).toDate(),
                    null, waiter, RoleScheduleType.BYTIME);
            server.entityManager.save(strategy);
            strategy.setPayment(waiter, RoleScheduleType.BYTIME, new BigDecimal("100"), null);
        }));
        shift(ann, 9, 12);
        shift(ann, 14, 18);

        RpcClient.inside(server, rpc -> {
            List<AttendanceInfoForDay> days = attendance(rpc).get(ann);
            // Two shifts on the same day give a single day entry.
            assertEquals(1, days.size());
            // 3 hours (9 to 12) plus 4 hours (14 to 18) make 7 hours, or 420 minutes; the gap
            // between the shifts is not counted.
            assertEquals(7 * 60, days.get(0).getTotalMinutes());

            // an employee at work with no role: the report names him and the day instead
            User bob = employee(null);
            shift(bob, 10, 11);
            // Bob's shift falls on the same day, so the same call now meets an attendance with no
            // role.
            try {
                attendance(rpc);
                fail("attendance without a role was counted");
            } catch (DisplayableException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(bob.getName()));
            }
        });
    }
}
