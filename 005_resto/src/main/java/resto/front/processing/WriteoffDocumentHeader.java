/*
 * Describes a write-off document header: the date, conception and session go to the base header,
 * and this class adds the store written off from and the account charged. Both are optional and
 * are fixed once the header is built. getKeyFields hands the store and the account to the base
 * class as this header's key fields.
 */
package resto.front.processing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.Account;
import resto.back.store.Store;
import resto.config.Conception;
import resto.db.Guid;

/**
 * Header of a write-off document: the store the products are written off from and the account
 * their cost goes to.
 */
public class WriteoffDocumentHeader extends DocumentHeader {

    @Nullable
    private final Store storeFrom;
    @Nullable
    private final Account accountTo;

    public WriteoffDocumentHeader(@NotNull DateTime date, @Nullable Conception conception, @Nullable Store storeFrom,
                                  @Nullable Account accountTo, @Nullable Guid sessionId) {
        super(date, conception, sessionId);
        this.storeFrom = storeFrom;
        this.accountTo = accountTo;
    }

    @Nullable
    public Store getStoreFrom() {
        return storeFrom;
    }

    @Nullable
    public Account getAccountTo() {
        return accountTo;
    }

    @NotNull
    @Override
    protected Object[] getKeyFields() {
        // Store first, then account; either slot may be null.
        return new Object[]{storeFrom, accountTo};
    }
}
