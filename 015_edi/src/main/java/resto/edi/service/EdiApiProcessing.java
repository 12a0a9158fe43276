/*
 * Moves EDI order documents between statuses on API requests. cancelOrder sets any cancellable
 * order to CANCELED and saves it. toSendOrder accepts only a PROCESSED order and passes it to
 * sendOrderInternal, which first calls newEdiId if the order has no EDI identifier. newEdiId asks
 * EdiDocumentsDao for candidate identifiers until it finds a free one. A status the methods do not
 * accept raises EdiDocumentException with a localized message that includes the current status.
 */
package resto.edi.service;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.Transactional;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.documents.dao.EdiDocumentsDao;
import resto.edi.documents.processing.EdiDocumentException;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;
import resto.utils.log4j.RestoLogger;

public class EdiApiProcessing {
    private static final RestoLogger LOG = RestoLogger.getLogger();
     
    /**
     * Cancelling is idempotent: an order that is already CANCELED or DISCARDED is left untouched
     * and not saved again.
     */
    @Transactional
    public static void cancelOrder(@NotNull EdiOrderDocument ediOrder) {
        switch (ediOrder.getEdiStatus()) {
            case CREATED:
            case PROCESSED:
            case TO_SEND_REQ:
            case TO_SEND:
            case SENT:
            case CONFIRMED:
            case CONFIRMED_WITH_CHANGES:
            case CANCELED_REQ:
                LOG.info(String.format("The EDI order %s canceled", ediOrder));
                ediOrder.setEdiStatus(EdiOrderStatus.CANCELED);
                ediOrder.mergeSaveOrUpdate();
                break;
            case DISCARDED:
            case CANCELED:
                break;
            // Any status not listed above is treated as not cancellable.
            default:
                throw new EdiDocumentException(ediOrder, LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentCancel, ediOrder.getEdiStatus()));
        }       
    }
    
    /**
     * Only a PROCESSED order can be queued for sending; every other status throws, including
     * TO_SEND itself.
     */
    public static void toSendOrder(@NotNull EdiOrderDocument ediOrder) {
        switch (ediOrder.getEdiStatus()) {
            case PROCESSED:
                sendOrderInternal(ediOrder);
                break;
            default:
                throw new EdiDocumentException(ediOrder, LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentToSend, ediOrder.getEdiStatus()));
        }
    }
    
    public static void newEdiId(@NotNull EdiOrderDocument ediOrder) {
         // When the server is not replicating RMS, identifiers get no edition tag; otherwise each
         // one ends in "_RMS".
         final boolean isChain = !ServerInstance.getCurrent().isReplicatingRMS();
        EdiDocumentsDao ediDocumentsDao = RestoServiceLocator.get(EdiDocumentsDao.class);
        if (ediOrder.getEdiId() == null) {
            // Take the first identifier not used yet, adding a numeric suffix on collisions
            for (int i = 0; i < 100; i++) {
                String edition = isChain ? "" : "_RMS";
                // For document number A17 on a replicating server, the candidates are A17_RMS,
                // then A17_1_RMS, A17_2_RMS and so on.
                String sfx = (i == 0) ? "" : "_" + i;
                EdiOrderDocument existingOrder = ediDocumentsDao.getEdiOrder(
                        ediOrder.getEdiSystem(),
                        new EdiDocumentIdentifier(ediOrder.getDocumentNumber() + (sfx + edition), ediOrder.getBizDay().toDate()));
                // If all 100 candidates already exist for this EDI system and business day, the
                // loop ends and the EDI id stays null.
                if (existingOrder == null) {
                    ediOrder.setEdiId(new EdiDocumentIdentifier(ediOrder.getDocumentNumber() + (sfx + edition), ediOrder.getBizDay().toDate()));
                    break;
                }
            }
        }
    }
    
    /**
     * The identifier is assigned before the single save, so the stored TO_SEND record already
     * carries it.
     */
    private static void sendOrderInternal(@NotNull EdiOrderDocument ediOrder) {
        if (ediOrder.getEdiId() == null) newEdiId(ediOrder);
        LOG.info(String.format("Set status: %s to EDI order: %s", EdiOrderStatus.TO_SEND, ediOrder));
        ediOrder.setIsEdiDocument(true);
        ediOrder.setEdiStatus(EdiOrderStatus.TO_SEND);
        ediOrder.mergeSaveOrUpdate();
    }
    
    
}
