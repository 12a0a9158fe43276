package resto.transfer.csv.crm;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.front.card.DiscountCard;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;

/**
 * Fields of the file of discount cards. A card gives either the discount of its type or the prices
 * of a price category: the user chooses which of the two fields of the category
 * DISCOUNT_OR_PRICE_CATEGORY the file holds.
 */
public enum DiscountCardFormat implements FieldImporter<DiscountCard, DiscountCardImporter> {

    /** The number (slip) of the card. */
    NUMBER(true, null),

    /**
     * A missing owner becomes an empty name rather than null; the value is trimmed.
     */
    OWNER(false, null) {
        @Override
        public void updateObject(@NotNull DiscountCard card, String value, DiscountCardImporter assistant, Map<Field, String> row) {
            card.setOwnerName(value == null ? "" : value.trim());
        }
    },

    /** The name of the discount card type. */
    DISCOUNT_TYPE(true, "DISCOUNT_OR_PRICE_CATEGORY") {
        // DISCOUNT_TYPE and PRICE_CATEGORY are both required but share a choice category.
        // checkData demands only the one the user chose.
        @Override
        public void updateObject(@NotNull DiscountCard card, String value, DiscountCardImporter assistant, Map<Field, String> row) {
            card.setType(assistant.getDiscountCardType(value));
        }
    },

    /** The code of the client price category. */
    PRICE_CATEGORY(true, "DISCOUNT_OR_PRICE_CATEGORY") {
        @Override
        public void updateObject(@NotNull DiscountCard card, String value, DiscountCardImporter assistant, Map<Field, String> row) {
            // A blank code clears the price category instead of looking it up.
            card.setPriceCategory(StringUtils.hasText(value) ? assistant.getPriceCategory(value) : null);
        }
    };

    private final boolean required;
    private final String choiceCategory;

    DiscountCardFormat(boolean required, String choiceCategory) {
        this.required = required;
        this.choiceCategory = choiceCategory;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        return choiceCategory;
    }
}
