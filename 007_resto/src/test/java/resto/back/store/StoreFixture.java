package resto.back.store;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.TestServer;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.ChartOfAccounts;
import resto.chain.corporation.Corporation;
import resto.db.AsyncEntityManager;
import resto.db.EntitiesFlushTimer;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.front.User;
import resto.front.delivery.DeliverySettings;
import resto.front.processing.SalesDocumentHeader;
import resto.front.processing.WriteoffDocumentHeader;
import resto.localization.LocalizedMessagesImpl;
import resto.permissions.Permission;
import resto.permissions.PermissionState;

/**
 * A store with a product on it, a supplier, an expense and a revenue account, saved in a test server,
 * and the store documents the tests process: incoming invoices, write-offs and sales documents.
 */
public class StoreFixture {

    public final TestServer server;
    public final AsyncEntityManager em;
    public final Store store = new Store(Guid.next(), "1", "Bar", "", null);
    public final Product tea = new Product(Guid.next(), ProductType.GOODS, "Tea", null, null);
    public final Account expenses = new Account(Guid.next(), AccountType.EXPENSES, "9", "Spoilage", "");
    public final Account revenue = new Account(Guid.next(), AccountType.INCOME, "4", "Revenue", "");
    /**
     * Set into the chart of accounts below, then saved on its own.
     */
    public final Account suppliers = new Account(Guid.next(), AccountType.SUPPLIERS_LIABILITY, "2.01", "Suppliers", "");
    public final Account revenueIncoming = new Account(Guid.next(), AccountType.INCOME, "4.04", "Revenue incoming", "");
    public User supplier;

    /**
     * The service and entity classes a test needs besides the fixture's own; they go after them in
     * the server's list.
     */
    public StoreFixture(Class<?>... services) {
        Class<?>[] classes = {IncomingInvoice.class, IncomingInvoiceItem.class, WriteoffDocument.class, WriteoffDocumentItem.class,
                Store.class, Account.class, Product.class, CafeSetup.class, Corporation.class, DeliverySettings.class, User.class, EdiSystem.class,
                resto.back.accounting.AccountingTransaction.class, ProductIncomeTransaction.class};
        // copyOf leaves room at the end, which arraycopy fills with the services.
        Class<?>[] all = java.util.Arrays.copyOf(classes, classes.length + services.length);
        System.arraycopy(services, 0, all, classes.length, services.length);
        server = new TestServer(all).createSchema().loaded(0);
        em = server.entityManager;
        // The supplier is assigned inside the server's run, from the result of the transaction
        // that saves the accounts, the store and the tea.
        server.run(() -> supplier = em.callTransacted(() -> {
            // the cafe's accounts of the suppliers and of the incoming revenue, as the database setup makes them
            ChartOfAccounts accounts = new ChartOfAccounts();
            set(accounts, "suppliersAccount", suppliers);
            set(accounts, "revenueIncoming", revenueIncoming);
            new CafeSetup(Guid.next(), accounts, new DeliverySettings(Guid.next()));
            em.save(Entity.create(Corporation.class, Guid.next()));
            em.save(suppliers);
            em.save(revenueIncoming);
            // the EDI system of new users, in the database already unless it is a new one
            Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
            if (em.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                em.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
            }
            em.save(store);
            em.save(tea);
            em.save(expenses);
            em.save(revenue);
            return new User(Guid.next(), "Supplier", null, null, null, true, false, false, false);
        }));
    }

    /** A processed incoming invoice of the amount of tea for the sum. */
    public IncomingInvoice income(Date date, String amount, String sum) {
        IncomingInvoice invoice = server.call(() -> {
            // The document number is the first 8 characters of a new id's text, so calls rarely
            // share a number.
            IncomingInvoice document = new IncomingInvoice(date, supplier, Guid.next().toString().substring(0, 8));
            document.addItem(tea, store, new BigDecimal(amount), new BigDecimal(sum));
            // Processed at the document's own date, in a transaction of its own.
            em.runTransacted(() -> document.saveAndProcess(null, date));
            return document;
        });
        // The flush puts the document into the database now rather than at the server's next
        // periodic write, so a test can query it at once.
        flush();
        return invoice;
    }

    /** A processed write-off of the amount of tea to the expense account. */
    public WriteoffDocument writeoff(Date date, String amount) {
        WriteoffDocument writeoff = server.call(() -> {
            WriteoffDocument document = new WriteoffDocument(Guid.next().toString().substring(0, 8),
                    new WriteoffDocumentHeader(new DateTime(date), null, store, expenses, null));
            document.addItem(new WriteoffDocumentItem(document, 1, tea, new BigDecimal(amount)));
            em.runTransacted(() -> document.saveAndProcess(null, date));
            return document;
        });
        flush();
        return writeoff;
    }

    /** A processed sales document of the cash session (or of none) that sold the amount of tea for the sum. */
    public SalesDocument sale(DateTime date, @Nullable Guid sessionId, String amount, String sum) {
        // Unlike the invoice and the write-off, the whole sales document is built inside the
        // transaction.
        SalesDocument sale = server.call(() -> em.callTransacted(() -> {
            SalesDocument document = new SalesDocument(Guid.next().toString().substring(0, 8),
                    new SalesDocumentHeader(date, store, revenue, expenses, null, sessionId, false));
            document.addItem(new SalesDocumentItem(document, 1, tea, store, new BigDecimal(amount), new BigDecimal(sum)));
            document.saveAndProcess(null, date.toDate());
            return document;
        }));
        flush();
        return sale;
    }

    /** A user whose role allows the permissions (the test server must hold the Role class). */
    public User user(Permission... permissions) {
        return server.call(() -> em.callTransacted(() -> {
            Role role = new Role(Guid.next(), new LocalizedMessagesImpl("role"), "r", null);
            for (Permission permission : permissions) {
                role.setPermission(permission, PermissionState.ALLOW);
            }
            em.save(role);
            return new User(Guid.next(), "Manager", role, null, null, false, false, true, false);
        }));
    }

    /** Writes the changes of the entity manager to the database, as the server does every few seconds. */
    public void flush() {
        // The timer's own flush, called right away on the server.
        server.run(() -> server.get(EntitiesFlushTimer.class).flushOnStartup());
    }

    /** Sets a field that the back office sets through the entity's editor. */
    public static void set(Object target, String field, Object value) {
        try {
            // getDeclaredField looks only at the target's own class, so a field declared in a
            // superclass is not found.
            java.lang.reflect.Field declared = target.getClass().getDeclaredField(field);
            declared.setAccessible(true);
            declared.set(target, value);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test rather than being passed over.
            throw new AssertionError(e);
        }
    }
}
