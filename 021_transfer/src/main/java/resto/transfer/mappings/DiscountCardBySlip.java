/*
 * Identifies a discount card by the slip value of its underlying card. The creator from
 * getCreatorEntity reads the slip through the card, and add takes a raw slip string; the private
 * constructor leaves these as the only routes. Equality, hashing and the key all use the slip, so
 * identifiers built either way match.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.front.card.DiscountCard;

public class DiscountCardBySlip extends MappingIdentifier {
    private final String slip;

    private DiscountCardBySlip(@NotNull String slip) {
        this.slip = slip;
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        MappingCreatorEntity creator = (e, m) -> {
            DiscountCard discountCard = (DiscountCard)e;
            // A discount card with no card object, or with a slip that has no text, maps to null.
            // The null check comes first, so getSlip is never called on a missing card.
            if (discountCard.getCard() == null || !StringUtils.hasText(discountCard.getCard().getSlip())) {
                return null;
            } else {
                return new DiscountCardBySlip(discountCard.getCard().getSlip());
            }
        };

        return creator;
    }

    @Nullable
    public static MappingIdentifier add(@Nullable String slip) {
        if (!StringUtils.hasText(slip)) {
            return null;
        } else {
            return new DiscountCardBySlip(slip);
        }
    }

    @Override
    @NotNull
    public String getKey() {
        return this.slip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            DiscountCardBySlip that = (DiscountCardBySlip)o;
            return Objects.equal(this.slip, that.slip);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.slip});
    }

    @Override
    public String toString() {
        return '[' + this.slip + ']';
    }
}
