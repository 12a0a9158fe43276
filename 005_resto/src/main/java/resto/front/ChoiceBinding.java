package resto.front;

import java.util.List;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductTreeEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.protocol.RestApiError;
import resto.protocol.RestApiV3ErrorInfo;

/**
 * Привязка модификатора (товара или группы модификаторов) к блюду: сколько его можно, нужно и
 * бесплатно выбрать. У групповой привязки есть привязки дочерних модификаторов.
 */
@DataClassEntityField
public class ChoiceBinding {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private ProductTreeEntity modifier;

    @DefaultNumber(0)
    private int minimumAmount;

    @DefaultNumber(0)
    private int maximumAmount;

    @DefaultNumber(0)
    private int defaultAmount;

    @DefaultNumber(0)
    private int freeOfChargeAmount;

    @DefaultBool(false)
    private boolean required;

    @DefaultNull
    @Nullable
    private List<ChoiceBinding> childModifiers;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ChoiceBinding() {
        modifier = null;
    }

    public ChoiceBinding(@org.jetbrains.annotations.NotNull ProductTreeEntity modifier, boolean required) {
        this.modifier = modifier;
        this.required = required;
    }

    @org.jetbrains.annotations.NotNull
    public ProductTreeEntity getModifier() {
        return modifier;
    }

    public void setModifier(@org.jetbrains.annotations.NotNull ProductTreeEntity modifier) {
        this.modifier = modifier;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    public int getMaximumAmount() {
        return maximumAmount;
    }

    public int getDefaultAmount() {
        return defaultAmount;
    }

    public int getFreeOfChargeAmount() {
        return freeOfChargeAmount;
    }

    public boolean isRequired() {
        return required;
    }

    @Nullable
    public List<ChoiceBinding> getChildModifiers() {
        return childModifiers;
    }

    public void setChildModifiers(@Nullable List<ChoiceBinding> childModifiers) {
        this.childModifiers = childModifiers;
    }

    /**
     * Проверяет количества привязки одиночного модификатора. Для дочернего модификатора
     * (parent != null) его максимум не может превышать максимум группы.
     */
    public void validateParams(@org.jetbrains.annotations.NotNull RestApiV3ErrorInfo info, @Nullable ChoiceBinding parent) {
        if (minimumAmount < 0) {
            info.error("minimumAmount", s -> RestApiError.back(s).format("minimumAmount is negative: %d", minimumAmount));
        }
        if (minimumAmount > maximumAmount) {
            info.error("minimumAmount", s -> RestApiError.back(s).format("minimumAmount is greater than maximumAmount: min:%d, max:%d",
                    minimumAmount, maximumAmount));
            return;
        }
        if (defaultAmount < minimumAmount || defaultAmount > maximumAmount) {
            info.error("defaultAmount", s -> RestApiError.back(s).format("defaultAmount:%d out of range: min:%d, max:%d",
                    defaultAmount, minimumAmount, maximumAmount));
        }
        if (freeOfChargeAmount < 0 || freeOfChargeAmount > maximumAmount) {
            info.error("freeOfChargeAmount", s -> RestApiError.back(s).format("freeOfChargeAmount:%d out of range: min:0, max:%d",
                    freeOfChargeAmount, maximumAmount));
        }
        if (parent != null && maximumAmount > parent.getMaximumAmount()) {
            info.error("maximumAmount", s -> RestApiError.back(s).format("maximumAmount:%d greater than maximumAmount of modifiers group:%d",
                    maximumAmount, parent.getMaximumAmount()));
        }
    }

    @Override
    public String toString() {
        return String.format("ChoiceBinding{modifier=%s, min=%d, max=%d, default=%d, free=%d, required=%s}",
                modifier, minimumAmount, maximumAmount, defaultAmount, freeOfChargeAmount, required);
    }
}
