/*
 * Tests of the monthly budget-plan service over RPC, made as users whose roles hold given
 * permissions. Each test instance picks a random month, starting at 2100 and up to 4,000 months
 * later, so plans saved by other runs on the same database rarely share it. A test that saves
 * plans deletes them in a finally block, which keeps its month free for later runs. The tests
 * check which permissions allow a save, that a month takes only one plan, that the list is bounded
 * by month, and that item lookup covers the months of the period.
 */
package resto.back.reports.budget;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.junit.Test;

import resto.DisplayableException;
import resto.TestServer;
import resto.back.documents.DocumentStatus;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.db.PredefinedGuids;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.event.UserEvent;
import resto.front.Role;
import resto.front.User;
import resto.localization.LocalizedMessagesImpl;
import resto.permissions.Permission;
import resto.permissions.PermissionState;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Monthly budget plans: a month has one plan; saving one needs the permission to edit budgets
 * (and, for a new plan, to set their status).
 */
public class MonthlyPnLBudgetServiceTest {

    private final TestServer server = new TestServer(MonthlyPnLBudgetService.class, BudgetPlan.class, BudgetPlanItem.class,
            BudgetPlanItemAccount.class, UserEvent.class, User.class, Role.class, EdiSystem.class).createSchema().loaded(0);
    /** A month of its own, so that plans of other runs on the same database do not count. */
    private final DateTime month = new DateTime(2100, 1, 1, 0, 0).plusMonths(ThreadLocalRandom.current().nextInt(4_000));

    /**
     * Each call makes and saves a new role that allows just the given permissions; with none, the
     * role allows nothing. The user is returned without being saved.
     */
    private User user(Permission... permissions) {
        return server.call(() -> server.entityManager.callTransacted(() -> {
            Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
            // The predefined EDI system is saved only when it is missing, so repeated runs do not
            // add it twice.
            if (server.entityManager.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                server.entityManager.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
            }
            Role role = new Role(Guid.next(), new LocalizedMessagesImpl("role"), "r", null);
            for (Permission permission : permissions) {
                role.setPermission(permission, PermissionState.ALLOW);
            }
            server.entityManager.save(role);
            return new User(Guid.next(), "Manager", role, null, null, false, false, true, false);
        }));
    }

    /**
     * A new NEW monthly plan with a fresh id, starting on the given month's first instant.
     */
    private static BudgetPlanDocumentListRecord plan(DateTime month, String number) {
        BudgetPlanDocumentListRecord plan = new BudgetPlanDocumentListRecord();
        plan.setBudgetId(Guid.next());
        plan.setNumber(number);
        plan.setStartDate(month.toDate());
        plan.setBudgetType(BudgetType.MON);
        plan.setDocumentStatus(DocumentStatus.NEW);
        return plan;
    }

    /**
     * Only a DisplayableException counts as a refusal; any other exception, and the AssertionError
     * from fail, escape to fail the test.
     */
    private static void assertRefused(RpcClient rpc, BudgetPlanDocumentListRecord plan) throws Exception {
        try {
            rpc.call("accounting_month_budget_service", "saveBudgetPlan", plan);
            fail("the plan was saved");
        } catch (DisplayableException expected) {
            // refused
        }
    }

