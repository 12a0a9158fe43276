/*
 * Holds a modifier binding: the product or product group it binds, the minimum, maximum, default
 * and free amounts, a required flag and, for a group, nested child bindings of the same type. The
 * setters assign without any check. validateParams is where the amounts are checked, and it
 * records each problem in a RestApiV3ErrorInfo under the field's name instead of throwing.
 * isSingleModifier and isGroupModifier tell the two kinds apart by the modifier's runtime type, so
 * a modifier that is neither a Product nor a ProductGroup answers false to both.
 */
package resto.front;

import java.util.List;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductGroup;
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
public class ChoiceBinding extends AbstractChoiceBinding {

    /**
     * Marked required for both the Hibernate validator and the JetBrains checks; the no-arg
     * constructor still leaves it null until it is filled in.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ProductTreeEntity modifier;

    /**
     * All four amounts default to 0. With a maximum of 0, validateParams accepts only 0 for the
     * minimum, default and free amounts.
     */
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

    /** Whether the amounts of the child modifiers are limited by their own minimum and maximum. */
    @DefaultBool(false)
    private boolean childModifiersHaveMinMaxRestrictions;

    /** Whether the modifier is hidden on the front while its amount is the default one. */
    @DefaultBool(false)
    private boolean hideIfDefaultAmount;

    /** Whether the modifier may be split between the parts of a split dish. */
    @DefaultBool(false)
    private boolean splittable;

    /**
     * Null when there are no children. The getter returns this very list, so changes made to it
     * change the binding.
     */
    @DefaultNull
    @Nullable
    private List<ChoiceBinding> childModifiers;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ChoiceBinding() {
        modifier = null;
    }

    /**
     * The amounts start at 0 and childModifiers at null; set them through the setters.
     */
    public ChoiceBinding(@org.jetbrains.annotations.NotNull ProductTreeEntity modifier, boolean required) {
        this.modifier = modifier;
        this.required = required;
    }

    @Override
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

    public void setMinimumAmount(int minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public void setMaximumAmount(int maximumAmount) {
        this.maximumAmount = maximumAmount;
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public void setFreeOfChargeAmount(int freeOfChargeAmount) {
        this.freeOfChargeAmount = freeOfChargeAmount;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isChildModifiersHaveMinMaxRestrictions() {
        return childModifiersHaveMinMaxRestrictions;
    }

    public void setChildModifiersHaveMinMaxRestrictions(boolean childModifiersHaveMinMaxRestrictions) {
        this.childModifiersHaveMinMaxRestrictions = childModifiersHaveMinMaxRestrictions;
    }

    public boolean isHideIfDefaultAmount() {
        return hideIfDefaultAmount;
    }

    public void setHideIfDefaultAmount(boolean hideIfDefaultAmount) {
        this.hideIfDefaultAmount = hideIfDefaultAmount;
    }

    /** Whether the binding is of a single modifier product. */
    public boolean isSingleModifier() {
        return modifier instanceof Product;
    }

    /** Whether the binding is of a group of modifier products. */
    public boolean isGroupModifier() {
        return modifier instanceof ProductGroup;
    }

    public boolean isSplittable() {
        return splittable;
    }

    public void setSplittable(boolean splittable) {
        this.splittable = splittable;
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
        // A negative minimum is reported, but checking goes on.
        if (minimumAmount < 0) {
            info.error("minimumAmount", s -> RestApiError.back(s).format("minimumAmount is negative: %d", minimumAmount));
        }
        // Checking stops after this error, so the range checks below are skipped. For example, min
        // 3 with max 2 reports only this error.
        if (minimumAmount > maximumAmount) {
            info.error("minimumAmount", s -> RestApiError.back(s).format("minimumAmount is greater than maximumAmount: min:%d, max:%d",
                    minimumAmount, maximumAmount));
            return;
        }
        // The default must lie within min..max. For example, min 1 and max 3 accepts defaults 1 to
        // 3 and rejects 0 or 4.
        if (defaultAmount < minimumAmount || defaultAmount > maximumAmount) {
            info.error("defaultAmount", s -> RestApiError.back(s).format("defaultAmount:%d out of range: min:%d, max:%d",
                    defaultAmount, minimumAmount, maximumAmount));
        }
        // The free amount must lie within 0..max, whatever the minimum is. For example, with min 2
        // and max 5, a free amount of 0 passes.
        if (freeOfChargeAmount < 0 || freeOfChargeAmount > maximumAmount) {
            info.error("freeOfChargeAmount", s -> RestApiError.back(s).format("freeOfChargeAmount:%d out of range: min:0, max:%d",
                    freeOfChargeAmount, maximumAmount));
        }
        // Applies only to a child binding: its maximum may equal the group's maximum but not
        // exceed it, so 4 under a group maximum of 3 fails. The parent's own amounts are not
        // checked here.
        if (parent != null && maximumAmount > parent.getMaximumAmount()) {
            info.error("maximumAmount", s -> RestApiError.back(s).format("maximumAmount:%d greater than maximumAmount of modifiers group:%d",
                    maximumAmount, parent.getMaximumAmount()));
        }
    }

    @Override
    public String toString() {
        // Leaves out the flags and the child bindings.
        return String.format("ChoiceBinding{modifier=%s, min=%d, max=%d, default=%d, free=%d, required=%s}",
                modifier, minimumAmount, maximumAmount, defaultAmount, freeOfChargeAmount, required);
    }
}
