/*
 * Converts discount cards between external records and internal DiscountCard entities. toInternal
 * gets or creates a card cached under the external card number and resets its owner, card and
 * deleted flag. It then links the card to a discount type that must already be resolvable under
 * the record's discountId, and fails otherwise. toExternal builds the record, preferring the
 * attached card's slip over the mapped key as the number.
 */
package resto.transfer.discount;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.card.Card;
import resto.front.card.DiscountCard;
import resto.front.card.DiscountCardType;
import resto.front.order.discount.DiscountType;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.ExportContext;
import resto.transfer.ImportResolvingStrategy;

@DataClass
public class ExternalDiscountCard {
    private String cardNumber;
    private String cardOwner;
    private String discountId;

    public static DiscountCard toInternal(
            ExternalDiscountCard extCard,
            ImportResolvingStrategy resolvingStrategy)
    {
        // A new card gets a fresh Guid with placeholder values, and every field that matters is
        // overwritten below.
        DiscountCard discountCard =
                resolvingStrategy.getOrCreateCachedEntity(
                        DiscountCard.class,
                        extCard.cardNumber,
                        () -> DiscountCard.createNotSavedCard(Guid.next(), null, null, ""));

        // A missing owner is stored as an empty string rather than null.
        discountCard.setOwnerName(extCard.cardOwner != null ? extCard.cardOwner : "");
        discountCard.setCard(new Card(extCard.cardNumber));
        // Re-importing a card that was deleted restores it.
        discountCard.setDeleted(false);

        DiscountCardType discountType = ExternalDiscount.tryGetDiscountCardType(extCard.discountId, resolvingStrategy);

        // The error names both the missing discount id and the card number.
        if (discountType == null) {
            throw DisplayableException.error(
                    RestoServerErrors.NotFoundTypeOfDiscount,
                    new Object[]{extCard.discountId, extCard.cardNumber});
        }

        discountCard.setType(discountType);
        resolvingStrategy.onInitialized(discountCard);
        return discountCard;
    }

    @NotNull
    public static ExternalDiscountCard toExternal(
            @NotNull DiscountCard discountCard,
            @NotNull ExportContext mapping)
    {
        ExternalDiscountCard extCard = new ExternalDiscountCard();
        // This mapped key remains the number only when no card is attached.
        extCard.cardNumber = mapping.getExternalKey(discountCard);
        // return real card number (not discount card number) as external key when a card is attached
        if (discountCard.getCard() != null) {
            extCard.cardNumber = discountCard.getCard().getSlip();
        }
        extCard.cardOwner = discountCard.getOwnerName();
        DiscountType discountType = discountCard.getDiscountType();
        // discountId stays null when the card has no discount type.
        if (discountType != null)
            extCard.discountId = mapping.getExternalKey(discountType);
        return extCard;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardOwner(String cardOwner) {
        this.cardOwner = cardOwner;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }
}
