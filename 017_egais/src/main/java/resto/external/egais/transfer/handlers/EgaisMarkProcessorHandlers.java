/*
 * Stores mark balance replies from EGAIS as EgaisMarkBalanceQuery documents, with one handler for
 * each reply format. Each handler first checks that it is not inside a RestoExecutor context. It
 * then does all its work in one EntityManager transaction. It finds the document that asked for
 * the reply by its replyId and resolves the department from the sender's RAR id. It either reuses
 * that document or, when the properties allow it, creates one for an unrequested reply. It then
 * stamps dates, status and modifier, rebuilds the item list from the reply's marks between
 * updating() and update(), and ends with reprocessLocal().
 */
package resto.external.egais.transfer.handlers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.external.egais.EgaisHelper;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.dto.generated.AMCforDocType;
import resto.external.egais.dto.generated.Amccat;
import resto.external.egais.dto.generated.ReplyRestBCode;
import resto.external.egais.dto.generated.ReplyRestBCodeV2;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.entities.EgaisQueryParameter;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisMarkBalanceQuery;
import resto.external.egais.model.markinfo.EgaisMarkBalanceQueryItem;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.transfer.EgaisReceivedData;
import resto.utils.log4j.RestoLogger;

/**
 * Stateless holder for the two static reply handlers; the second differs from the first in how it
 * splits marks into items and in some log wording.
 */
public class EgaisMarkProcessorHandlers {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Handles the first reply format: every mark from every AMCforDocType block goes into a single
     * item numbered 1 with no volume. It returns without changes when no department matches the
     * sender, or when no requesting document is found and unrequested replies are disabled.
     */
    @SuppressWarnings("RedundantTypeArguments")
    public static void processReplyRestBCode(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyRestBCode replyRests) {
        // Checked before the transaction opens, because the work below must run outside an
        // executor context.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            // A null replyId skips the lookup, so the reply is handled like one with no matching
            // document.
            String replyId = egaisReceivedData.getReplyId();

            EgaisMarkBalanceQuery balanceDocument = null;
            if (replyId != null) {
                balanceDocument = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class).<EgaisMarkBalanceQuery>getEgaisDocumentByReplyId(replyId);
            }

            // An empty result means the sender's RAR id maps to none of our departments, so the
            // reply is logged and dropped before any document is touched. In the message, %tF %<tT
            // prints the date and then the time of the same restsDate argument, because %< reuses
            // the previous argument.
            Collection<DepartmentEntity> departments = EgaisHelper.tryResolveDepartmentsByFsRarId(egaisReceivedData.getSourceRarId());
            if (departments.isEmpty()) {
                LOG.warn.format("ReplyRestBCode balances received without our request: replyId = '%s', date %tF %<tT, %d positions",
                        replyId, replyRests.getRestsDate(), replyRests.getMarkInfo().size());
                return;
            }
            // A null here is logged as several matching departments, but processing still goes on,
            // and a document created below then gets a null department.
            DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
            if (department == null) {
                LOG.warn.format("Too many departments found for fsRarId %s: %s", egaisReceivedData.getSourceRarId(), departments);
            }

            if (balanceDocument == null) {
                // документ обязательно должен присутствовать в режиме работы с запросом
                if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                    LOG.info.format("Skipping ReplyRestBCode balances received without our request: replyId = '%s', date %tF %<tT, %d positions",
                            replyId, replyRests.getRestsDate(), replyRests.getMarkInfo().size());
                    return;
                }

                // иначе значит остатки пришли без запроса с нашей стороны
                LOG.warn.format("ReplyRestBCode balances received without our request: replyId = '%s', date %tF %<tT, %d positions",
                        replyId, replyRests.getRestsDate(), replyRests.getMarkInfo().size());