    @Test
    public void planOfAMonthIsSavedByAnEditorOnce() {
        BudgetPlanDocumentListRecord first = plan(month, "M-1");
        RpcClient.inside(server, rpc -> {
            // rpc.as switches the caller for the calls that follow, until it is switched again.
            rpc.as(user(Permission.CAN_EDIT_BUDGET));
            // a new plan needs the permission to set the status too
            assertRefused(rpc, first);
            // A user with no permissions is refused as well.
            rpc.as(user());
            assertRefused(rpc, first);

            rpc.as(user(Permission.CAN_EDIT_BUDGET, Permission.CAN_EDIT_STATUS_BUDGET));
            rpc.call("accounting_month_budget_service", "saveBudgetPlan", first);
            try {
                Collection<?> listed = (Collection<?>) rpc.call("accounting_month_budget_service", "getBudgetPlanList",
                        month.toDate(), month.plusMonths(1).minusDays(1).toDate());
                assertEquals(1, listed.size());
                assertEquals("M-1", ((BudgetPlanDocumentListRecord) listed.iterator().next()).getNumber());
                // The following month holds no plan, so the list is bounded by the month.
                assertTrue(((Collection<?>) rpc.call("accounting_month_budget_service", "getBudgetPlanList",
                        month.plusMonths(1).toDate(), month.plusMonths(2).toDate())).isEmpty());

                // A second plan for the same month is refused, even from a user allowed to save.
                assertRefused(rpc, plan(month, "M-2"));
            } finally {
                // a deleted plan leaves the month free for the runs that follow on the same database
                rpc.call("accounting_month_budget_service", "setDeletedStatus", first, true);
            }
        });
    }

    @Test
    public void planIsSavedByAUserWhoseOwnPermissionsAllowIt() {
        BudgetPlanDocumentListRecord plan = plan(month, "M-1");
        RpcClient.inside(server, rpc -> {
            User editor = user();
            // User's private permissions field is opened to give this user rights of its own,
            // while its role still allows nothing.
            Field own = User.class.getDeclaredField("permissions");
            own.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Permission, PermissionState> states = (Map<Permission, PermissionState>) own.get(editor);
            // The save below succeeds only because these own permissions count, and only because
            // the map can be changed in place.
            states.put(Permission.CAN_EDIT_BUDGET, PermissionState.ALLOW);
            states.put(Permission.CAN_EDIT_STATUS_BUDGET, PermissionState.ALLOW);
            rpc.as(editor);
            rpc.call("accounting_month_budget_service", "saveBudgetPlan", plan);
            // Deleted straight away, leaving the month free.
            rpc.call("accounting_month_budget_service", "setDeletedStatus", plan, true);
        });
    }

    @Test
    public void incomePlansOfTwoMonthsGiveTheDaysOfBothMonths() {
        server.run(() -> server.entityManager.runTransacted(() -> {
            // the monthly indicators that the items of a plan are made for
            for (BudgetPlanNodeType type : MonthlyPnLBudgetService.MONTHLY_NODE_TYPES) {
                if (server.entityManager.getAllNotDeletedCopy(BudgetPlanItemAccount.class).stream().noneMatch(a -> a.getItemType() == type)) {
                    server.entityManager.save(new BudgetPlanItemAccount(Guid.next(), new LocalizableValue(type.name()), type));
                }
            }
        }));
        BudgetPlanDocumentListRecord first = plan(month, "M-1");
        // The second plan is for the month after, so that the two plans do not collide.
        BudgetPlanDocumentListRecord second = plan(month.plusMonths(1), "M-2");
        RpcClient.inside(server, rpc -> {
            rpc.as(user(Permission.CAN_EDIT_BUDGET, Permission.CAN_EDIT_STATUS_BUDGET));
            rpc.call("accounting_month_budget_service", "saveBudgetPlan", first);
            rpc.call("accounting_month_budget_service", "saveBudgetPlan", second);
            try {
                // Called directly on the server; the period runs from the first month's first day
                // to the last day of the second month.
                Map<Date, BudgetPlanDocumentItemListRecord> items = server.call(() -> MonthlyPnLBudgetService.getBudgetItemsForPeriod(
                        month.toDate(), month.plusMonths(2).minusDays(1).toDate(), null));
                // Each month's start date must appear among the keys.
                assertTrue(items.containsKey(month.toDate()));
                assertTrue(items.containsKey(month.plusMonths(1).toDate()));
            } finally {
                // Both plans are deleted even if the checks above fail.
                rpc.call("accounting_month_budget_service", "setDeletedStatus", first, true);
                rpc.call("accounting_month_budget_service", "setDeletedStatus", second, true);
            }
        });
    }
}
