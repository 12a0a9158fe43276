package resto.back.store;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;

import resto.RestoException;
import resto.back.accounting.AccountingTransaction;
import resto.back.documents.AbstractDocument;
import resto.back.documents.ProcessableDocument;
import resto.back.documents.AbstractDocumentListRecord;
import resto.back.documents.AccountingDocumentListRecord;
import resto.back.documents.DocumentItem;
import resto.back.store.recompute.AccountingMethod;
import resto.back.store.recompute.service.fifo.FIFOAccountingMethodProcessor;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.utils.DecimalUtils;

/**
 * Document that moves products on stores (invoices, write-offs, orders to suppliers...). The
 * accounting transactions that processing the document makes (the store balances, the reports and
 * the database shrink read them) name it by its id; undoing the processing deletes them.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractStoreDocument<T extends DocumentItem> extends AbstractDocument<T> implements ProcessableDocument<T> {

    protected AbstractStoreDocument() {
    }

    protected AbstractStoreDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull Date dateIncoming) {
        super(documentNumber, dateIncoming);
    }

    /**
     * All the stores the document touches.
     */
    @org.jetbrains.annotations.NotNull
    public abstract Set<Store> getAllStores();

    /** Строка списка с складами документа. */
    @Override
    public AbstractDocumentListRecord createRecord() {
        return new AccountingDocumentListRecord(this, null, null, null);
    }

    @Override
    protected void doUndoProcess() {
        // Fetches the transactions by the document id, ordered by date, and deletes each one. A
        // document without transactions deletes nothing.
        for (AccountingTransaction transaction : readDatabase(() -> HibernateUtil.fetchAll(AccountingTransaction.class,
                AccountingTransaction.DOCUMENT_ID.isEqualTo(getId()), AccountingTransaction.DATE, true))) {
            transaction.delete();
        }
    }

    /**
     * Cost of the amount of the product on the store at the document date, by the store's
     * accounting method: the costs of the earliest incomes still there (FIFO), or the average cost
     * of the product's balance there (zero when there is none).
     */
    @org.jetbrains.annotations.NotNull
    protected BigDecimal getStoreCost(@org.jetbrains.annotations.NotNull Store store,
                                      @org.jetbrains.annotations.NotNull Product product,
                                      @org.jetbrains.annotations.NotNull BigDecimal amount) {
        if (store.getAccountingMethod() == AccountingMethod.FIFO) {
            // The FIFO cost comes from the processor and is rounded to money. The read joins the
            // current session or runs in a read-only one.
            return DecimalUtils.MATH_MONEY_STRATEGY.round(readDatabase(() -> RestoServiceLocator.get(FIFOAccountingMethodProcessor.class)
                    .getWriteoffCost(store, product, getDateIncoming(), amount)));
        }
        StoreBalance balance = readDatabase(() -> StoreService.getStoresProductsBalanceForStoresProducts(getDateIncoming(),
                Collections.singleton(store), Collections.singleton(product))).getBalance(store);
        // No balance, or a zero or negative amount on the store, gives zero cost. This avoids a
        // division by zero and a cost taken from a negative balance.
        if (balance == null || balance.getAmount(product).signum() <= 0) {
            return BigDecimal.ZERO;
        }
        // Multiplies before dividing, so rounding happens once. Example: a balance sum of 100 for
        // amount 4 and a write-off of 3 give 100 * 3 / 4 = 75.
        return DecimalUtils.MATH_MONEY_STRATEGY.divide(balance.getSum(product).multiply(amount), balance.getAmount(product));
    }

    /**
     * Reads the database: in the Hibernate session of the transaction (db-mode), else in a
     * read-only session of its own.
     */
    private static <T> T readDatabase(@org.jetbrains.annotations.NotNull Callable<T> read) {
        // Inside an open session the read runs in the caller's session and transaction. Exceptions
        // of the callable go through RestoException.rethrow.
        if (HibernateSession.isOpened()) {
            try {
                return read.call();
            } catch (Exception e) {
                throw RestoException.rethrow(e);
            }
        }
        // Without a session the read goes through the executor, in a read-only session of its own.
        return RestoServiceLocator.get(RestoExecutor.class).execUnsafe(() -> HibernateSession.execReadonly(read));
    }
}
