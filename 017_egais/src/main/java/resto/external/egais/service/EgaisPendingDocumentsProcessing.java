/*
 * Within one transaction, loads the pending mark-balance queries for a source RarId from the DAO.
 * When the operation date has reached the first query's incoming date, that query becomes TO_SEND
 * and every other one is pushed to the operation date plus intervalMinutes. If the first query is
 * not yet due, or no queries are pending, nothing changes.
 */
package resto.external.egais.service;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.caller.TerminalSessionImpl;
import resto.db.Transactional;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.markinfo.EgaisMarkBalanceQuery;
import resto.utils.DateUtils;

//Когда наступает дата первого ожидающего запроса на баланс, изменяем его статус на TO_SEND.
//Остальные ожидающие запросы откладываем на заданное кол-во минут от текущей даты.
public class EgaisPendingDocumentsProcessing {
    @NotNull
    private final LoadedEgaisInternalDocumentsDao loadedEgaisInternalDocumentsDao;


    public EgaisPendingDocumentsProcessing(@NotNull LoadedEgaisInternalDocumentsDao loadedEgaisInternalDocumentsDao) {
        this.loadedEgaisInternalDocumentsDao = loadedEgaisInternalDocumentsDao;
    }

    @Transactional
    public void processPendingDocuments(@NotNull String sourceRarId, int intervalMinutes) {
        List<EgaisMarkBalanceQuery> existingPendingDocuments =
                loadedEgaisInternalDocumentsDao.getEgaisMarkBalanceQueriesPending(sourceRarId);
        if (existingPendingDocuments.isEmpty()) {
            return;
        }
        // Only index 0 is checked, so the outcome depends on the order the DAO returns. The other
        // queries are never tested for being due.
        EgaisMarkBalanceQuery firstPendingDocument = existingPendingDocuments.get(0);
        if (DateUtils.isAfterOrEqual(TerminalSessionImpl.getOpDate(), firstPendingDocument.getDateIncoming())) {
            firstPendingDocument.setStatus(EgaisInternalDocumentStatus.TO_SEND);

            // The first query is removed before the loop so that its new incoming date is not
            // overwritten. This requires the returned list to be modifiable, or remove will throw.
            existingPendingDocuments.remove(firstPendingDocument);

            for (EgaisMarkBalanceQuery existingPendingDocument : existingPendingDocuments) {
                //Откладываем каждый оставшийся pending-документ на заданное кол-во минут от текущей даты
                Date newDateIncoming = org.apache.commons.lang3.time.DateUtils.addMinutes(TerminalSessionImpl.getOpDate(), intervalMinutes);
                // Every remaining query gets the same date, whatever it had before. Example: with
                // an operation date of 12:00 and an interval of 5, all of them become 12:05.
                existingPendingDocument.setDateIncoming(newDateIncoming);
            }
        }
    }
}
