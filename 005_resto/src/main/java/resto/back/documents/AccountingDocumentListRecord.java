/*
 * Builds one row of a store document list: the store it takes from, the store it moves to, the
 * counteragent, and the document's other stores. The filled constructor hands the document to the
 * superclass. It then keeps in storeInfo each store of the document that equals neither of the
 * two. The no-argument constructor leaves every field null. Getters return the fields as they are,
 * and storeInfo comes back as the list itself.
 */
package resto.back.documents;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AbstractStoreDocument;
import resto.back.store.Store;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;

/**
 * Строка списка складских документов: склады документа (откуда, куда, прочие) и контрагент.
 */
@DataClass
public class AccountingDocumentListRecord extends AbstractDocumentListRecord {

    @DefaultNull
    @Nullable
    private Store storeFrom;

    @DefaultNull
    @Nullable
    private Store storeTo;

    /** Склады документа, кроме складов «откуда» и «куда». */
    @DefaultNull
    @Nullable
    private List<Store> storeInfo;

    @DefaultNull
    @Nullable
    private User counteragent;

    @ConstructorWithoutArgs(publicInSharp = true)
    public AccountingDocumentListRecord() {
    }

    public AccountingDocumentListRecord(@NotNull AbstractStoreDocument<?> document, @Nullable Store storeFrom, @Nullable Store storeTo,
                                        @Nullable User counteragent) {
        super(document);
        this.storeFrom = storeFrom;
        this.storeTo = storeTo;
        this.counteragent = counteragent;
        this.storeInfo = Lists.newArrayList();
        // For stores A, B and C with storeFrom A and storeTo B, storeInfo becomes [C]; a store
        // listed twice by the document is kept twice.
        for (Store store : document.getAllStores()) {
            if (!store.equals(storeFrom) && !store.equals(storeTo)) {
                storeInfo.add(store);
            }
        }
    }

    @Nullable
    public Store getStoreFrom() {
        return storeFrom;
    }

    @Nullable
    public Store getStoreTo() {
        return storeTo;
    }

    @Nullable
    public List<Store> getStoreInfo() {
        return storeInfo;
    }

    @Nullable
    public User getCounteragent() {
        return counteragent;
    }
}
