package resto.front.processing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.Account;
import resto.back.store.Store;
import resto.config.Conception;
import resto.db.Guid;

/**
 * Header of a sales document: the store the sold products leave, the revenue account, the account
 * their cost goes to, and whether the sales were a banquet.
 */
public class SalesDocumentHeader extends DocumentHeader {

    @Nullable
    private final Store store;
    @Nullable
    private final Account account;
    @Nullable
    private final Account accountTo;
    private final boolean banquet;

    public SalesDocumentHeader(@NotNull DateTime date, @Nullable Store store, @Nullable Account account,
                               @Nullable Account accountTo, @Nullable Conception conception, @Nullable Guid sessionId,
                               boolean banquet) {
        super(date, conception, sessionId);
        this.store = store;
        this.account = account;
        this.accountTo = accountTo;
        this.banquet = banquet;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    /** Revenue account. */
    @Nullable
    public Account getAccount() {
        return account;
    }

    /** Account the cost of the sold products goes to. */
    @Nullable
    public Account getAccountTo() {
        return accountTo;
    }

    public boolean isBanquet() {
        return banquet;
    }

    @NotNull
    @Override
    protected Object[] getKeyFields() {
        // These fields decide which sales share a document. Sales equal in all but banquet still
        // go into two documents, one for the banquet and one for the rest. A null value takes part
        // as it is.
        return new Object[]{store, account, accountTo, banquet};
    }
}
