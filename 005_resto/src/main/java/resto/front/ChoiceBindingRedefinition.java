/*
 * Per-item override of a binding taken from a modifier schema. It has the same minimum, maximum,
 * default and free amounts as ChoiceBinding and nested overrides for child modifiers, but no
 * required flag and no other flags. No field is checked. Unlike ChoiceBinding's, the modifier here
 * may be null, so callers of getModifier must handle null.
 */
package resto.front;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductTreeEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;

/**
 * Переопределение привязки модификатора из схемы модификаторов для конкретного элемента номенклатуры.
 */
@DataClassEntityField
public class ChoiceBindingRedefinition extends AbstractChoiceBinding {

    /** Модификатор схемы, привязка которого переопределяется. */
    @DefaultNull
    @Nullable
    private ProductTreeEntity modifier;

    /**
     * The amounts default to 0 like ChoiceBinding's; nothing validates them here, so any int value
     * is kept.
     */
    @DefaultNumber(0)
    private int minimumAmount;

    @DefaultNumber(0)
    private int maximumAmount;

    @DefaultNumber(0)
    private int defaultAmount;

    @DefaultNumber(0)
    private int freeOfChargeAmount;

    @DefaultNull
    @Nullable
    private List<ChoiceBindingRedefinition> childModifiers;

    /**
     * Leaves the modifier and the children null and every amount at 0.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public ChoiceBindingRedefinition() {
    }

    @Override
    public ProductTreeEntity getModifier() {
        return modifier;
    }

    public void setModifier(@Nullable ProductTreeEntity modifier) {
        this.modifier = modifier;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    public void setMinimumAmount(int minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public int getMaximumAmount() {
        return maximumAmount;
    }

    public void setMaximumAmount(int maximumAmount) {
        this.maximumAmount = maximumAmount;
    }

    public int getDefaultAmount() {
        return defaultAmount;
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public int getFreeOfChargeAmount() {
        return freeOfChargeAmount;
    }

    public void setFreeOfChargeAmount(int freeOfChargeAmount) {
        this.freeOfChargeAmount = freeOfChargeAmount;
    }

    @Nullable
    public List<ChoiceBindingRedefinition> getChildModifiers() {
        // Returns the stored list itself, which is null when no child overrides exist.
        return childModifiers;
    }

    public void setChildModifiers(@Nullable List<ChoiceBindingRedefinition> childModifiers) {
        this.childModifiers = childModifiers;
    }
}
