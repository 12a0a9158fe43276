/*
 * Assigns and checks numbers for EGAIS documents by turning each document into a numbering stub
 * chosen by its EGAIS type and department, filled with the document's number and date.
 * generateAndSaveNewDocumentNumber asks DocumentNumberManager for a number, writes it into the
 * document, then passes the document to the validating save. The save validates the new stub
 * against an optional stub of the previous version and stores the number when validation passes,
 * or when it only warns and the current validation context disables warnings. Other failures are
 * returned as a result or, in the throwing variant, raised as DisplayableException. No state is
 * shared beyond the static logger.
 */
package resto.external.egais.model.numbers;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentValidationResult;
import resto.back.documents.numbering.DocumentNumberManager;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.balance.EgaisBalanceStubDocument;
import resto.external.egais.model.entities.EgaisQueryFormAStubDocument;
import resto.external.egais.model.entities.EgaisQueryOrganizationStubDocument;
import resto.external.egais.model.entities.EgaisQueryProductStubDocument;
import resto.external.egais.model.markinfo.EgaisMarkFixStubDocument;
import resto.external.egais.model.markinfo.EgaisMarkUnFixStubDocument;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStubDocument;
import resto.external.egais.model.shop.EgaisRequestRepealStubDocument;
import resto.external.egais.model.shop.EgaisSalesDocumentStub;
import resto.external.egais.model.shop.EgaisShopIncomingStubDocument;
import resto.external.egais.model.shop.EgaisShopTransferStubDocument;
import resto.external.egais.model.shop.EgaisShopWriteoffStubDocument;
import resto.rpc.ServiceMethodCaller;
import resto.utils.log4j.RestoLogger;

/**
 * Вспомогательный класс для присвоения номеров документам ЕГАИС
 * Обертывает функции, связанные с присвоением номера
 */
@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
public class EgaisDocumentNumberHelper {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Присвоить документу новый номер и сохранить его
     *
     * @param egaisDocument документ для присвоения номера
     */
    public static void generateAndSaveNewDocumentNumber(@NotNull EgaisAbstractDocument<?> egaisDocument) {
        // The number must be on the document before saving, because the save step builds a new
        // stub from the document rather than reusing this one.
        egaisDocument.setDocumentNumber(generateNewDocumentNumber(egaisDocument));
        // A null old document means there is no previous version to compare with; its stub is then
        // null too.
        saveDocumentNumberWithValidationThrowing(egaisDocument, null);
    }

    /**
     * Сгенерировать номер для документа
     *
     * @param egaisDocument документ для генерации номера
     */
    @NotNull
    public static String generateNewDocumentNumber(@NotNull EgaisAbstractDocument<?> egaisDocument) {
        // The stub carries the type, department, number and date that the number manager works
        // from.
        EgaisAbstractStubDocument stubDocument = newStubDocument(egaisDocument);

        DocumentNumberManager numberManager = RestoServiceLocator.get(DocumentNumberManager.class);
        return numberManager.generateNew(stubDocument);
    }

    /**
     * Сохранить номер документа
     * В случае ошибки валидации - бросить исключение с текстом ошибки
     *
     * @param newEgaisDocument измененный документ (разные экземпляры в БД)
     * @param oldEgaisDocument старый документ (разные экземпляры в БД)
     *
     * @throws DisplayableException в случае ошибки валидации
     */
    public static void saveDocumentNumberWithValidationThrowing(
            @NotNull EgaisAbstractDocument<?> newEgaisDocument, @Nullable EgaisAbstractDocument<?> oldEgaisDocument) {

        // Any result that is not valid here throws, including a warning that
        // saveDocumentNumberWithValidation did not suppress; the warning flag is passed on to the
        // exception.
        DocumentValidationResult result = saveDocumentNumberWithValidation(newEgaisDocument, oldEgaisDocument);
        if (!result.isValid()) {
            throw new DisplayableException(result.getErrorMessage(), result.getErrorMessage(), null, result.isWarning());
        }
    }

    /**
     * Сохранить номер документа. Возвращает DocumentValidationResult с результатами валидации.
     *
     * @param newEgaisDocument измененный документ (разные экземпляры в БД)
     * @param oldEgaisDocument старый документ (разные экземпляры в БД)
     * @return DocumentValidationResult
     */
    public static DocumentValidationResult saveDocumentNumberWithValidation(
            @NotNull EgaisAbstractDocument<?> newEgaisDocument, @Nullable EgaisAbstractDocument<?> oldEgaisDocument) {
        // создаем модели
        EgaisAbstractStubDocument newStubDocument = newStubDocument(newEgaisDocument);
        // Null in gives null out, so validation receives no old stub for new documents.
        EgaisAbstractStubDocument oldStubDocument = newStubDocument(oldEgaisDocument);

        DocumentValidationResult result = DocumentService.validateDocumentNumber(newStubDocument, oldStubDocument);
        // On success the returned result keeps only the validated number and a valid flag, not the
        // original result object.
        if(result.isValid()) {
            // валидация не выявила проблем - все ок
            newStubDocument.saveNumber();
            return new DocumentValidationResult(result.getDocumentNumber(), true);
        } else if (result.isWarning() && !ServiceMethodCaller.getValidationContext().isEnableWarnings()) {
            // простое предупреждение - не отображаем
            LOG.warn.format("Warnings suppressed when saving document %s: %s", newEgaisDocument, result);
            // A warning is treated as success when warnings are disabled in the validation
            // context: it is logged and the number is still saved.
            newStubDocument.saveNumber();
            return new DocumentValidationResult(result.getDocumentNumber(), true);
        }
        // пробрасываем
        return result;
    }

