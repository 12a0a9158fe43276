package resto.back.sales;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import resto.TestServer;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.TransactionType;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.CafeSessionProperties;

import static org.junit.Assert.assertEquals;

/**
 * A sale and a transaction that a writing session (one that gives the changed entities a new
 * revision) loads and leaves unchanged keep their revisions: the dirty check compares their
 * embedded values (the cash session, the sides of the transaction) by value.
 */
public class WritingSessionRevisionTest {

    private final TestServer server = new TestServer(OrderPaymentEvent.class, AccountingTransaction.class).createSchema();

    @Test
    public void loadedEntitiesKeepTheirRevisions() {
        server.run(() -> {
            // The cash session here is an embedded value, the kind whose comparison the test
            // checks.
            OrderPaymentEvent order = new OrderPaymentEvent(Guid.next(), Guid.next(), 12, new Date(),
                    new CafeSessionProperties(Guid.next(), 3));
            // The two sides of +2 and -2 are embedded values as well.
            AccountingTransaction transaction = new AccountingTransaction(new Date(), TransactionType.CUSTOM,
                    new AccountingTransactionPart(null, null, new BigDecimal("2")),
                    new AccountingTransactionPart(null, null, new BigDecimal("-2")), new BigDecimal("10"));
            // A writing session gives what it saves a new revision, and these are the revisions to
            // keep.
            HibernateSession.execAndUpdateRevision(() -> {
                HibernateSession.get().save(order);
                HibernateSession.get().save(transaction);
            });
            List<Integer> saved = revisions(order, transaction);

            // This session only loads. If the dirty check compared the embedded values by
            // identity, it would see both entities as changed and give them new revisions.
            HibernateSession.execAndUpdateRevision(() -> revisions(order, transaction));

            assertEquals(saved, revisions(order, transaction));
        });
    }

    /**
     * Each entity is read again from the database in a session of its own, so the revisions are
     * the stored ones and not those of the objects passed in.
     */
    private static List<Integer> revisions(CachedEntity... entities) {
        return HibernateSession.exec(() -> Arrays.stream(entities)
                .map(entity -> ((CachedEntity) HibernateSession.get().get(entity.getClass(), entity.getId())).getRevision())
                .collect(Collectors.toList()));
    }
}
