/*
 * Tests the budget plan service over RPC. A PnL plan saved for a random future year must appear in
 * that year's list with its number and start date, and must not appear in the next year's list. A
 * second plan for the same year must be refused with an error naming the year. The finally block
 * marks the first plan deleted whatever the outcome.
 */
package resto.back.reports.budget;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.junit.Test;

import resto.DisplayableException;
import resto.TestServer;
import resto.back.documents.DocumentStatus;
import resto.db.Guid;
import resto.event.UserEvent;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Budget plans are saved and listed by the year they are for; a year has one plan that is not
 * deleted.
 */
public class AnnualPnLBudgetServiceTest {

    private final TestServer server = new TestServer(AnnualPnLBudgetService.class, BudgetPlan.class, BudgetPlanItem.class,
            BudgetPlanItemAccount.class, UserEvent.class)
            .createSchema().loaded(0);

    /**
     * Builds a new PnL plan record with a fresh budget id, status NEW and a start of January 1 of
     * the year.
     */
    private static BudgetPlanDocumentListRecord plan(int year, String number) {
        BudgetPlanDocumentListRecord plan = new BudgetPlanDocumentListRecord();
        plan.setBudgetId(Guid.next());
        plan.setNumber(number);
        plan.setStartDate(new DateTime(year, 1, 1, 0, 0).toDate());
        plan.setBudgetType(BudgetType.PNL);
        plan.setDocumentStatus(DocumentStatus.NEW);
        return plan;
    }

    @Test
    public void savedPlanIsListedForItsYearAndASecondPlanOfTheYearIsRefused() {
        // a year of its own, so that plans of other runs on the same database do not count
        int year = 2100 + ThreadLocalRandom.current().nextInt(400);
        BudgetPlanDocumentListRecord first = plan(year, "B-1");
        RpcClient.inside(server, rpc -> {
            rpc.call("accounting_budget_plan_service", "saveBudgetPlan", first);
            try {
                BudgetPlanDocumentListRecord saved = null;
                // Lists the plans from year to year; the loop picks this plan by id from any
                // others of that year.
                for (Object listed : (Collection<?>) rpc.call("accounting_budget_plan_service", "getBudgetPlanList", year, year)) {
                    if (first.getBudgetId().equals(((BudgetPlanDocumentListRecord) listed).getBudgetId())) {
                        saved = (BudgetPlanDocumentListRecord) listed;
                    }
                }
                // If the plan was not listed, saved stays null and this line throws
                // NullPointerException, failing the test.
                assertEquals("B-1", saved.getNumber());
                // The returned start date is wrapped in a plain Date, so only the instant is
                // compared.
                assertEquals(new DateTime(year, 1, 1, 0, 0).toDate(), new Date(saved.getStartDate().getTime()));
                for (Object listed : (Collection<?>) rpc.call("accounting_budget_plan_service", "getBudgetPlanList", year + 1, year + 1)) {
                    // The plan must not be listed for the following year.
                    assertTrue(!first.getBudgetId().equals(((BudgetPlanDocumentListRecord) listed).getBudgetId()));
                }

                try {
                    // Same year, but a new id and number.
                    rpc.call("accounting_budget_plan_service", "saveBudgetPlan", plan(year, "B-2"));
                    fail("a second plan of the year was saved");
                } catch (DisplayableException expected) {
                    // The refusal must name the year.
                    assertTrue(expected.getMessage(), expected.getMessage().contains(String.valueOf(year)));
                }
            } finally {
                // a deleted plan leaves the year free for the runs that follow on the same database
                rpc.call("accounting_budget_plan_service", "setDeletedStatus", first, true);
            }
        });
    }
}
