/*
 * Serializes a modifier binding as JAXB XML, together with the whole tree of its child bindings.
 * The public constructor copies the amounts and flags from a ChoiceBinding and turns the modifier
 * into a UUID through DtoHelper. It then builds each child with the same constructor, so the XML
 * mirrors the nesting of the source bindings. When JAXB reads XML it uses the private constructor
 * and fills the fields directly.
 */
package resto.franchise.dto;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.ChoiceBinding;

/**
 * Modifier binding of a product or of a modifier schema; the modifier is sent as its original id.
 */
@XmlRootElement(name = "choiceBinding")
@XmlAccessorType(XmlAccessType.FIELD)
public class ChoiceBindingDto {

    private UUID modifier;
    private int defaultAmount;
    private int minimumAmount;
    private int maximumAmount;
    private int freeOfChargeAmount;
    private boolean required;
    private boolean childModifiersHaveMinMaxRestrictions;
    private boolean hideIfDefaultAmount;
    private boolean splittable;

    /**
     * Children are written inside one childModifiers element, with one childModifier element each.
     * The field stays null, not empty, when the source binding has no child list, so readers must
     * check for null.
     */
    @XmlElementWrapper(name = "childModifiers")
    @XmlElement(name = "childModifier")
    @Nullable
    private List<ChoiceBindingDto> childModifiers;

    /**
     * JAXB needs a no-argument constructor when it reads XML; being private, it leaves the
     * binding-based constructor as the only one for code.
     */
    @SuppressWarnings("unused")
    private ChoiceBindingDto() {
    }

    public ChoiceBindingDto(@NotNull ChoiceBinding choiceBinding) {
        this.modifier = DtoHelper.getOriginalUUID(choiceBinding.getModifier());
        this.defaultAmount = choiceBinding.getDefaultAmount();
        this.minimumAmount = choiceBinding.getMinimumAmount();
        this.maximumAmount = choiceBinding.getMaximumAmount();
        this.freeOfChargeAmount = choiceBinding.getFreeOfChargeAmount();
        this.required = choiceBinding.isRequired();
        this.childModifiersHaveMinMaxRestrictions = choiceBinding.isChildModifiersHaveMinMaxRestrictions();
        this.hideIfDefaultAmount = choiceBinding.isHideIfDefaultAmount();
        this.splittable = choiceBinding.isSplittable();
        // The children are converted recursively by this same constructor. For example, a binding
        // with two children, each with one child of its own, becomes five DTOs on three levels.
        // The depth follows the source tree.
        if (choiceBinding.getChildModifiers() != null) {
            this.childModifiers = choiceBinding.getChildModifiers().stream().map(ChoiceBindingDto::new).collect(Collectors.toList());
        }
    }

    public UUID getModifier() {
        return modifier;
    }

    public int getDefaultAmount() {
        return defaultAmount;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    public int getMaximumAmount() {
        return maximumAmount;
    }

    public int getFreeOfChargeAmount() {
        return freeOfChargeAmount;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isChildModifiersHaveMinMaxRestrictions() {
        return childModifiersHaveMinMaxRestrictions;
    }

    public boolean isHideIfDefaultAmount() {
        return hideIfDefaultAmount;
    }

    public boolean isSplittable() {
        return splittable;
    }

    @Nullable
    public List<ChoiceBindingDto> getChildModifiers() {
        return childModifiers;
    }
}
