/*
 * Sorts a report's items by the class of their document and hands each group to the filler built
 * for that class. Each item with a type goes into exactly one of four multimaps keyed by document
 * id. Each filler can then query its own entity class with its own projections. Items whose
 * document type is null go into no map and get no header fields.
 */
package resto.back.reports.store_operations.header_filler;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import resto.back.documents.DocumentType;
import resto.back.reports.store_operations.StoreOperationsReport;
import resto.back.reports.store_operations.StoreOperationsReportItem;
import resto.back.store.AbstractOutgoingDocument;
import resto.back.store.AbstractProductsWriteoffDocument;
import resto.back.store.IncomingInvoice;
import resto.db.Guid;

public class DocumentHeaderFiller {

    /**
     * Заполнение полей в результирующей таблице отчета
     *
     * @param report экземпляр отчета
     */
    public static void fillItemsDocumentHeaderFields(StoreOperationsReport report) {
        // HashMultimap keeps several items under one id but stores an equal key-value pair only
        // once, so an item equal to one already stored for the same document is not added twice.
        Multimap<Guid, StoreOperationsReportItem> outgoingDocumentIdToItem = HashMultimap.create();
        Multimap<Guid, StoreOperationsReportItem> writeOffDocumentIdToItem = HashMultimap.create();
        Multimap<Guid, StoreOperationsReportItem> incomingInvoiceDocumentIdToItem = HashMultimap.create();
        Multimap<Guid, StoreOperationsReportItem> abstractDocumentIdToItem = HashMultimap.create();


        // Report items are only read here; the fillers below write the header fields into these
        // same item objects.
        for (StoreOperationsReportItem item : report.getItems()) {
            DocumentType type = item.getDocumentType();
            if (type != null) {
                // The checks run in this order and stop at the first match, so a class assignable
                // to more than one base goes to the earliest one; IncomingInvoice is tested before
                // AbstractOutgoingDocument.
                if (IncomingInvoice.class.isAssignableFrom(type.getDocumentClass())) {
                    incomingInvoiceDocumentIdToItem.put(item.getDocumentId(), item);
                } else if (AbstractOutgoingDocument.class.isAssignableFrom(type.getDocumentClass())) {
                    outgoingDocumentIdToItem.put(item.getDocumentId(), item);
                } else if (AbstractProductsWriteoffDocument.class.isAssignableFrom(type.getDocumentClass())) {
                    writeOffDocumentIdToItem.put(item.getDocumentId(), item);
                } else {
                    // Any other document class falls back to the generic filler, which queries
                    // AbstractDocument and sets only the comment.
                    abstractDocumentIdToItem.put(item.getDocumentId(), item);
                }

            }
        }

        // Заполнение полей в результирующей таблице отчета для документа ({@link resto.back.store.IncomingInvoice})
        new IncomingInvoiceDocumentHeaderFiller().fillItemsHeaderFields(incomingInvoiceDocumentIdToItem);
        // Заполнение полей в результирующей таблице отчета для документа ({@link resto.back.store.AbstractOutgoingDocument})
        new OutgoingDocumentHeaderFiller().fillItemsHeaderFields(outgoingDocumentIdToItem);
        // Заполнение полей в результирующей таблице отчета для документа ({@link resto.back.store.AbstractProductsWriteoffDocument})
        new WriteOffDocumentHeaderFiller().fillItemsHeaderFields(writeOffDocumentIdToItem);

        // Заполнение полей в результирующей таблице отчета для документа ({@link resto.back.documents.AbstractDocument})
        new AbstractDocumentHeaderFiller().fillItemsHeaderFields(abstractDocumentIdToItem);

    }
}
