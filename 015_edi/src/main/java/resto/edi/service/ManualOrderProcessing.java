/*
 * Moves an EDI order through manual steps: PROCESSED to CONFIRMED to DESPATCHED to EXECUTED. Each
 * public method checks the current status, and through switch fall-through it runs the earlier
 * internal steps first. Despatch on a PROCESSED order therefore confirms it first, and execute on
 * a PROCESSED or CONFIRMED order confirms and despatches it without an invoice. Despatch and
 * execute reject documents for which isEdiDocument is true. Each step saves the order with
 * mergeSaveOrUpdate, and despatch can also build and save an invoice through
 * ManualInvoiceProcessing.
 */
package resto.edi.service;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.documents.DocumentStatus;
import resto.core.RestoServiceLocator;
import resto.db.AbstractMemoryEntityManager;
import resto.db.SystemOnlyChangesFilter;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.edi.documents.EdiOrderItemStatus;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.documents.processing.EdiDocumentException;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class ManualOrderProcessing {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static void manualOrderConfirm(@NotNull EdiOrderDocument document) {
        // Manual confirmation is allowed only from PROCESSED; any other status raises an error
        // that shows the current status.
        if (document.getEdiStatus() != EdiOrderStatus.PROCESSED) {
            throw new EdiDocumentException(document,
                    LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentManualConfirm, document.getEdiStatus()));
        }
        manualOrderConfirmInternal(document);
    }

    /**
     * Copies every ordered value into its confirmed field and marks each line ACCEPTED, so the
     * confirmed invoice path later picks up all lines with their ordered amounts.
     */
    private static void manualOrderConfirmInternal(@NotNull EdiOrderDocument document) {
        document.updating();
        for (EdiOrderItem item : document.getItems()) {
            item.setConfirmedSum(item.getSum());
            item.setConfirmedAmount(item.getAmount());
            item.setConfirmedAmountInPrimaryUnits(item.getAmountInPrimaryUnits());
            item.setConfirmedSumVAT(item.getSumWithVAT());
            item.setConfirmedComment(item.getComment());
            item.setConfirmedPrice(item.getPrice());
            item.setConfirmedPriceVAT(item.getPriceWithVAT());
            item.setConfirmedEdiAmountUnit(item.getEdiAmountUnit());
            item.setConfirmedOnePlaceAmount(item.getOnePlaceAmount());
            item.setStatus(EdiOrderItemStatus.ACCEPTED);
        }

        document.update();
        // The status changes only after all lines are copied and update() has run; the save then
        // stores lines and status together.
        document.setEdiStatus(EdiOrderStatus.CONFIRMED);
        document.mergeSaveOrUpdate();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Order %s is confirmed manually", document));
        }
    }

    public static @Nullable
    EdiIncomingInvoice manualOrderDespatch(@NotNull EdiOrderDocument document,
                                           boolean createInvoice) {
        // The error shows the document status and the EDI id number and date; requireNonNull
        // throws if such a document has no EDI id.
        if (document.isEdiDocument())
            throw new EdiDocumentException(document,
                    LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentManualOperation,
                            document.getStatus(),
                            Objects.requireNonNull(document.getEdiId()).getNumber(),
                            DateUtils.DATE_FORMAT.format(document.getEdiId().getDate())));
        switch (document.getEdiStatus()) {
            case PROCESSED:
                // сначала подтверждаем заказ вручную
                manualOrderConfirmInternal(document);
            case CONFIRMED:
                break;
            default:
                throw new EdiDocumentException(document,
                        LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentManualDespatch, document.getEdiStatus()));
        }
        return manualOrderDespatchInternal(document, createInvoice);
    }

    private static @Nullable
    EdiIncomingInvoice manualOrderDespatchInternal(@NotNull EdiOrderDocument document,
                                                          boolean createInvoice) {
        document.updating();

        // Status is set to DESPATCHED and saved before the invoice is built, so createInvoice sees
        // DESPATCHED and can fall back to ordered lines.
        document.setEdiStatus(EdiOrderStatus.DESPATCHED);
        document.mergeSaveOrUpdate();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Order %s is despatched manually%s",
                    document, createInvoice ? " with creating invoice" : ""));
        }

        // NB накладная только сохраняется со статусом NEW
        if (createInvoice) {
            // With null number and date, the invoice gets a generated number and a date from the
            // order's delivery dates or the operation date.
            EdiIncomingInvoice invoice = ManualInvoiceProcessing.createInvoice(document, null, null);
            invoice.saveWithStatus(DocumentStatus.NEW);
            // в открытом периоде обновляем ревизию заказа, в закрытом — проверяем,
            // что заказ не отличается от своей кэшированной версии
            if (document.isInOpenPeriod()) {
                document.updating();
                document.bumpRevision();
                document.mergeSaveOrUpdate();
            } else {
                // In a closed period the order is compared with its cached entity; if it is the
                // same instance there is nothing to check, otherwise differing business fields
                // abort with an exception after the invoice was already saved.
                EdiOrderDocument entity = RestoServiceLocator.get(AbstractMemoryEntityManager.class)
                        .getOrLoadCachedEntity(EdiOrderDocument.class, document.getId());
                if (entity != document) {

                    if (!RestoServiceLocator.get(SystemOnlyChangesFilter.class).isBusinessFieldsEqual(document, entity, true)) {
                        throw RestoException.format(
                                "Referenced entity in closed period was unexpectedly changed, it differs from its cached version. %s.",
                                document);
                    }
                }
            }

            return invoice;
        } else {
            // Returns null whenever no invoice was requested.
            return null;
        }
    }

    public static EdiOrderStatus manualOrderExecute(@NotNull EdiOrderDocument document) {
        if (document.isEdiDocument())
            throw new EdiDocumentException(document,
                    LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentManualOperation,
                            document.getStatus(),
                            Objects.requireNonNull(document.getEdiId()).getNumber(),
                            DateUtils.DATE_FORMAT.format(document.getEdiId().getDate())));
        switch (document.getEdiStatus()) {
            case PROCESSED:
                // сначала подтверждаем заказ вручную
                manualOrderConfirmInternal(document);
            // Falls through from confirm to despatch and on to DESPATCHED, so every allowed start
            // status reaches the execute step.
            case CONFIRMED:
                // NB без создания накладной
                manualOrderDespatchInternal(document, false);
            case DESPATCHED:
                break;
            default:
                throw new EdiDocumentException(document,
                        LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentManualExecuting, document.getEdiStatus()));
        }
        manualOrderExecuteInternal(document);
        // Returns the status read back from the document, which is EXECUTED after the step below.
        return document.getEdiStatus();
    }

    private static void manualOrderExecuteInternal(EdiOrderDocument document) {
        document.setEdiStatus(EdiOrderStatus.EXECUTED);
        document.mergeSaveOrUpdate();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Order %s is executed manually", document));
        }
    }

}
