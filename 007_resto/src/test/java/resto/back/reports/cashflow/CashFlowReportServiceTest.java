/*
 * Tests the cash flow report RPC. It saves accounts and two operational cash flow categories, then
 * posts 100 from revenue to cash as sales and 30 from cash to rent as rent payments, all at noon
 * of one random day. It reads the cash account's incoming and outgoing sums per category. A user
 * allowed the OLAP transactions report sees two categories, one with 100 in and one with 30 out. A
 * user with no permissions gets an error naming the permission's code.
 */
package resto.back.reports.cashflow;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.LocalDate;
import org.junit.Test;

import resto.DisplayableException;
import resto.TestServer;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.CashFlowCategory;
import resto.back.accounting.CashFlowType;
import resto.back.accounting.ChartOfAccounts;
import resto.back.accounting.TransactionType;
import resto.back.reports.olap.engine.Report;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.front.User;
import resto.front.delivery.DeliverySettings;
import resto.localization.LocalizedMessagesImpl;
import resto.permissions.Permission;
import resto.permissions.PermissionState;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The cash flow report: the money that came to and left the cash accounts in the period, by the
 * cash flow categories of the transactions.
 */
public class CashFlowReportServiceTest {

    private final TestServer server = new TestServer(CashFlowReportService.class, Account.class, AccountingTransaction.class,
            CashFlowCategory.class, CafeSetup.class, DeliverySettings.class, User.class, Role.class, EdiSystem.class)
            .createSchema().loaded(0);
    /**
     * A random day within about 27 years of 1980, so transactions from other runs are unlikely to
     * fall in the period.
     */
    private final LocalDate day = new LocalDate(1980, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000));
    /**
     * The name carries a fresh Guid because cashByCategory picks rows by account name, so cash
     * accounts from other runs cannot match.
     */
    private final Account cash = new Account(Guid.next(), AccountType.CASH, "1", "Cash " + Guid.next(), "");
    private final Account revenue = new Account(Guid.next(), AccountType.INCOME, "4", "Revenue", "");
    private final Account rent = new Account(Guid.next(), AccountType.EXPENSES, "5", "Rent", "");
    /**
     * Both categories are set in the setup transaction before any post uses them.
     */
    private CashFlowCategory sales;
    private CashFlowCategory rentPayments;

    private void post(Account from, Account to, String sum, CashFlowCategory category) {
        AccountingTransaction transaction = new AccountingTransaction(day.toDateTimeAtStartOfDay().plusHours(12).toDate(),
                TransactionType.CUSTOM, new AccountingTransactionPart(from), new AccountingTransactionPart(to), new BigDecimal(sum));
        // The category decides which report row the sum falls in.
        transaction.setCashFlowCategory(category);
        server.run(() -> HibernateSession.exec(() -> {
            HibernateSession.get().save(transaction);
        }));
    }

    private User user(Permission... permissions) {
        return server.call(() -> server.entityManager.callTransacted(() -> {
            Role role = new Role(Guid.next(), new LocalizedMessagesImpl("role"), "r", null);
            for (Permission permission : permissions) {
                role.setPermission(permission, PermissionState.ALLOW);
            }
            server.entityManager.save(role);
            return new User(Guid.next(), "Accountant", role, null, null, false, false, true, false);
        }));
    }

    /** Incoming and outgoing money of the cash account by category, as "category: in out". */
    private Map<String, String> cashByCategory(Report report) {
        // A TreeMap keeps the categories in a fixed order in failure messages.
        Map<String, String> result = new java.util.TreeMap<>();
        for (Map<String, Object> row : report.getData()) {
            // Rows of other accounts, such as revenue and rent, are skipped.
            if (cash.getName().equals(row.get("Account.Name"))) {
                // stripTrailingZeros and toPlainString turn 100.00 into 100 and 0.00 into 0, so
                // the strings match regardless of scale; the sales posting gives "100 0".
                result.put(String.valueOf(row.get("CashFlowCategory.HierarchyLevel1")),
                        ((BigDecimal) row.get("Sum.Incoming")).stripTrailingZeros().toPlainString() + " "
                                + ((BigDecimal) row.get("Sum.Outgoing")).stripTrailingZeros().toPlainString());
            }
        }
        return result;
    }

    @Test
    public void moneyOfTheCashAccountsByCategory() {
        server.run(() -> server.entityManager.runTransacted(() -> {
            Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
            if (server.entityManager.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                server.entityManager.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
            }
            new CafeSetup(Guid.next(), new ChartOfAccounts(), new DeliverySettings(Guid.next()));
            server.entityManager.save(cash);
            server.entityManager.save(revenue);
            server.entityManager.save(rent);
            // Both categories are operational, with different names and codes.
            sales = new CashFlowCategory(Guid.next(), new LocalizedMessagesImpl("Sales"), "S", null, CashFlowType.OPERATIONAL);
            rentPayments = new CashFlowCategory(Guid.next(), new LocalizedMessagesImpl("Rent"), "R", null, CashFlowType.OPERATIONAL);
            server.entityManager.save(sales);
            server.entityManager.save(rentPayments);
        }));
        post(revenue, cash, "100", sales);
        post(cash, rent, "30", rentPayments);

        // Converts the Joda day into the java.time date that the report call takes.
        java.time.LocalDate from = java.time.LocalDate.of(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth());
        RpcClient.inside(server, rpc -> {
            rpc.as(user(Permission.CAN_VIEW_OLAP_TRANSACTIONS_REPORT));
            // The period runs from the day to the next day.
            Report report = (Report) rpc.call("cashFlowReportService", "buildCashFlowReport", from, from.plusDays(1), null);
            Map<String, String> byCategory = cashByCategory(report);
            // One entry each for sales and rent payments.
            assertEquals(2, byCategory.size());
            // Revenue into cash gives 100 in and 0 out, and cash into rent gives 0 in and 30 out.
            assertTrue(byCategory.toString(), byCategory.containsValue("100 0"));
            assertTrue(byCategory.toString(), byCategory.containsValue("0 30"));

            // A role that allows nothing.
            rpc.as(user());
            try {
                rpc.call("cashFlowReportService", "buildCashFlowReport", from, from.plusDays(1), null);
                fail("the report was built without the permission");
            } catch (DisplayableException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(Permission.CAN_VIEW_OLAP_TRANSACTIONS_REPORT.getCode()));
            }
        });
    }
}
