/*
 * Saves a CRM person together with all of the person's cards, then checks track uniqueness and
 * notifies the processors. Before the update it records which of the stored cards were already
 * deleted. After the update it compares against that set, so processors hear only about cards that
 * became deleted in this save. Track checks cover duplicates within the person's cards and clashes
 * with any other non-deleted card.
 */
package resto.crm.counteragents.services;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import resto.core.RestoServiceLocator;
import resto.crm.counteragents.dao.CrmCardsDao;
import resto.crm.counteragents.dao.CrmPersonDao;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.crm.counteragents.processor.CrmPersonProcessor;
import resto.crm.counteragents.processor.CrmPersonProcessorRegistry;
import resto.crm.counteragents.processor.CrmPersonWrapper;
import resto.db.EntityManager;
import resto.db.Guid;

public class CrmPersonService {

    public static void saveOrUpdatePerson(CrmPersonWrapper crmPersonWrapper) {
        // Each card wrapper's back references are set before its card is handed to the DAO.
        for (CrmCardWrapper cardWrapper : crmPersonWrapper.getCards()) {
            cardWrapper.setBackReferences();
        }
        CrmPerson originalPerson = RestoServiceLocator.get(EntityManager.class).get(CrmPerson.class,
                crmPersonWrapper.getCrmPerson().getId());

        // Ids of cards that were already deleted before this save; it stays empty for a new
        // person.
        Set<Guid> originallyDeletedCards = Sets.newHashSet();
        if (originalPerson != null) {
            for (CrmCard card : originalPerson.getCards()) {
                if (card.isDeleted()) {
                    originallyDeletedCards.add(card.getId());
                }
            }
        }

        // Cards collected in a hash set; cards equal under CrmCard's equals count only once.
        Set<CrmCard> newCards = Sets.newHashSet();
        for (CrmCardWrapper wrapper : crmPersonWrapper.getCards()) {
            newCards.add(wrapper.getCrmCard());
        }
        CrmPersonDao crmPersonDao = RestoServiceLocator.get(CrmPersonDao.class);
        // The person returned by the DAO is the one used for the track check and the deletion
        // diff.
        CrmPerson crmPerson = crmPersonDao.updateCrmPerson(crmPersonWrapper.getCrmPerson(), newCards);

        // This runs after updateCrmPerson, so a duplicate track throws only after the DAO update
        // has run.
        validateCardTracks(crmPerson);

        // cards that became deleted during this update
        Collection<CrmCard> deletedCards = Sets.newHashSet();
        for (CrmCard card : crmPerson.getCards()) {
            if (card.isDeleted()) {
                if (!originallyDeletedCards.contains(card.getId())) {
                    deletedCards.add(card);
                }
            }
        }

        CrmPersonProcessorRegistry processorsRegistry = RestoServiceLocator.get(CrmPersonProcessorRegistry.class);
        // Each processor first handles the save and then gets the same set of newly deleted cards,
        // which may be empty.
        for (CrmPersonProcessor processor : processorsRegistry.getRegisteredProcessors(crmPersonWrapper)) {
            processor.processSaveOrUpdate();
            processor.processCardsDeleted(deletedCards);
        }
    }

    /**
     * Deleted cards are ignored on both sides, so a deleted card may reuse a track.
     */
    private static void validateCardTracks(CrmPerson crmPerson) {
        Map<String, CrmCard> personCardsByTrack = Maps.newHashMap();

        for (CrmCard card : crmPerson.getCards()) {
            if (!card.isDeleted()) {
                // put returns the card it replaced; for example, two live cards with track "A"
                // make the second put return the first, and the method throws.
                CrmCard existingCard = personCardsByTrack.put(card.getTrack(), card);
                if (existingCard != null) {
                    throw CrmAnonymousCardService.getDuplicatedCardTrackException(card);
                }
            }
        }

        CrmCardsDao crmCardsDao = RestoServiceLocator.get(CrmCardsDao.class);
        Collection<CrmCard> cards = crmCardsDao.getAllNotDeletedCards();

        for (CrmCard card : cards) {
            // A stored card with a track held by this person passes only if it is that same card,
            // matched by id.
            if (personCardsByTrack.containsKey(card.getTrack())
                    && !personCardsByTrack.get(card.getTrack()).getId().equals(card.getId())) {
                throw CrmAnonymousCardService.getDuplicatedCardTrackException(card);
            }
        }
    }
}
