/*
 * Works out the store behind an accounting transaction, for grouping and filtering. The projection
 * groups by the account on each side of the transaction and, for each invoice document type, by
 * the store of the matching document line. The first of these columns that is a Store becomes the
 * value. Filter values and their inverse come from a provider that setReadFunction builds; until
 * then, no values are offered.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.hibernate.criterion.ProjectionList;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentType;
import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractFieldStrategy;
import resto.back.reports.olap.engine.impl.filter.PersistedEntityFilterValuesProvider;
import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.Store;
import resto.db.hibernate.FunctionProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;
import resto.db.hibernate.type.ReferenceEntityType;

/**
 * Определяет склад обеспечения операции.
 * <p/>
 * Берётся первый склад среди счетов операции и складов строк документов-накладных,
 * с которыми связана операция.
 */
public class TransactionStoreStrategy<TResult extends Comparable<?>> extends AbstractFieldStrategy<Store, TResult, Field>
        implements FieldGroupStrategy<Store, TResult>, FilteringValuesProvider<TResult, Store> {

    /**
     * The order of the columns is the order of priority: from account, to account, then the
     * invoice stores in DocumentType order.
     */
    private final List<Property<? extends Account>> properties = Lists.newArrayList();

    //кэш значений
    private FilteringValuesProvider<TResult, Store> filteringValuesProvider;

    public TransactionStoreStrategy() {
        properties.add(AccountingTransaction.FROM.getAccount()); // store 1
        properties.add(AccountingTransaction.TO.getAccount()); // store 2

        // for every invoice document class add store property
        for (final DocumentType documentType : DocumentType.values()) {
            // Only document types whose class is an AbstractInvoiceDocument subclass get a store
            // column, because the subquery joins invoice lines through invoice_id.
            if (AbstractInvoiceDocument.class.isAssignableFrom(documentType.getDocumentClass())) {
                FunctionProperty<? extends Account> property = getStoreProperty(documentType);
                properties.add(property); // store 3
            }
        }
    }

    @Override
    public TypedProjection<Store> getProjection(ReportBuilder reportBuilder) {
        return new TypedProjection<Store>() {
            @Override
            public void appendTo(ProjectionList list) {
                for (Property<? extends Account> property : properties) {
                    list.add(property.groupBy());
                }
            }

            @Override
            @Nullable
            public Store transformResult(List<Object> resultColumns) {
                // Filtering by Store skips nulls and accounts that are not stores, so a non-store
                // from-account passes the choice on to the next column; the result is null if no
                // column holds a store.
                final Iterator<Store> storesIterator = Iterables.filter(resultColumns, Store.class).iterator();
                return storesIterator.hasNext() ? storesIterator.next() : null;
            }
        };
    }

    /**
     * Builds an SQL subquery that takes the line store or, when that is null, the default store.
     * The three parameters are bound from the transaction type, document id and document item id,
     * in that order. The type must be one of the quoted transaction type ids of this document
     * type; otherwise the subquery returns no row.
     */
    private static FunctionProperty<? extends Account> getStoreProperty(DocumentType documentType) {
        return new FunctionProperty<>(
                String.format("(SELECT COALESCE(store, defaultStore) \n" +
                        "   FROM %s d                          \n" + // documents
                        "   JOIN %s i ON i.invoice_id = d.id   \n" + // document lines
                        "  WHERE ? IN (%s)                     \n" + // document types
                        "    AND d.id = ?                      \n" + // unique document id
                        "    AND i.id = ?)                     \n",  // unique document line id
                        documentType.getDocumentClass().getSimpleName(),
                        documentType.getDocumentItemClass().getSimpleName(),
                        Joiner.on(',').join(Lists.transform(documentType.getTransactionTypes(), from -> '\'' + from.getId() + '\''))
                ),
                Lists.newArrayList(AccountingTransaction.TYPE,
                        AccountingTransaction.DOCUMENT_ID,
                        AccountingTransaction.DOCUMENT_ITEM_ID
                ),
                ReferenceEntityType.CUSTOM_TYPE);
    }

    /**
     * Each new read function replaces the filtering provider, so the filter values follow the
     * current mapping from Store to result.
     */
    @Override
    public void setReadFunction(Function<Store, TResult> readFunction) {
        super.setReadFunction(readFunction);

        filteringValuesProvider = new PersistedEntityFilterValuesProvider<>(Store.class, readFunction);
    }

    /**
     * Without a provider, nothing is cached, so the values count as actual; getValues then returns
     * an empty set and getInverseFunction returns null.
     */
    @Override
    public boolean isActual(int revision) {
        return filteringValuesProvider == null || filteringValuesProvider.isActual(revision);
    }

    @Override
    public Collection<TResult> getValues(ReportBuilder reportBuilder, int revision) {
        return filteringValuesProvider != null ? filteringValuesProvider.getValues(reportBuilder, revision) : Collections.emptySet();
    }

    @Override
    public Function<TResult, Collection<Store>> getInverseFunction() {
        return filteringValuesProvider != null ? filteringValuesProvider.getInverseFunction() : null;
    }
}
