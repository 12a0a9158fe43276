package resto.back.documents;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.numbering.DocumentNumberManager;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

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
}