                // Rebuilds the request parameters the reply would have come from: the form-2
                // registration id taken from the reply, and the catering flag as the text "true".
                // TreeMap keeps the keys sorted.
                TreeMap<String, String> parameters = new TreeMap<>();
                parameters.put(EgaisQueryParameter.BY_FORM2.getCode(), replyRests.getInform2RegId());
                parameters.put(EgaisQueryParameter.BY_CATERING.getCode(), String.valueOf(true));

                // The document is created already in PROCESSED_BY_EGAIS status, with the sender's
                // RAR id and the resolved department, which may be null.
                balanceDocument = new EgaisMarkBalanceQuery(Guid.next(), EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS, true,
                        egaisReceivedData.getSourceRarId(), department, parameters);
                balanceDocument.setDateIncoming(replyRests.getRestsDate());

                balanceDocument.setCreatedInfo(TerminalSessionImpl.getOperationInfo());

                // генерация номера документа
                EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(balanceDocument);

                // The number is generated before the first save, and
                // saveDocumentNumberWithValidationThrowing runs only after save; keep this order
                // when moving these steps.
                balanceDocument.save();
                EgaisDocumentNumberHelper.saveDocumentNumberWithValidationThrowing(balanceDocument, null);
            } else {
                // For a requested document only the incoming date is refreshed here; the shared
                // steps below set the rest.
                balanceDocument.setDateIncoming(replyRests.getRestsDate());

                // The guard skips formatting the message when debug logging is off.
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("ReplyRestBCode balances received for our request: replyId = '%s', date %tF %<tT, %d positions",
                            replyId, replyRests.getRestsDate(), replyRests.getMarkInfo().size()));
                }
            }

            // Both paths meet here: the document is marked processed on the reply's date, and its
            // deleted flag is cleared even if it had been set.
            balanceDocument.setDateProcessedByEgais(replyRests.getRestsDate());
            balanceDocument.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
            balanceDocument.setDeleted(false);

            balanceDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

            // updating() is called before the items change and update() after them, so all item
            // edits must stay between the pair.
            balanceDocument.updating();

            // Old items are dropped, so a repeated reply for the same document replaces its
            // contents instead of adding to them.
            balanceDocument.getItems().clear();
            List<EgaisMark> marks = new ArrayList<>();
            // Flattens the amc values of all blocks into one list in reply order. An empty
            // markInfo still yields one item, holding no marks.
            for (AMCforDocType amcForDocType : replyRests.getMarkInfo()) {
                marks.addAll(amcForDocType.getAmc().stream().map(EgaisMark::new).collect(Collectors.toList()));
            }
            EgaisMarkBalanceQueryItem item = new EgaisMarkBalanceQueryItem(Guid.next(), 1, replyRests.getInform2RegId(), null, marks);
            balanceDocument.getItems().add(item);

            balanceDocument.update();
            // reprocessLocal() runs on the finished document, inside the same transaction as the
            // item changes.
            balanceDocument.reprocessLocal();
        });
    }

    /**
     * Handles the second reply format, where each mark carries an optional volume. The department
     * and document steps match processReplyRestBCode; only the item building differs.
     */
    @SuppressWarnings("RedundantTypeArguments")
    public static void processReplyRestBCodeV2(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyRestBCodeV2 replyRests) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            String replyId = egaisReceivedData.getReplyId();

            EgaisMarkBalanceQuery balanceDocument = null;
            if (replyId != null) {
                balanceDocument = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class).<EgaisMarkBalanceQuery>getEgaisDocumentByReplyId(replyId);
            }

            Collection<DepartmentEntity> departments = EgaisHelper.tryResolveDepartmentsByFsRarId(egaisReceivedData.getSourceRarId());
            if (departments.isEmpty()) {
                LOG.warn.format("ReplyRestBCodeV2 balances ignored without our request: replyId = '%s', date %tF %<tT, %d positions",
                        replyId, replyRests.getRestsDate(), replyRests.getMarkInfo().size());
                return;
            }
            DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
            if (department == null) {
                LOG.warn.format("Too many departments found for fsRarId %s: %s", egaisReceivedData.getSourceRarId(), departments);
            }

            if (balanceDocument == null) {
                // документ обязательно должен присутствовать в режиме работы с запросом
                if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                    LOG.info.format("Skipping ReplyRestBCodeV2 balances received without our request: replyId = '%s', date %tF %<tT, %d positions",
                            replyId, replyRests.getRestsDate(), replyRests.getMarkInfo().size());
                    return;
                }

                // иначе значит остатки пришли без запроса с нашей стороны
                LOG.warn.format("ReplyRestBCodeV2 balances received without our request: replyId = '%s', date %tF %<tT, %d positions",
                        replyId, replyRests.getRestsDate(), replyRests.getMarkInfo().size());

                TreeMap<String, String> parameters = new TreeMap<>();
                parameters.put(EgaisQueryParameter.BY_FORM2.getCode(), replyRests.getInform2RegId());
                parameters.put(EgaisQueryParameter.BY_CATERING.getCode(), String.valueOf(true));

                balanceDocument = new EgaisMarkBalanceQuery(Guid.next(), EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS, true,
                        egaisReceivedData.getSourceRarId(), department, parameters);
                balanceDocument.setDateIncoming(replyRests.getRestsDate());

                balanceDocument.setCreatedInfo(TerminalSessionImpl.getOperationInfo());

                // генерация номера документа
                EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(balanceDocument);

                balanceDocument.save();
                EgaisDocumentNumberHelper.saveDocumentNumberWithValidationThrowing(balanceDocument, null);
            } else {
                balanceDocument.setDateIncoming(replyRests.getRestsDate());

                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("ReplyRestBCode balances received for our request: replyId = '%s', date %tF %<tT, %d positions",
                            replyId, replyRests.getRestsDate(), replyRests.getMarkInfo().size()));
                }
            }

            balanceDocument.setDateProcessedByEgais(replyRests.getRestsDate());
            balanceDocument.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
            balanceDocument.setDeleted(false);

            balanceDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

            balanceDocument.updating();

            balanceDocument.getItems().clear();

            // Item numbers start at 1 and rise by one for each mark that has a volume. The shared
            // item for marks without a volume takes the next free number.
            int num = 1;
            List<EgaisMark> marksWithNoVolume = new ArrayList<>();
            for (AMCforDocType amcForDocType : replyRests.getMarkInfo()) {
                for (Amccat amccat : amcForDocType.getAmccat()) {
                    EgaisMark mark = new EgaisMark(amccat.getAmc());

                    JAXBElement<BigInteger> volumeElement = amccat.getAmcvol();
                    // A missing amcvol element and an element holding a null value are treated
                    // alike: the mark waits for the shared item.
                    if (volumeElement == null || volumeElement.getValue() == null) {
                        marksWithNoVolume.add(mark);
                        continue;
                    }
                    BigInteger volume = volumeElement.getValue();

                    // каждая отдельная марка - в виде отдельной позиции если указан объем
                    EgaisMarkBalanceQueryItem item = new EgaisMarkBalanceQueryItem(Guid.next(), num++,
                            replyRests.getInform2RegId(), volume.intValue(), Collections.singletonList(mark));
                    // Example: marks A (500), B (no volume) and C (700) give item 1 with A and
                    // volume 500, item 2 with C and volume 700, then item 3 with B and no volume.
                    balanceDocument.getItems().add(item);
                }
            }

            // одна общая позиция для всех марок без объема
            if (!marksWithNoVolume.isEmpty()) {
                // num is not incremented here because this is the last item, and it is 1 when no
                // mark had a volume. If every mark has a volume, this item is not added, so a
                // reply with no marks leaves the document without items.
                EgaisMarkBalanceQueryItem item = new EgaisMarkBalanceQueryItem(Guid.next(), num,
                        replyRests.getInform2RegId(), null, marksWithNoVolume);
                balanceDocument.getItems().add(item);
            }

            balanceDocument.update();
            balanceDocument.reprocessLocal();
        });
    }

}
