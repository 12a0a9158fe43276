package resto.back.store;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import resto.TestServer;
import resto.back.accounting.AccountingTransaction;
import resto.back.documents.DocumentStatus;
import resto.db.AsyncEntityManager;
import resto.db.EntitiesFlushTimer;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.CafeSetup;
import resto.front.User;

import static org.junit.Assert.assertEquals;

/**
 * Processed store documents make the transactions that the store balances are read from, and
 * undoing the processing removes them.
 */
public class StoreDocumentsTest {

    /**
     * Loaded at revision 0 with a fresh schema for each test.
     */
    private final TestServer server = new TestServer(IncomingInvoice.class, IncomingInvoiceItem.class, Store.class,
            Product.class, CafeSetup.class, User.class, EdiSystem.class, AccountingTransaction.class, ProductIncomeTransaction.class)
            .createSchema().loaded(0);
    private final AsyncEntityManager em = server.entityManager;
    /** Writes the changes of the entity manager to the database, as the server does every few seconds. */
    private final EntitiesFlushTimer flushTimer = server.get(EntitiesFlushTimer.class);
    /**
     * All documents share this date, and the balance is asked at one millisecond later so that
     * documents dated exactly here are included.
     */
    private final Date date = new Date();
    private final Store store = new Store(Guid.next(), "1", "Bar", "", null);
    private final Product tea = new Product(Guid.next(), ProductType.GOODS, "Tea", null, null);
    private final Product sugar = new Product(Guid.next(), ProductType.GOODS, "Sugar", null, null);

    /** Amount and sum of the product on the store after the documents, as the database has them. */
    private String balance(Product product) {
        // The balance is read from the database, so changes still held by the entity manager are
        // written first.
        flushTimer.flushOnStartup();
        StoreBalance balance = HibernateSession.execReadonly(() -> StoreService.getStoresProductsBalanceForStoresProducts(
                new Date(date.getTime() + 1), Collections.singleton(store), null)).getBalance(store);
        // A store with no transactions has no balance, shown as "0 0". stripTrailingZeros turns
        // 2.000 into 2, but it turns 100 into 1E+2, and toPlainString gives back "100".
        return balance == null ? "0 0" : balance.getAmount(product).stripTrailingZeros().toPlainString() + " "
                + balance.getSum(product).stripTrailingZeros().toPlainString();
    }

    @Test
    public void processedIncomingInvoiceRaisesTheBalancesOfItsProductsAndUndoRestoresThem() {
        server.run(() -> {
            User supplier = em.callTransacted(() -> {
                em.save(Entity.create(CafeSetup.class, Guid.next()));
                // the EDI system of new users, in the database already unless it is a new one
                Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
                // Save the EDI system only if it is missing, so that saving it twice cannot fail.
                if (em.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                    em.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
                }
                em.save(store);
                em.save(tea);
                em.save(sugar);
                return new User(Guid.next(), "Supplier", null, null, null, true, false, false, false);
            });
            IncomingInvoice invoice = new IncomingInvoice(date, supplier, "1");
            invoice.addItem(tea, store, new BigDecimal("2"), new BigDecimal("100"));
            invoice.addItem(sugar, store, new BigDecimal("3"), new BigDecimal("30"));
            // Processing makes the transactions that the balance is read from. The last figure of
            // an item is its sum: 2 of tea for 100 gives "2 100".
            em.runTransacted(() -> invoice.saveAndProcess(null, date));
            assertEquals("2 100", balance(tea));
            assertEquals("3 30", balance(sugar));

            // Setting the status back to NEW undoes the processing and removes the transactions,
            // so no balance is left.
            em.runTransacted(() -> invoice.saveWithStatus(DocumentStatus.NEW));
            assertEquals("0 0", balance(tea));
            assertEquals("0 0", balance(sugar));
        });
    }
}
