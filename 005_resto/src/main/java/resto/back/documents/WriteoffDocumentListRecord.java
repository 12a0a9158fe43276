/*
 * Holds one row of the write-off document list: the base record's data taken from the store
 * document and the source store, plus the optional account the goods are written off to.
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

/**
 * Строка списка актов списания: и счёт, на который списывают.
 */
@DataClass
public class WriteoffDocumentListRecord extends AccountingDocumentListRecord {

    @DefaultNull
    @Nullable
    private Account accountTo;

    @ConstructorWithoutArgs(publicInSharp = true)
    public WriteoffDocumentListRecord() {
    }

    public WriteoffDocumentListRecord(@NotNull AbstractStoreDocument<?> document, @Nullable Store storeFrom, @Nullable Account accountTo) {
        // The two nulls fill the base record's last two parameters, which a write-off row leaves
        // unset.
        super(document, storeFrom, null, null);
        this.accountTo = accountTo;
    }

    @Nullable
    public Account getAccountTo() {
        return accountTo;
    }
}
