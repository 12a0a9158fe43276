/*
 * Holds one discount attached to a delivery: the card type, an optional card number and card id
 * under an id, plus a sum. Identity fields are final and set once through the full constructor,
 * while the sum alone can change later through its setter.
 */
package resto.frontDelivery.dto.deliveryDiscount;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.frontDelivery.dto.customer.DiscountCardTypeDto;

@DataClass
public class DeliveryDiscountDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final DiscountCardTypeDto discountCardType;
    @DefaultNull
    @Nullable
    private final String cardNumber;
    @DefaultNull
    @Nullable
    private final Guid discountCardId;

    /**
     * The only non-final field, so the sum can be replaced after construction; null means no sum
     * is set.
     */
    @Nullable
    private BigDecimal discountOrIncreaseSum;

    /**
     * Leaves every field null, and the final fields cannot be assigned afterwards through this
     * class's own methods.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected DeliveryDiscountDto() {
        cardNumber = null;
        id = null;
        discountCardType = null;
        discountCardId = null;
    }

    /**
     * Stores each argument exactly as passed, without checks or copying, so callers must honour
     * the not-null annotations on id and card type.
     */
    public DeliveryDiscountDto(@org.jetbrains.annotations.NotNull Guid id,
                               @org.jetbrains.annotations.NotNull DiscountCardTypeDto discountCardType,
                               @Nullable String cardNumber,
                               @Nullable Guid discountCardId,
                               @Nullable BigDecimal discountOrIncreaseSum) {
        this.id = id;
        this.discountCardType = discountCardType;
        this.cardNumber = cardNumber;
        this.discountCardId = discountCardId;
        this.discountOrIncreaseSum = discountOrIncreaseSum;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    @org.jetbrains.annotations.NotNull
    public DiscountCardTypeDto getDiscountCardType() {
        return discountCardType;
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }

    @Nullable
    public Guid getDiscountCardId() {
        return discountCardId;
    }

    @Nullable
    public BigDecimal getDiscountOrIncreaseSum() {
        return discountOrIncreaseSum;
    }

    /**
     * The only mutator in the class; null is accepted and clears the sum.
     */
    public void setDiscountOrIncreaseSum(@Nullable BigDecimal discountOrIncreaseSum) {
        this.discountOrIncreaseSum = discountOrIncreaseSum;
    }

}
