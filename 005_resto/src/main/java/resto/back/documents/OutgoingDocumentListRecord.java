/*
 * Extends the store document row with the account that takes the document's revenue; only the
 * filled constructor sets it, and it stays null otherwise.
 */
package resto.back.documents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.store.AbstractStoreDocument;
import resto.back.store.Store;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;

/**
 * Строка списка документов реализации (акты реализации, возвратные накладные): и счёт выручки.
 */
@DataClass
public class OutgoingDocumentListRecord extends AccountingDocumentListRecord {

    @DefaultNull
    @Nullable
    private Account revenueAccount;

    @ConstructorWithoutArgs(publicInSharp = true)
    public OutgoingDocumentListRecord() {
    }

    public OutgoingDocumentListRecord(@NotNull AbstractStoreDocument<?> document, @Nullable Store storeFrom, @Nullable User counteragent,
                                      @Nullable Account revenueAccount) {
        // No destination store is passed, so storeInfo keeps every store of the document except
        // storeFrom: stores A and B with storeFrom A give [B].
        super(document, storeFrom, null, counteragent);
        this.revenueAccount = revenueAccount;
    }

    @Nullable
    public Account getRevenueAccount() {
        return revenueAccount;
    }
}
