package resto.front.card;

import resto.back.pricing.ClientPriceCategory;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Дисконтная карта гостя: карта, по которой даётся скидка, и имя её владельца.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DiscountCard extends LocalizableNamePersistedEntity {

    /**
     * May be null: a discount card record without a card set.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Card card;

    /**
     * Empty by default and never null.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String ownerName = "";

    /** The discount the card gives; null if none is set. */
    @Updatable
    @DefaultNull
    @Nullable
    private DiscountCardType discountType;

    /** Price category of the card's owner; null for the common prices. */
    @Updatable
    @DefaultNull
    @Nullable
    private ClientPriceCategory priceCategory;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountCard() {
    }

    public DiscountCard(Guid id, @Nullable Card card) {
        // The name is empty and save() is not called. The caller saves the card.
        super(id, "");
        this.card = card;
    }

    /** Карта, по которой даётся скидка; null, если карта не задана. */
    @Nullable
    public Card getCard() {
        return card;
    }

    public void setCard(@Nullable Card card) {
        updating();
        this.card = card;
        update();
    }

    @Nullable
    public DiscountCardType getDiscountType() {
        return discountType;
    }

    @org.jetbrains.annotations.NotNull
    public String getOwnerName() {
        return ownerName;
    }

    /** A card of the discount type and owner, not saved (the caller saves it). */
    @org.jetbrains.annotations.NotNull
    public static DiscountCard createNotSavedCard(Guid id, @Nullable Card card, @Nullable DiscountCardType type,
                                                  @org.jetbrains.annotations.NotNull String ownerName) {
        // The fields are set directly, without updating() and update(), since the card is not
        // saved yet.
        DiscountCard discountCard = new DiscountCard(id, card);
        discountCard.discountType = type;
        discountCard.ownerName = ownerName;
        return discountCard;
    }

    public void setOwnerName(@org.jetbrains.annotations.NotNull String ownerName) {
        updating();
        this.ownerName = ownerName;
        update();
    }

    /**
     * The setter is named setType, while the field and getter use discountType.
     */
    public void setType(@Nullable DiscountCardType discountType) {
        updating();
        this.discountType = discountType;
        update();
    }

    @Nullable
    public ClientPriceCategory getPriceCategory() {
        return priceCategory;
    }

    public void setPriceCategory(@Nullable ClientPriceCategory priceCategory) {
        updating();
        this.priceCategory = priceCategory;
        update();
    }
}
