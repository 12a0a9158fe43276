package resto.back.accounting.dao;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.OrderPaymentTransaction;
import resto.db.Guid;

/**
 * Payment transactions of the orders the server has, read inside the caller's transaction.
 */
public class LoadedTransactions {

    @NotNull
    private final TransactionsDao transactionsDao;

    /**
     * The DAO needs an open Hibernate session. The caller has to hold one around each call.
     */
    public LoadedTransactions(@NotNull TransactionsDao transactionsDao) {
        this.transactionsDao = transactionsDao;
    }

    @NotNull
    public List<OrderPaymentTransaction> getByOrderIds(@NotNull Collection<Guid> orderIds) {
        return transactionsDao.getByOrderIds(orderIds);
    }
}
