/*
 * Holds one group of modifiers attached to a product for the nomenclature upload: the group's
 * modifier id, the minimum, maximum and default amounts, the required flag, a flag for min and max
 * limits on child modifiers, and the child modifiers themselves. The scalar settings are set
 * through setters after construction. Child modifiers are added by callers through the live list
 * that getChildModifiers returns.
 */
package resto.iikonet.nomenclature.upload;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A group of modifiers of a product: the amounts that may be chosen of it and its modifiers.
 */
public class GroupModifierInfoUpload {
    @NotNull
    private final UUID modifierId;
    /**
     * The amounts stay zero and the flags stay false until their setters are called.
     */
    private int minAmount;
    private int maxAmount;
    private int defaultAmount;
    private boolean required;
    private boolean childModifiersHaveMinMaxRestrictions;
    /**
     * Starts empty and is never replaced; callers append to the returned list directly.
     */
    @NotNull
    private final List<ModifierInfoUpload> childModifiers = new LinkedList<>();

    public GroupModifierInfoUpload(@NotNull UUID modifierId) {
        this.modifierId = modifierId;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setChildModifiersHaveMinMaxRestrictions(boolean childModifiersHaveMinMaxRestrictions) {
        this.childModifiersHaveMinMaxRestrictions = childModifiersHaveMinMaxRestrictions;
    }

    @NotNull
    public List<ModifierInfoUpload> getChildModifiers() {
        return childModifiers;
    }
}
