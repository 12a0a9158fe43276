/*
 * Processes Kontur EDI messages that the file service has already parsed from files in its local
 * exchange directory, when loading documents from the file system is enabled. For each message the
 * handler opens an outer transaction and, inside it, a second new transaction that does the
 * processing for the message's document type. If processing throws EdiDocumentException, the catch
 * block runs in the outer transaction: it records an error event, updates the failing document
 * when it can still be loaded, commits, and rethrows. The whole run goes through the file
 * service's runSynchronized, which the FTP transport job also uses.
 */
package resto.edi.transfer;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentsDao;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.EntityManager;
import resto.edi.documents.EdiDocumentEventsHelper;
import resto.edi.documents.processing.EdiDocumentException;
import resto.edi.documents.processing.KonturInvoiceProcessing;
import resto.edi.documents.processing.KonturOrderProcessing;
import resto.edi.transfer.parser.KonturHelper;
import resto.edi.transfer.parser.dto.DespatchAdviceDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.edi.transfer.parser.dto.InvoiceDTO;
import resto.edi.transfer.parser.dto.OrderResponseDTO;
import resto.util.schedule.TrackedScheduledJob;
import resto.utils.log4j.RestoLogger;

/**
 * Задача обработки документов Контур, загруженных из файлов.
 *
 */
public class KonturFilesProcessorJob extends TrackedScheduledJob {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    protected KonturFilesProcessorJob(@NotNull BackgroundTaskTracker tracker) {
        super(tracker);
    }

    @Override
    public void execute() {
        final RuntimeManager runtimeManager = RestoServiceLocator.get(RuntimeManager.class);
        // Nothing happens until the runtime is started and the file-system loading property is on,
        // so a disabled job returns without touching the directory.
        if (!runtimeManager.isStarted() || !RestoServiceLocator.get(RestoProperties.class).isKonturExchangeLoadDocumentsFromFilesystem()) {
            return;
        }
        RestoServiceLocator.get(KonturMessageFileService.class).runSynchronized(() -> {
            LOG.trace("Reading kontur documents...");
            final EntityManager em = RestoServiceLocator.get(EntityManager.class);
            // The handler is called once per parsed message, and loadMessages passes them in
            // ORDRSP, DESADV, INVOIC order.
            RestoServiceLocator.get(KonturMessageFileService.class)
                    .loadMessages(m -> em.runWithNewTransaction(() -> {
                                //Ошибка обработки фиксируется во внешней транзакции
                                try {
                                    // Processing runs in its own inner transaction, so its work is
                                    // kept apart from the error record that the catch block writes
                                    // in the outer one.
                                    em.runWithNewTransaction(() -> {
                                        switch (m.getInterchangeHeader().getDocumentType()) {
                                            case ORDRSP: {
                                                final OrderResponseDTO responseDTO = m.getOrderResponse();
                                                KonturOrderProcessing.processOrderResponse(responseDTO);
                                                break;
                                            }
                                            // A despatch advice updates both the order side and
                                            // the invoice side, always order first, within the
                                            // same inner transaction.
                                            case DESADV: {
                                                final DespatchAdviceDTO despatchDTO = m.getDespatchAdvice();
                                                KonturOrderProcessing.processDespatchAdvice(despatchDTO);
                                                KonturInvoiceProcessing.processDespatchAdvice(despatchDTO);
                                                break;
                                            }
                                            case INVOIC: {
                                                final InvoiceDTO invoiceDTO = m.getInvoice();
                                                KonturInvoiceProcessing.processInvoice(invoiceDTO);
                                                break;
                                            }
                                            // Any other document type is only logged, and the file
                                            // is treated as handled.
                                            default: {
                                                LOG.info("Get unsupported document " + KonturHelper.getEDIMessageDescription(m));
                                                break;

                                            }
                                        }
                                    });
                                } catch (EdiDocumentException e) {
                                    AbstractDocument errorDocument = e.getDocument();
                                    if (errorDocument != null) {
                                        // The document is looked up again by its class and id
                                        // rather than using the exception's instance, so the
                                        // changes below are made on the copy loaded in the outer
                                        // transaction.
                                        final AbstractDocument finalDocument = RestoServiceLocator.get(DocumentsDao.class).getDocument(errorDocument.getClass(), errorDocument.getId());
                                        if (finalDocument != null) {
                                            EdiDocumentEventsHelper.fireEdiDocumentError(finalDocument, e.getMessage());
                                            // The operation info, the revision bump and the merge
                                            // save together persist the error state on the
                                            // document.
                                            finalDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                                            finalDocument.bumpRevision();
                                            finalDocument.mergeSaveOrUpdate();
                                        } else {
                                            // When the document can no longer be found, the error
                                            // falls back to a processing error that carries the
                                            // message description.
                                            EdiDocumentEventsHelper.fireEdiProcessingError(e.getMessage(), KonturHelper.getEDIMessageDescription(m));
                                        }
                                    } else {
                                        EdiDocumentEventsHelper.fireEdiProcessingError(e.getMessage(), KonturHelper.getEDIMessageDescription(m));

                                    }
                                    // The outer transaction is committed before the rethrow, so
                                    // the error events and document changes are kept even though
                                    // the exception leaves the handler.
                                    em.commitCurrentTransaction();
                                    throw e;
                                }
                            })
                    );
            LOG.trace("Kontur documents processed");
        });
    }
}
