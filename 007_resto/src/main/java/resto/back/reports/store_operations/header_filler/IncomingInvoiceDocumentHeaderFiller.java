/*
 * Fills incoming invoices with the incoming document number as well as the base comment, querying
 * IncomingInvoice so that property can be projected.
 */
package resto.back.reports.store_operations.header_filler;

import java.util.List;

import resto.back.reports.store_operations.StoreOperationsReportItem;
import resto.back.store.IncomingInvoice;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.TypedProjection;

public class IncomingInvoiceDocumentHeaderFiller extends AbstractDocumentHeaderFiller {
    private final static TypedProjection<String> INCOMING_DOCUMENT_NUMBER_PROJECTION = IncomingInvoice.INCOMING_DOCUMENT_NUMBER.typedGroupValue();

    protected Class getDocumentClassClass() {
        return IncomingInvoice.class;
    }

    protected List<TypedProjection<?>> initiateProjections() {
        // Appending to the base list keeps the comment and id projections, and the id still maps
        // rows to items.
        List<TypedProjection<?>> projections = super.initiateProjections();
        projections.add(INCOMING_DOCUMENT_NUMBER_PROJECTION);

        return projections;
    }

    protected void setFieldsValues(StoreOperationsReportItem item, CriteriaResult criteriaResult) {
        // The super call sets the comment before the incoming document number is added.
        super.setFieldsValues(item, criteriaResult);

        item.setIncomingDocumentNumber(criteriaResult.get(INCOMING_DOCUMENT_NUMBER_PROJECTION));
    }
}
