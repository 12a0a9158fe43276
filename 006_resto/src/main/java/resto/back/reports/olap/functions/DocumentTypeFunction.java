package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import resto.back.documents.DocumentType;
import resto.front.payment.PaymentType;

/**
 * Функция для платежных типов, которая возвращает тип документа,
 * который используется данным платежным типом
 */
public class DocumentTypeFunction implements Function<PaymentType, DocumentType> {

    @Override
    public DocumentType apply(PaymentType input) {
        if (input == null){
            return null;
        }
        // Payment types without a document processor have no document type, so the result is null.
        return input.getDocumentProcessor() == null ? null : input.getDocumentProcessor().getDocumentType();
    }
}
