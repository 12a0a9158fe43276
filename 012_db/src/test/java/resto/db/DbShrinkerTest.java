package resto.db;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import resto.TestProperties;
import resto.TestServer;
import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.ChartOfAccounts;
import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.store.IncomingInvoice;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.Store;
import resto.back.store.StoreBalance;
import resto.back.store.StoreService;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.CafeSetup;
import resto.front.User;
import resto.front.delivery.DeliverySettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The database shrink of the db-shrink exclusive mode ({@link DbShrinkRuntimeManager}) to the date
 * of the setting db-shrink-date. The shrink deletes from every entity of the class path, so the
 * server maps them all; it works on the whole database, so each test shrinks to a date of its own,
 * long before the data of the other tests.
 */
public class DbShrinkerTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86 400 000.
     */
    private static final long DAY = 86_400_000L;

    private TestServer server;
    private AsyncEntityManager em;
    private Date date;
    private final Store store = new Store(Guid.next(), "1", "Bar", "", null);
    private final Product tea = new Product(Guid.next(), ProductType.GOODS, "Tea", null, null);
    private final Account suppliers = new Account(Guid.next(), null, "2.01", "Suppliers", "");
    private User supplier;

    /** A server that shrinks to the date, with the cafe's opening balance and suppliers accounts, a store and a product. */
    private void start(String shrinkDate) {
        server = new TestServer(TestProperties.of("db-shrink-date", shrinkDate),
                new ClassPathEntityClassesResolver().getEntityClasses().toArray(new Class[0])).createSchema().loaded(0);
        em = server.entityManager;
        // The setting parsed back to a Date; every day offset in income() and balances() counts
        // from it.
        date = server.properties.getDbShrinkDate();
        server.run(() -> {
            supplier = em.callTransacted(() -> {
                // the cafe's accounts, as the database setup makes them
                Account openingBalance = new Account(Guid.next(), null, "3.01", "Opening balance", "");
                ChartOfAccounts accounts = new ChartOfAccounts();
                set(accounts, "openingBalance", openingBalance);
                set(accounts, "suppliersAccount", suppliers);
                em.save(openingBalance);
                em.save(suppliers);
                new CafeSetup(Guid.next(), accounts, new DeliverySettings(Guid.next()));
                Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
                // Saved only when absent, because the database outlives a single test and an
                // earlier test may have saved it.
                if (em.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                    em.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
                }
                em.save(store);
                em.save(tea);
                // The supplier is returned out of the transaction; the invoices and the debt query
                // use it.
                return new User(Guid.next(), "Supplier", null, null, null, true, false, false, false);
            });
            // the record of the shrinks, which a database holds from its setup
            HibernateSession.exec(() -> {
                // Kept to a single row, because the test reads it back with uniqueResultStrict.
                if (TypedCriteria.forClass(DbShrinkInfo.class).uniqueResult() == null) {
                    HibernateSession.get().save(new DbShrinkInfo(Guid.next()));
                }
            });
        });
    }

    /** A processed incoming invoice of 2 tea for 100, some days after the shrink date (before it: days < 0). */
    private IncomingInvoice income(int days) {
        // days * DAY is a long product, so large offsets do not overflow int. Example: with the
        // date 2001.03.10, income(-5) is dated 2001.03.05.
        Date incoming = new Date(date.getTime() + days * DAY);
        IncomingInvoice invoice = new IncomingInvoice(incoming, supplier, "1");
        invoice.addItem(tea, store, new BigDecimal("2"), new BigDecimal("100"));
        em.runTransacted(() -> invoice.saveAndProcess(null, incoming));
        server.get(EntitiesFlushTimer.class).flushOnStartup();
        return invoice;
    }

    /** Amount and sum of tea on the store and the debt to the supplier, some days after the shrink date. */
    private String balances(int days) {
        Date at = new Date(date.getTime() + days * DAY);
        return HibernateSession.execReadonly(() -> {
            StoreBalance balance = StoreService.getStoresProductsBalanceForStoresProducts(at, Collections.singleton(store), null)
                    .getBalance(store);
            // Gives "amount sum debt", or "0 0 debt" when the store has no balance. Example: one
            // invoice of 2 tea for 100 gives "2 100 -100", since the supplier's account carries
            // -100.
            return (balance == null ? "0 0" : balance.getAmount(tea).stripTrailingZeros().toPlainString() + " "
                    + balance.getSum(tea).stripTrailingZeros().toPlainString()) + " "
                    + RestoServiceLocator.get(TransactionsDao.class).getTotalSum(at, suppliers, null, supplier).stripTrailingZeros().toPlainString();
        });
    }

    @Test
    public void rowsBeforeTheDateGiveWayToTheOpeningBalancesAndTheBalancesStay() {
        start("2001.03.10");
        server.run(() -> {
            IncomingInvoice before = income(-5);
            IncomingInvoice after = income(2);
            // A day after the date only the invoice at -5 counts. Three days after, the one at +2
            // adds 2 tea and 100.
            assertEquals("2 100 -100", balances(1));
            assertEquals("4 200 -200", balances(3));

            new DbShrinkRuntimeManager(server.properties).shrinkDatabase();

            HibernateSession.execReadonly(() -> {
                assertNull(HibernateSession.get().get(IncomingInvoice.class, before.getId()));
                assertNotNull(HibernateSession.get().get(IncomingInvoice.class, after.getId()));
                assertTrue(TypedCriteria.forClass(AccountingTransaction.class).add(AccountingTransaction.DATE.lessThan(date)).list().isEmpty());
                // the date of the last shrink only moves forward
                assertFalse(TypedCriteria.forClass(DbShrinkInfo.class).uniqueResultStrict().getLastDbShrinkDate().before(date));
            });
            // At the date itself the balances now read zero. From a day after, they match what
            // they were before the shrink, though the invoice at -5 is gone.
            assertEquals("0 0 0", balances(0));
            assertEquals("2 100 -100", balances(1));
            assertEquals("4 200 -200", balances(3));
        });
    }

    @Test
    public void shrinkThatLosesABalanceIsIncomplete() {
        // A date of its own, a month before the other test's date.
        start("2001.02.10");
        server.run(() -> {
            income(-5);
            // a sum put on the store without a product: the opening balances of the stores are by product
            HibernateSession.exec(() -> HibernateSession.get().save(new AccountingTransaction(new Date(date.getTime() - 3 * DAY),
                    TransactionType.CUSTOM, new AccountingTransactionPart(suppliers, supplier), new AccountingTransactionPart(store), new BigDecimal("7"))));
            try {
                new DbShrinkRuntimeManager(server.properties).shrinkDatabase();
                fail("The shrink lost the sum on the store");
            } catch (IncompleteDbShrinkException e) {
                // The shrinker's failure comes as the cause, and its message names SUM_BY_ACCOUNT,
                // the sum the shrink would lose.
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("SUM_BY_ACCOUNT"));
            }
        });
    }

    /**
     * Writes a private field by reflection. A missing field fails the test as an AssertionError,
     * not as a checked exception.
     */
    private static void set(Object target, String field, Object value) {
        try {
            Field declared = target.getClass().getDeclaredField(field);
            declared.setAccessible(true);
            declared.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
