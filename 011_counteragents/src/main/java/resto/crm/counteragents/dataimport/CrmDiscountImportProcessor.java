/*
 * Turns each stored DiscountCard into a CrmDiscountMapping linked to a CrmCard. The CrmCard is
 * taken from the shared createdCards map by the card's slip, or else created and registered there.
 * A non-blank owner name also creates a CrmPerson that owns the new card. For cards that are not
 * anonymous, the owner's name is copied onto the discount card as its local name.
 */
package resto.crm.counteragents.dataimport;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.discount.CrmDiscountMapping;
import resto.db.EntityManager;
import resto.front.card.Card;
import resto.front.card.DiscountCard;

class CrmDiscountImportProcessor {
    @NotNull
    private final EntityManager em;
    @NotNull
    private final Map<String, CrmCard> createdCards;

    CrmDiscountImportProcessor(@NotNull EntityManager em,
                               @NotNull Map<String, CrmCard> createdCards) {
        this.em = em;
        this.createdCards = createdCards;
    }

    void process() {
        for (DiscountCard discountCard : em.getAll(DiscountCard.class)) {
            processDiscount(discountCard);
        }
    }

    void processDiscount(@NotNull DiscountCard discountCard) {
        Card card = discountCard.getCard();
        // Discount cards without an underlying Card get no CRM card and no mapping.
        if (card == null) {
            return;
        }
        // A card made earlier for the same slip, such as a user's auth card, is reused; otherwise
        // a new one is created.
        CrmCard crmCard = createdCards.containsKey(card.getSlip()) ? createdCards.get(card.getSlip()) : createNewCard(discountCard);
        if (!crmCard.isAnonymous()) {
            discountCard.setNameLocal(crmCard.getOwner().getName());
        }
        CrmDiscountMapping mapping = new CrmDiscountMapping(crmCard, discountCard);
        em.save(mapping);
    }

    private CrmCard createNewCard(@NotNull DiscountCard discountCard) {
        CrmCard result = new CrmCard(discountCard.getCard().getSlip());
        // The card number is set equal to its track.
        result.setNumber(result.getTrack());
        em.save(result);
        String owner = discountCard.getOwnerName();
        // A null or blank owner name leaves the card without a person.
        if (StringUtils.hasText(owner)) {
            CrmPerson person = new CrmPerson(owner);
            em.save(person);
            person.addCard(result);
            em.update(person);
            // Both entities are updated after addCard, so the link made in memory is written
            // through the entity manager.
            em.update(result);
        }
        // Registered so that later discount cards with the same key find this CrmCard instead of
        // creating another.
        createdCards.put(result.getTrack(), result);
        return result;
    }

}
