/*
 * Tests the profit and loss report RPC. It saves a cafe setup, a corporation, and cash, income and
 * expense accounts, posts transactions on three consecutive days, and reads the net profit for two
 * periods. A user whose role allows the P&L permission sees 70 over the first two days and 100
 * over the first day alone. A user with no permissions gets an error naming the permission's code.
 * The helpers build transactions at noon, roles allowing the given permissions, the report call
 * with totals only, and a lookup of the net profit cell.
 */
package resto.back.reports;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.LocalDate;
import org.junit.Test;

import resto.DisplayableException;
import resto.TestServer;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.pnl.PnLSelectionType;
import resto.back.reports.pnl.ProfitAndLossReport;
import resto.chain.corporation.Corporation;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.front.User;
import resto.localization.LocalizedMessagesImpl;
import resto.permissions.Permission;
import resto.permissions.PermissionState;
import resto.rpc.RpcClient;
import resto.utils.DateInfo;
import resto.utils.DataSetRow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The profit and loss report sums the turnovers of income and expense accounts within the period:
 * income counts positive, expenses negative, and the net profit is what is left.
 */
public class AccountingReportsServiceTest {

    private final TestServer server = new TestServer(AccountingReportsService.class, Account.class, AccountingTransaction.class,
            CafeSetup.class, Corporation.class, User.class, Role.class, EdiSystem.class)
            .createSchema().loaded(0);
    /** A day of its own, far in the past, so that transactions of other runs do not count. */
    private final LocalDate day = new LocalDate(1980, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000));
    /**
     * Codes and names are fixed, but each run gets new ids.
     */
    private final Account cash = new Account(Guid.next(), AccountType.CASH, "1", "Cash", "");
    private final Account revenue = new Account(Guid.next(), AccountType.INCOME, "4", "Revenue", "");
    private final Account rent = new Account(Guid.next(), AccountType.EXPENSES, "5", "Rent", "");

    private void post(LocalDate on, Account from, Account to, String sum) {
        // Dated at noon of the given day, with from as the first part and to as the second.
        AccountingTransaction transaction = new AccountingTransaction(on.toDateTimeAtStartOfDay().plusHours(12).toDate(),
                TransactionType.CUSTOM, new AccountingTransactionPart(from), new AccountingTransactionPart(to), new BigDecimal(sum));
        // Saved in a Hibernate session on the server.
        server.run(() -> HibernateSession.exec(() -> {
            HibernateSession.get().save(transaction);
        }));
    }

    private User user(Permission... permissions) {
        return server.entityManager.callTransacted(() -> {
            // Each call makes a new role, so permissions do not carry over between users. With no
            // arguments, the loop allows nothing.
            Role role = new Role(Guid.next(), new LocalizedMessagesImpl("role"), "r", null);
            for (Permission permission : permissions) {
                role.setPermission(permission, PermissionState.ALLOW);
            }
            server.entityManager.save(role);
            return new User(Guid.next(), "Manager", role, null, null, false, false, true, false);
        });
    }

    private ProfitAndLossReport profitAndLoss(RpcClient rpc, LocalDate from, LocalDate to) throws Exception {
        // Totals only, selected by date; the remaining arguments are passed positionally.
        return (ProfitAndLossReport) rpc.call("accounting_reports", "selectProfitAndLossByDateDepartmentConception",
                new DateInfo(from.toDate()), new DateInfo(to.toDate()), DateDetalization.TOTAL_ONLY, new BusinessDateSettings(),
                null, null, false, false, true, false, Collections.singletonList(PnLSelectionType.DATE));
    }

    /** The net profit: the total of the report's last (total) column in the net profit row. */
    private static BigDecimal netProfit(ProfitAndLossReport report) {
        Guid netProfitId = Guid.named("ProfitAndLossReport_net_income");
        ReportColumn total = report.getDataColumns().get(report.getDataColumns().size() - 1);
        for (DataSetRow row : report.getRows()) {
            // A row matches only if it has both the net profit id and the GROUP_TOTAL type; the
            // first such row wins.
            if (netProfitId.equals(report.getValue(row, report.getIdColumn()))
                    && ((ReportRow) row).getType() == ReportRowType.GROUP_TOTAL) {
                return (BigDecimal) report.getValue(row, total);
            }
        }
        // Fails the test if the report has no such row.
        throw new AssertionError("no net profit row");
    }

    @Test
    public void netProfitOfThePeriodIsIncomeLessExpensesAndNeedsThePermission() {
        server.run(() -> server.entityManager.runTransacted(() -> {
            server.entityManager.save(Entity.create(CafeSetup.class, Guid.next()));
            server.entityManager.save(Entity.create(Corporation.class, Guid.next()));
            // the EDI system of new users, in the database already unless it is a new one
            Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
            if (server.entityManager.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                server.entityManager.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
            }
            server.entityManager.save(cash);
            server.entityManager.save(revenue);
            server.entityManager.save(rent);
        }));
        // Revenue of 100 on the first day and rent of 30 on the second give 100 - 30 = 70 over
        // both days.
        post(day, revenue, cash, "100");
        post(day.plusDays(1), cash, rent, "30");
        // the day after the period
        post(day.plusDays(2), revenue, cash, "1000");

        RpcClient.inside(server, rpc -> {
            rpc.as(user(Permission.CAN_VIEW_PANDL_REPORT));
            // compareTo is used rather than equals, because BigDecimal equals also compares scale:
            // 70 and 70.00 are not equal, but compareTo returns 0.
            assertEquals(0, new BigDecimal("70").compareTo(netProfit(profitAndLoss(rpc, day, day.plusDays(1)))));
            // On the first day alone there is 100 of income and no expense.
            assertEquals(0, new BigDecimal("100").compareTo(netProfit(profitAndLoss(rpc, day, day))));

            // A role that allows nothing.
            rpc.as(user());
            try {
                profitAndLoss(rpc, day, day.plusDays(1));
                fail("the report was built without the permission");
            } catch (DisplayableException expected) {
                // The refusal must name the missing permission's code.
                assertTrue(expected.getMessage(), expected.getMessage().contains(Permission.CAN_VIEW_PANDL_REPORT.getCode()));
            }
        });
    }
}
