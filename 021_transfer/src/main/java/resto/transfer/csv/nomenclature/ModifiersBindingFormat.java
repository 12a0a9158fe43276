/*
 * Maps each column of a modifier-binding row onto the dish entity passed in as product, with
 * ModifiersBindingImporter holding state between columns. MODIFIER_CODE resolves the modifier
 * through the assistant, adds a new ChoiceBinding to the dish and records it as the assistant's
 * current binding. MIN_AMOUNT, MAX_AMOUNT, DEFAULT_AMOUNT and REQUIRED then change that current
 * binding, so MODIFIER_CODE must be applied first for the row. PRODUCT_CODE overrides nothing
 * here, and only the two code columns are required.
 */
package resto.transfer.csv.nomenclature;

import com.google.common.collect.Lists;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.back.store.ProductTreeEntity;
import resto.front.ChoiceBinding;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;
import resto.utils.Exceptions;

/**
 * Fields of the file of modifier bindings: a row binds a modifier (or a group of modifiers) to a
 * dish, with the amounts of the binding.
 */
public enum ModifiersBindingFormat implements FieldImporter<ProductTreeEntity, ModifiersBindingImporter> {

    /** The article of the dish. */
    PRODUCT_CODE(true),

    /** The article of the modifier or of the group of modifiers. */
    MODIFIER_CODE(true) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity product, String value, ModifiersBindingImporter assistant, Map<Field, String> row) {
            // A null result means no element carries this article, and the row fails with the
            // localized not-found message filled with the article.
            ProductTreeEntity modifier = assistant.getEntity(value);
            if (modifier == null) {
                throw Exceptions.illegalArgument(LocalizationUtil.getMessage(RestoServerErrors.ElementWasNotFoundWithPartNumberNomenclature), value);
            }
            ChoiceBinding binding = new ChoiceBinding(modifier, false);
            // The one new binding is passed as a one-element list, and it is added alongside any
            // bindings the dish already has.
            product.addModifiers(Lists.newArrayList(binding));
            // Later columns of the same row reach this binding through the assistant, so the row's
            // amounts and flag land on it.
            assistant.setCurrentBinding(binding);
        }
    },

    MIN_AMOUNT(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity product, String value, ModifiersBindingImporter assistant, Map<Field, String> row) {
            // A blank or whitespace-only cell leaves the binding's minimum as it was. Text is
            // trimmed first, so " 2 " gives 2, and non-integer text makes parseInt throw
            // NumberFormatException.
            if (StringUtils.hasText(value)) {
                assistant.getCurrentBinding().setMinimumAmount(Integer.parseInt(value.trim()));
            }
        }
    },

    MAX_AMOUNT(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity product, String value, ModifiersBindingImporter assistant, Map<Field, String> row) {
            // Same rule as MIN_AMOUNT: blank keeps the current maximum, and trimmed text must
            // parse as an int.
            if (StringUtils.hasText(value)) {
                assistant.getCurrentBinding().setMaximumAmount(Integer.parseInt(value.trim()));
            }
        }
    },

    DEFAULT_AMOUNT(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity product, String value, ModifiersBindingImporter assistant, Map<Field, String> row) {
            // Same rule as MIN_AMOUNT: blank keeps the current default, and trimmed text must
            // parse as an int.
            if (StringUtils.hasText(value)) {
                assistant.getCurrentBinding().setDefaultAmount(Integer.parseInt(value.trim()));
            }
        }
    },

    /** 1 or true: the guest must choose the modifier. */
    REQUIRED(false) {
        @Override
        public void updateObject(@NotNull ProductTreeEntity product, String value, ModifiersBindingImporter assistant, Map<Field, String> row) {
            // The cell is not blank-checked or trimmed. "1" or "true" in any case gives true,
            // while "yes", " 1", an empty cell or null give false, so an empty cell clears the
            // flag.
            assistant.getCurrentBinding().setRequired("1".equals(value) || Boolean.parseBoolean(value));
        }
    };

    /**
     * Set once per constant by the constructor and reported by isRequired.
     */
    private final boolean required;

    ModifiersBindingFormat(boolean required) {
        this.required = required;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * No column of this file names a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
