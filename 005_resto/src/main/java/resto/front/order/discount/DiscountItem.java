/*
 * A percent discount on an order, given by a DiscountCardType without a card. The constructor
 * takes the percent from the caller, not from the type, and uses the type's name as the visible
 * name. It also records who granted the discount.
 */
package resto.front.order.discount;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.front.card.AuthData;
import resto.front.card.DiscountCardType;
import resto.front.order.OrderSumCorrection;

/**
 * Скидка на заказ в процентах по типу скидки, без карты.
 */
@DataClassEntityField
public class DiscountItem extends OrderSumCorrection {

    /** Кто дал скидку. */
    @DefaultNull
    @Nullable
    private AuthData auth;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountItem() {
    }

    public DiscountItem(@NotNull BigDecimal percent, @NotNull DiscountCardType type, @Nullable AuthData auth) {
        super(type, percent, type.getName());
        this.auth = auth;
    }
}
