/*
 * Backs a remote service for anonymous CRM cards, offering save, list, detail and deletion-flag
 * operations. Each single-card operation loads the card through the entity manager and, except
 * when saving a new card, requires it to be anonymous. Saves and deletions are persisted first and
 * then handed to every processor the registry returns for the card's wrapper, so processors run
 * against stored data. A track may belong to only one non-deleted card, and that check is shared
 * with the person service through the duplicate-track exception factory.
 */
package resto.crm.counteragents.services;

import java.util.Collection;

import resto.DisplayableException;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.crm.counteragents.dao.CrmCardsDao;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.CrmAnonymousCardProcessor;
import resto.crm.counteragents.processor.CrmAnonymousCardProcessorsRegistry;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.RemoteService;

@RemoteService(name = "crmAnonymCard")
public class CrmAnonymousCardService {

    @IgnoreUsageCheck("Reserved fof CRM")
    @Op
    public static void saveOrUpdateCard(@Arg("crmCardWrapper") CrmCardWrapper crmCardWrapper) {
        // Back references must be set before the wrapped card is merged.
        crmCardWrapper.setBackReferences();
        // A null result means the card has no stored record yet, so it is being created.
        CrmCard originalCard = RestoServiceLocator.get(EntityManager.class).get(CrmCard.class,
                crmCardWrapper.getCrmCard().getId());

        if (originalCard != null) {
            // An existing card may only be changed through this service if it is anonymous.
            originalCard.validateCardAnonymous();
        } else {
            // New cards skip the anonymity check, and the incoming card becomes the one whose
            // track is checked below.
            originalCard = crmCardWrapper.getCrmCard();
        }

        // Saving comes before the track check, so a failing check throws only after the merge has
        // run.
        crmCardWrapper.getCrmCard().mergeSaveOrUpdate();

        CrmAnonymousCardProcessorsRegistry processorsRegistry = RestoServiceLocator.get(CrmAnonymousCardProcessorsRegistry.class);
        // Checks the track of the stored card when one existed, otherwise the incoming one;
        // processors run only if no other card holds that track.
        validateCardTrack(originalCard);
        for (CrmAnonymousCardProcessor processor : processorsRegistry.getRegisteredProcessors(crmCardWrapper)) {
            processor.processSaveOrUpdate();
        }
    }

    /**
     * Scans every non-deleted card, so the cost grows with the number of cards in the database.
     */
    private static void validateCardTrack(CrmCard crmCard) {
        CrmCardsDao crmCardsDao = RestoServiceLocator.get(CrmCardsDao.class);
        Collection<CrmCard> cards = crmCardsDao.getAllNotDeletedCards();

        for (CrmCard card : cards) {
            // The id comparison skips the card itself, so a card already saved with its own track
            // does not clash with itself.
            if (crmCard.getTrack().equals(card.getTrack()) && !crmCard.getId().equals(card.getId())) {
                throw getDuplicatedCardTrackException(card);
            }
        }
    }

    /**
     * Returned rather than thrown so that callers, including the person service, can throw it; the
     * localized message is formatted with the clashing card's track.
     */
    static DisplayableException getDuplicatedCardTrackException(CrmCard card) {
        return new DisplayableException(
                String.format(
                        LocalizationUtil.getMessage(RestoServerErrors.DuplicatedCardTrackException),
                        card.getTrack()
                        ));
    }

    @IgnoreUsageCheck("Reserved fof CRM")
    @Op
    public static Collection<CrmCard> getAllAnonymousCards() {
        CrmCardsDao crmCardsDao = RestoServiceLocator.get(CrmCardsDao.class);
        // Deleted anonymous cards are excluded, so a card removed through setCardDeletionFlag no
        // longer appears here.
        return crmCardsDao.getAllNotDeletedAnonymousCards();
    }

    @IgnoreUsageCheck("Reserved fof CRM")
    @Op
    public static CrmCardWrapper getCardSpecificInfos(@Arg("crmCardId") Guid crmCardId) {
        // getStrict is used instead of get, so an unknown id is not treated as a new card.
        CrmCard crmCard = RestoServiceLocator.get(EntityManager.class).getStrict(CrmCard.class,
                crmCardId);
        crmCard.validateCardAnonymous();

        CrmAnonymousCardProcessorsRegistry processorsRegistry = RestoServiceLocator.get(CrmAnonymousCardProcessorsRegistry.class);
        CrmCardWrapper cardWrapper = new CrmCardWrapper(crmCard);
        // Each processor adds its own data to the shared wrapper, which is returned after all of
        // them have run.
        for (CrmAnonymousCardProcessor processor : processorsRegistry.getRegisteredProcessors(cardWrapper)) {
            processor.fillCardInfo();
        }

        return cardWrapper;
    }

    @IgnoreUsageCheck("Reserved fof CRM")
    @Op
    public static void setCardDeletionFlag(@Arg("crmCardId") Guid crmCardId, @Arg("deleted") boolean deleted) {
        CrmCard crmCard = RestoServiceLocator.get(EntityManager.class).getStrict(CrmCard.class, crmCardId);
        crmCard.validateCardAnonymous();

        // Asking for the state the card already has is an error: deleting a deleted card or
        // restoring one that is not deleted throws.
        if (crmCard.isDeleted() == deleted) {
            throw new DisplayableException(deleted ?
                    LocalizationUtil.getMessage(RestoServerErrors.ClientHasAlreadyBeenRemoved)
                    : LocalizationUtil.getMessage(RestoServerErrors.ClientIsNotDeleted));
        }

        // updating() is called before the flag changes and before the merge.
        crmCard.updating();
        crmCard.setDeleted(deleted);
        crmCard.mergeSaveOrUpdate();

        // Processors are told only about deletions; restoring a card runs no processor.
        if (deleted) {
            CrmCardWrapper cardWrapper = new CrmCardWrapper(crmCard);
            CrmAnonymousCardProcessorsRegistry processorsRegistry = RestoServiceLocator.get(CrmAnonymousCardProcessorsRegistry.class);
            for (CrmAnonymousCardProcessor processor : processorsRegistry.getRegisteredProcessors(cardWrapper)) {
                processor.processDeletion();
            }
        }
    }
}
