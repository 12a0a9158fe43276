package resto.crm.counteragents.dataimport;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardMapping;
import resto.db.EntityManager;
import resto.db.Guid;

/**
 * Maps every card of the external card service, given by track, to a CRM card: the card already
 * created for that track by the earlier processors, or a new anonymous one.
 */
class CrmIikoCardImportProcessor {
    @NotNull
    private final EntityManager em;
    @NotNull
    private final Map<String, CrmCard> createdCards;
    @NotNull
    private final Map<String, Guid> cardIdsByTrack;

    CrmIikoCardImportProcessor(@NotNull EntityManager em,
                               @NotNull Map<String, CrmCard> createdCards,
                               @NotNull Map<String, Guid> cardIdsByTrack) {
        this.em = em;
        this.createdCards = createdCards;
        this.cardIdsByTrack = cardIdsByTrack;
    }

    void process() {
        for (Map.Entry<String, Guid> entry : cardIdsByTrack.entrySet()) {
            // Reuses the card that earlier processors created for this track; otherwise a new
            // anonymous card is made.
            CrmCard crmCard = createdCards.containsKey(entry.getKey())
                    ? createdCards.get(entry.getKey())
                    : createNewCard(entry.getKey());
            // Each track gets exactly one new mapping, to the external card id it maps to.
            em.save(new CrmIikoCardMapping(crmCard, entry.getValue()));
        }
    }

    private CrmCard createNewCard(@NotNull String track) {
        // The track serves both as the constructor argument and as the card number.
        CrmCard result = new CrmCard(track);
        result.setNumber(track);
        em.save(result);
        // Written into the caller's map, which must therefore be mutable. Later steps that share
        // the map see this card for the track.
        createdCards.put(track, result);
        return result;
    }
}
