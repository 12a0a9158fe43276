package resto.crm.counteragents.processor.discount;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.CrmProcessorUtil;
import resto.db.Guid;
import resto.event.BackEvents;
import resto.front.card.Card;
import resto.front.card.DiscountCard;

/**
 * Общие действия обработчиков дисконтных карт: перенос крм-карты на дисконтную карту и события.
 */
final class CrmDiscountUtil {

    private CrmDiscountUtil() {
    }

    /**
     * Даёт дисконтной карте трек крм-карты, сохраняет её и связывает с крм-картой. Связь
     * добавляется в mappings (по id дисконтной карты), если её там ещё нет; связь с другой
     * крм-картой — ошибка.
     */
    static void updateAndSaveDiscoutCardByCrmCard(@NotNull DiscountCard discountCard,
                                                  @NotNull CrmCard crmCard,
                                                  @NotNull Map<Guid, CrmDiscountMapping> mappings) {
        // The check runs before anything changes, so a discount card already tied to another crm
        // card is refused before its track is overwritten or saved.
        CrmProcessorUtil.assertMappingValidFor(discountCard.getId(), crmCard.getId(), mappings);

        discountCard.setCard(new Card(crmCard.getTrack()));
        discountCard.mergeSaveOrUpdate();

        // The mapping is saved only once per discount card id. A repeat call for the same pair
        // only refreshes the track and saves the card again.
        if (!mappings.containsKey(discountCard.getId())) {
            CrmDiscountMapping mapping = new CrmDiscountMapping(crmCard, discountCard);
            mapping.save();
            // Keeps the caller's map in step with the saved mappings, so the next call for this
            // card skips the save.
            mappings.put(discountCard.getId(), mapping);
        }
    }

    static void fireCreated(@NotNull DiscountCard discountCard) {
        BackEvents.fireDiscountCardCreated(discountCard);
    }

    static void fireUpdated(@NotNull DiscountCard discountCard) {
        BackEvents.fireDiscountCardUpdated(discountCard);
    }

    static void fireDeleted(@NotNull DiscountCard discountCard) {
        BackEvents.fireDiscountCardDeleted(discountCard);
    }
}
