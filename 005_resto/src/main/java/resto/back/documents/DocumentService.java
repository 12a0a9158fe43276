package resto.back.documents;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.numbering.DocumentNumberManager;
import resto.back.documents.numbering.DocumentNumberingSettings;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;

/**
 * Общие действия с документами: номера, учётная дата и сохранение в заданном состоянии.
 */
public final class DocumentService {

    private DocumentService() {
    }

    @NotNull
    public static DocumentNumberManager getDocumentNumberManager() {
        return RestoServiceLocator.get(DocumentNumberManager.class);
    }

    /**
     * Учётная дата документа типа type с датой documentDate: сама эта дата, если она в открытом
     * периоде, иначе dateIfClosed (документ в закрытом периоде не проводится).
     */
    @NotNull
    public static Date getDocumentProcessingDate(@NotNull DocumentType type, @NotNull Date documentDate, @NotNull Date dateIfClosed) {
        Date periodStartDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        return periodStartDate == null || !documentDate.before(periodStartDate) ? documentDate : dateIfClosed;
    }

    /** Сохраняет документ пользователем в состоянии status. */
    public static void saveDocumentWithStatus(@NotNull AbstractDocument<?> document, @NotNull DocumentStatus status) {
        document.saveWithStatus(status);
    }

    /**
     * Checks the number of a document before it is saved: it must not be empty, and a number
     * other than the saved document's own (oldDocument, null for a new one) must not be used yet
     * by a document of the same type in the same year (a warning the user may accept).
     */
    @NotNull
    public static DocumentValidationResult validateDocumentNumber(@NotNull AbstractDocument<?> newDocument, @Nullable AbstractDocument<?> oldDocument) {
        String number = StringUtils.trimToEmpty(newDocument.getDocumentNumber());
        if (number.isEmpty()) {
            return new DocumentValidationResult(number, LocalizationUtil.getMessage(RestoServerErrors.Document_number_must_not_be_empty));
        }
        int year = DocumentNumberManager.documentYear(newDocument);
        if (oldDocument != null && number.equals(StringUtils.trimToEmpty(oldDocument.getDocumentNumber()))
                && year == DocumentNumberManager.documentYear(oldDocument)) {
            return new DocumentValidationResult(number, true);
        }
        if (getDocumentNumberManager().isUsed(newDocument.getType(), year, number)) {
            return new DocumentValidationResult(number, LocalizationUtil.getMessage(RestoServerErrors.Document_number_conflict, number), true);
        }
        return new DocumentValidationResult(number, true);
    }

    /** Новый номер для документа (по его типу). */
    @NotNull
    public static String getNewDocumentNumber(@NotNull AbstractDocument<?> document) {
        return getDocumentNumberManager().generateNew(document);
    }

    /** Saves the templates of the document numbers (new ones or changes of those there are). */
    public static void saveOrUpdateNumberingSettings(@NotNull List<ByValue<DocumentNumberingSettings>> settings) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (ByValue<DocumentNumberingSettings> setting : settings) {
            em.mergeSaveOrUpdate(setting.value());
        }
    }

    /** Sets the next numbers the documents of the types get. */
    public static void setNumberingAutoIncrementValues(@NotNull Map<DocumentType, Long> nextNumbers) {
        for (Map.Entry<DocumentType, Long> entry : nextNumbers.entrySet()) {
            getDocumentNumberManager().setNextNumber(entry.getKey(), entry.getValue());
        }
    }
}
