/*
 * Fills products write-off documents with their ACCOUNT_TO value, stored as the item's expense
 * account, on top of the base comment.
 */
package resto.back.reports.store_operations.header_filler;

import java.util.List;

import resto.back.accounting.Account;
import resto.back.reports.store_operations.StoreOperationsReportItem;
import resto.back.store.AbstractProductsWriteoffDocument;
import resto.back.store.Store;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.TypedProjection;

/**
 * Заполнитель полей для документа списания в результирующей таблице отчета.
 *
 */
public class WriteOffDocumentHeaderFiller extends AbstractDocumentHeaderFiller {
    private final static TypedProjection<Account> ACCOUNT_TYPED_PROJECTION = AbstractProductsWriteoffDocument.ACCOUNT_TO.typedGroupValue();

    protected Class getDocumentClassClass() {
        return AbstractProductsWriteoffDocument.class;
    }

    protected List<TypedProjection<?>> initiateProjections() {
        List<TypedProjection<?>> projections = super.initiateProjections();
        // Added after the base projections so the comment and id columns are still present.
        projections.add(ACCOUNT_TYPED_PROJECTION);

        return projections;
    }

    protected void setFieldsValues(StoreOperationsReportItem item, CriteriaResult criteriaResult) {
        super.setFieldsValues(item, criteriaResult);

        Account accountTo = criteriaResult.get(ACCOUNT_TYPED_PROJECTION);

        // A Store destination leaves the expense account unset; a null destination fails
        // instanceof and is set as null.
        if (!(accountTo instanceof Store)) {
            item.setExpenseAccount(accountTo);
        }
    }
}
