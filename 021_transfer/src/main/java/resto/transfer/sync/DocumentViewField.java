/*
 * Defines the extra columns of the document list that have no counterpart in
 * AbstractDocumentListRecord. Each constant pairs a set of document classes with a format method
 * that renders one list record as text. getApplicableFields keeps only the constants whose classes
 * match the document type's class, via isApplicableFor. Callers then call format on each record.
 * format returns null when the record is not the record type that field reads.
 */
package resto.transfer.sync;

import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.documents.AbstractDocumentListRecord;
import resto.back.documents.AccountingDocumentListRecord;
import resto.back.documents.DocumentType;
import resto.back.documents.OutgoingDocumentListRecord;
import resto.back.documents.WriteoffDocumentListRecord;
import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.AbstractStoreDocument;
import resto.back.store.ReturnedInvoice;
import resto.back.store.SalesDocument;
import resto.back.store.Store;
import resto.back.store.WriteoffDocument;
import resto.db.LocalizableNamePersistedEntity;
import resto.front.User;
import resto.localization.enums.LocalizableName;

/**
 * Дополнительные отображаемые в таблице документов поля, отсутствующие в {@link AbstractDocumentListRecord}.
 */
public enum DocumentViewField implements LocalizableName {
    /**
     * Joins store-from, store-to and the store-info list in that order, comma-separated and mapped
     * through LocalizableNamePersistedEntity.FUNCTION_NAME. For example, from A, to B and info [C,
     * D] give "A, B, C, D".
     */
    STORE("Склад", AbstractStoreDocument.class) {
        @Override
        public String format(AbstractDocumentListRecord dr) {
            if (dr instanceof AccountingDocumentListRecord) {
                AccountingDocumentListRecord adr = (AccountingDocumentListRecord) dr;
                List<Store> stores = Lists.newArrayList();
                Store storeFrom = adr.getStoreFrom();
                if (storeFrom != null) {
                    stores.add(storeFrom);
                }
                Store storeTo = adr.getStoreTo();
                if (storeTo != null) {
                    stores.add(storeTo);
                }
                // Only from and to are null-checked one by one here; null elements inside the info
                // list are dropped by the notNull filter below.
                List<Store> storeInfo = adr.getStoreInfo();
                if (storeInfo != null) {
                    stores.addAll(storeInfo);
                }
                // With no stores at all the method falls through to null instead of returning an
                // empty string.
                if (!stores.isEmpty()) {
                    return Joiner.on(", ").join(Iterables.transform(Iterables.filter(stores, Predicates.notNull()), LocalizableNamePersistedEntity.FUNCTION_NAME));
                }
            }

            return null;
        }
    },
    /**
     * Lists two classes, so a document type whose class extends either of them shows this column.
     */
    REVENUE_ACCOUNT("Счёт выручки", SalesDocument.class, ReturnedInvoice.class) {
        @Override
        public String format(AbstractDocumentListRecord dr) {
            if (dr instanceof OutgoingDocumentListRecord) {
                Account revenueAccount = ((OutgoingDocumentListRecord) dr).getRevenueAccount();
                return revenueAccount.getName();
            }
            return null;
        }
    },
    WRITEOFF_ACCOUNT("Счёт списания", WriteoffDocument.class) {
        @Override
        public String format(AbstractDocumentListRecord dr) {
            if (dr instanceof WriteoffDocumentListRecord) {
                Account accountTo = ((WriteoffDocumentListRecord) dr).getAccountTo();
                return accountTo.getName();
            }
            return null;
        }
    },
    SUPPLIER("Поставщик", AbstractInvoiceDocument.class) {
        @Override
        public String format(AbstractDocumentListRecord dr) {
            if (dr instanceof AccountingDocumentListRecord) {
                User supplier = ((AccountingDocumentListRecord) dr).getCounteragent();
                // A record without a counteragent yields null rather than failing.
                return supplier != null ? supplier.getName() : null;
            }
            return null;
        }
    };

    /**
     * Built once from the constructor varargs; duplicate classes collapse into one entry.
     */
    final private Set<Class<?>> classes;

    DocumentViewField(String localizedName, Class<?>... classes) {
        this.classes = Sets.newHashSet(classes);
    }

    @Nullable
    public abstract String format(AbstractDocumentListRecord dr);

    /**
     * True if any listed class is the document type's class or a superclass or interface of it.
     * For example, STORE matches every type whose class extends AbstractStoreDocument.
     */
    public boolean isApplicableFor(DocumentType documentType) {
        final Class<?> docClass = documentType.getDocumentClass();
        for (Class<?> cls : classes) {
            if (cls.isAssignableFrom(docClass))
                return true;
        }
        return false;
    }

    /**
     * Возвращает поля, применимые для типа документа.
     *
     * @param documentType тип документа
     * @return поля.
     */
    public static Iterable<DocumentViewField> getApplicableFields(DocumentType documentType) {
        // Iterables.filter returns a lazy view, so the predicate runs again on each iteration of
        // the result.
        Iterable<DocumentViewField> fields = Lists.newArrayList(DocumentViewField.values());
        return Iterables.filter(fields, field -> field.isApplicableFor(documentType));
    }
}
