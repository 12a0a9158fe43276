/*
 * Turns the pending sale events of one fsRarId into sales documents. The constructor loads the
 * events to process and their items, grouped by event id, once. processAll then handles each event
 * in its own transaction. An event whose first try is older than the allowed lifetime is expired.
 * Any other event goes to processEvent, which resolves each item's mark to a mark state, an alc
 * code and product info to build document items. The document is saved only when every item
 * resolved; otherwise the event takes a retry or error status from its items. A failure in one
 * event is caught and recorded on that event, and the loop carries on.
 */
package resto.external.egais.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.external.egais.EgaisConstants;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dao.LoadedEgaisSaleEventsDao;
import resto.external.egais.marktable.EgaisMarkState;
import resto.external.egais.marktable.LoadedEgaisMarkTableItemsDao;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisSaleEvent;
import resto.external.egais.model.markinfo.EgaisSaleEventItem;
import resto.external.egais.model.markinfo.EgaisSaleEventStatus;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.model.sales.EgaisSalesDocument;
import resto.external.egais.model.sales.EgaisSalesDocumentItem;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class EgaisSaleEventProcessing {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final String fsRarId;
    @NotNull
    private final List<EgaisSaleEvent> egaisSaleEvents;
    /**
     * Filled once in the constructor. Both the expiry branch and processEvent read items from this
     * snapshot by event id.
     */
    private final Map<Guid, List<EgaisSaleEventItem>> itemsBySaleEventId;

    @NotNull
    private final EntityManager em;

    /**
     * The queries run when the object is built, so events stored after construction are not picked
     * up by processAll.
     */
    @Transactional
    public EgaisSaleEventProcessing(@NotNull String fsRarId) {
        em = RestoServiceLocator.get(EntityManager.class);
        this.fsRarId = fsRarId;
        LoadedEgaisSaleEventsDao saleEventsDao = RestoServiceLocator.get(LoadedEgaisSaleEventsDao.class);
        this.egaisSaleEvents = saleEventsDao.getSaleEventsToProcess(fsRarId);
        this.itemsBySaleEventId = saleEventsDao.getItemsToProcessBySaleEvents(egaisSaleEvents);
    }

    @Transactional
    public void processAll() {
        // Returns before reading the operation date when there is nothing to process.
        if (egaisSaleEvents.isEmpty()) return;

        // The cut-off is the operation date's day minus MAX_UNPROCESSED_SALE_LIFETIME days. With a
        // lifetime of 3 and an operation date on the 10th, events first tried before the 7th
        // expire.
        Date tooOldDate = DateUtils.toDate(DateUtils.toLocalDate(TerminalSessionImpl.getOpDate())
                .minusDays(EgaisConstants.MAX_UNPROCESSED_SALE_LIFETIME));

        for (EgaisSaleEvent event : egaisSaleEvents) {
            try {
                // Each event gets its own runTransacted call, so an exception from one event
                // reaches the catch blocks below and the loop moves on to the next event.
                em.runTransacted(() -> {
                    // An event with no dateFirstTry never expires here; the clock starts only once
                    // processEvent records a first failed try.
                    if (event.getDateFirstTry() != null && event.getDateFirstTry().before(tooOldDate)) {
                        event.setStatus(EgaisSaleEventStatus.EXPIRED);
                        for (EgaisSaleEventItem item : itemsBySaleEventId.get(event.getId())) {
                            item.setStatus(EgaisSaleEventStatus.EXPIRED);
                        }
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("Event too old, expiring: %s", event));
                        }
                    } else {
                        processEvent(event);
                    }
                });
            } catch (DisplayableException e) {
                LOG.info(String.format("Displayable exception while processing event: %s", event), e);
                // The error is written in a new runTransacted call, with the exception's
                // description appended to the generic error text.
                em.runTransacted(() -> event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.Error) + e.getDescription()));
            } catch (RuntimeException e) {
                LOG.warn.format(e, "Exception while processing event: %s", event);
                // Other runtime exceptions store only the generic unknown-error text on the event;
                // the details go to the log.
                em.runTransacted(() -> event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.Error_unknown)));
            }
        }
    }

    /**
     * Builds one sales document for the event. An item whose mark, alc code or product info cannot
     * be found is marked to try again, and errorThisTime keeps the document from being saved.
     */
    private void processEvent(@NotNull EgaisSaleEvent event) {
        EgaisSalesDocument egaisSalesDocument = new EgaisSalesDocument(
                Guid.next(),
                EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS,
                true,
                event.getSourceRarId(),
                event.getDepartment(),
                event.getDate()
        );

        // Once set, the flag stays true for the rest of the loop. Items after the first failure
        // are still added to the document but are not marked new.
        boolean errorThisTime = false;
        List<EgaisSaleEventItem> saleEventItems = itemsBySaleEventId.get(event.getId());
        for (EgaisSaleEventItem saleEventItem : saleEventItems) {
            EgaisMark mark = new EgaisMark(saleEventItem.getEgaisMarkCode());
            EgaisMarkState egaisMarkState = RestoServiceLocator.get(LoadedEgaisMarkTableItemsDao.class)
                    .tryGetEgaisMarkState(event.getSourceRarId(), mark);
            // The mark has no state in the mark table for the event's source RAR id.
            if (egaisMarkState == null) {
                saleEventItem.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisMarkNotFound));
                errorThisTime = true;
                continue;
            }

            String bRegId = egaisMarkState.getKey().getbRegId();
            String alcCode = egaisMarkState.getAlcCode();
            // The mark is known, but no alc code is linked to it yet.
            if (alcCode == null) {
                saleEventItem.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisMarkForUnknownAlcCode));
                errorThisTime = true;
                continue;
            }

            saleEventItem.setEgaisAlcCode(alcCode);
            // The product entity is looked up by this processor's fsRarId, not by the event's
            // source id. A missing entity, or one without V2 product info, means the item is tried
            // again later.
            EgaisProductEntity egaisProductEntity = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class)
                    .getProductEntityOrRequest(fsRarId, alcCode);
            if (egaisProductEntity == null || egaisProductEntity.getProductInfoV2() == null) {
                saleEventItem.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisProductInfoRequested, alcCode));
                errorThisTime = true;
                continue;
            }

            EgaisProductInfo egaisProductInfo = egaisProductEntity.getProductInfoV2();
            // Resets an item from an earlier failed attempt, but only while no earlier item in
            // this pass has failed.
            if (!errorThisTime) {
                saleEventItem.markAsNew();
            }
            // Item numbers come from getNextItemNum, so they count only the items added to this
            // document.
            EgaisSalesDocumentItem item = new EgaisSalesDocumentItem(
                    Guid.next(),
                    egaisSalesDocument.getNextItemNum(),
                    egaisProductInfo,
                    saleEventItem.getPrice(),
                    bRegId,
                    mark,
                    saleEventItem.getVolume(),
                    saleEventItem.getProduct()
            );
            egaisSalesDocument.getItems().add(item);
        }

        // The event status follows its items, and ERROR wins over TRY_AGAIN: items [TRY_AGAIN,
        // ERROR] give ERROR. The date of the first try is set only once, which starts the expiry
        // clock checked in processAll. If no item is in either state, the status is left as it is.
        if (saleEventItems.stream().anyMatch(i -> i.getStatus() == EgaisSaleEventStatus.ERROR)) {
            if (event.getDateFirstTry() == null) {
                event.setDateFirstTry(TerminalSessionImpl.getOpDate());
            }
            event.setStatus(EgaisSaleEventStatus.ERROR);
        } else if (saleEventItems.stream().anyMatch(i -> i.getStatus() == EgaisSaleEventStatus.TRY_AGAIN)) {
            event.setStatus(EgaisSaleEventStatus.TRY_AGAIN);
            if (event.getDateFirstTry() == null) {
                event.setDateFirstTry(TerminalSessionImpl.getOpDate());
            }
        }

        // Runs only when every item resolved. The steps go in order: save, number, fire the
        // created event, link the event to the document, mark the items processed, and call
        // reprocessLocal last.
        if (!errorThisTime) {
            egaisSalesDocument.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            egaisSalesDocument.save();
            LOG.info(String.format("New document created: %s", egaisSalesDocument));
            EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(egaisSalesDocument);
            EgaisDocumentsEvents.fireEgaisDocumentCreatedEvent(egaisSalesDocument);
            event.markAsProcessed(egaisSalesDocument);
            for (EgaisSaleEventItem saleEventItem : saleEventItems) {
                saleEventItem.markAsProcessed();
            }

            egaisSalesDocument.reprocessLocal();
        }
    }
}