    /**
     * The contract lets callers rely on a non-null stub for a non-null document. The number and
     * date are taken from the document's invoice fields for invoices, otherwise from the document
     * itself.
     */
    @Contract("null -> null; !null -> !null")
    @Nullable
    private static EgaisAbstractStubDocument newStubDocument(@Nullable EgaisAbstractDocument<?> egaisDocument) {

        if (egaisDocument == null) {
            return null;
        }

        // Model#1 - модель ЕГАИС (история номеров)
        EgaisAbstractStubDocument stubDocument = newStubDocument(egaisDocument.getType(), egaisDocument.getDepartmentId());

        // В случае с накладной номер берется из накладной
        String documentNumber;
        // The invoice number is used exactly as returned; other numbers are trimmed, so " 12 "
        // becomes "12" and null becomes "".
        if (egaisDocument instanceof EgaisAbstractInvoice) {
            documentNumber = ((EgaisAbstractInvoice) egaisDocument).getWbNumber();
        } else {
            documentNumber = StringUtils.trimToEmpty(egaisDocument.getDocumentNumber());
        }

        // Дата в случае с накладной берется из накладной, иначе - дата документа или операционная дата
        Date dateIncoming;
        // Date precedence is invoice date for invoices, then the document's incoming date, then
        // the terminal session's operating date when the incoming date is null.
        if (egaisDocument instanceof EgaisAbstractInvoice) {
            dateIncoming = ((EgaisAbstractInvoice) egaisDocument).getWbDate();
        } else if (egaisDocument.getDateIncoming() != null) {
            dateIncoming = egaisDocument.getDateIncoming();
        } else {
            dateIncoming = TerminalSessionImpl.getOpDate();
        }

        // Поля для Model#1 (история номеров ЕГАИС)
        stubDocument.setDocumentNumber(documentNumber);
        stubDocument.setDateIncoming(dateIncoming);
        return stubDocument;
    }

    /**
     * Several query types (balance, not-answered invoices, resend invoice, mark balance) map to
     * the same EgaisBalanceStubDocument class.
     */
    private static EgaisAbstractStubDocument newStubDocument(
            @NotNull EgaisDocumentTypes egaisDocumentType, @Nullable Guid departmentId) {
        switch (egaisDocumentType) {
            case EGAIS_OUTGOING_INVOICE:
                return new EgaisOutgoingInvoiceStubDocument(departmentId);
            case EGAIS_SHOP_INCOMING:
                return new EgaisShopIncomingStubDocument(departmentId);
            case EGAIS_SHOP_TRANSFER:
                return new EgaisShopTransferStubDocument(departmentId);
            case EGAIS_SHOP_WRITEOFF:
                return new EgaisShopWriteoffStubDocument(departmentId);
            case EGAIS_SALES_DOCUMENT:
                return new EgaisSalesDocumentStub(departmentId);
            case EGAIS_REQUEST_REPEAL:
                return new EgaisRequestRepealStubDocument(departmentId);
            case EGAIS_BALANCE:
            case EGAIS_QUERY_NOT_ANSWERED_INVOICES:
            case EGAIS_QUERY_RESEND_INVOICE:
            case EGAIS_MARK_BALANCE_QUERY:
                return new EgaisBalanceStubDocument(departmentId);
            case EGAIS_QUERY_ORGANIZATION:
                return new EgaisQueryOrganizationStubDocument(departmentId);
            case EGAIS_QUERY_PRODUCT:
                return new EgaisQueryProductStubDocument(departmentId);
            case EGAIS_QUERY_FORM_A:
                return new EgaisQueryFormAStubDocument(departmentId);
            case EGAIS_MARK_FIX:
                return new EgaisMarkFixStubDocument(departmentId);
            case EGAIS_MARK_UNFIX:
                return new EgaisMarkUnFixStubDocument(departmentId);
            // These types reject numbering outright, and any constant not listed fails through the
            // default branch; either exception propagates out of every public method, since each
            // one builds a stub first.
            case EGAIS_INCOMING_INVOICE:
            case EGAIS_MARK_CONFIRM:
                throw RestoException.format("Document numbering is not applicable: %s", egaisDocumentType);
            default:
                throw RestoException.format("Document numbering not implemented: %s", egaisDocumentType);
        }
    }
}
