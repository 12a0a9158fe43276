/*
 * Fills outgoing documents with revenue and expense accounts on top of the base comment. An
 * account that is a Store is not copied. The revenue account is also skipped when the document
 * class is exactly ReturnedInvoice.
 */
package resto.back.reports.store_operations.header_filler;

import java.util.List;

import resto.back.accounting.Account;
import resto.back.reports.store_operations.StoreOperationsReportItem;
import resto.back.store.AbstractOutgoingDocument;
import resto.back.store.ReturnedInvoice;
import resto.back.store.Store;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.TypedProjection;

public class OutgoingDocumentHeaderFiller extends AbstractDocumentHeaderFiller {
    private final static TypedProjection<Account> REVENUE_ACCOUNT_PROJECTION = AbstractOutgoingDocument.REVENUE_ACCOUNT.typedGroupValue();
    private final static TypedProjection<Account> EXPENSE_ACCOUNT_PROJECTION = AbstractOutgoingDocument.EXPENSE_ACCOUNT.typedGroupValue();

    protected Class getDocumentClassClass() {
        return AbstractOutgoingDocument.class;
    }

    protected List<TypedProjection<?>> initiateProjections() {
        // The two account projections come after the base comment and id, which the base filler
        // still relies on.
        List<TypedProjection<?>> projections = super.initiateProjections();
        projections.add(REVENUE_ACCOUNT_PROJECTION);
        projections.add(EXPENSE_ACCOUNT_PROJECTION);

        return projections;
    }

    protected void setFieldsValues(StoreOperationsReportItem item, CriteriaResult criteriaResult) {
        super.setFieldsValues(item, criteriaResult);

        Account revenueAccount = criteriaResult.get(REVENUE_ACCOUNT_PROJECTION);
        Account expenseAccount = criteriaResult.get(EXPENSE_ACCOUNT_PROJECTION);

        // instanceof is false for null, so a null revenue account is still set; the
        // ReturnedInvoice test compares exact classes, so subclasses are not excluded.
        // getDocumentType is non-null for items routed by DocumentHeaderFiller.
        if (
                !(revenueAccount instanceof Store) &&
                        item.getDocumentType().getDocumentClass() != ReturnedInvoice.class
                ) {
            item.setRevenueAccount(revenueAccount);
        }

        // When the expense account is a Store nothing is set, so the item keeps whatever expense
        // account it already had.
        if (!(expenseAccount instanceof Store)) {
            item.setExpenseAccount(expenseAccount);
        }
    }
}
