/*
 * Serializes, as JAXB XML, the redefinition of a modifier schema binding for one product. It
 * copies the modifier, as a UUID from DtoHelper, and the four amounts. Unlike ChoiceBindingDto it
 * carries no flags such as required or splittable. Child redefinitions are converted recursively
 * into the same type, so the XML keeps the source tree.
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

import resto.front.ChoiceBindingRedefinition;

/**
 * Redefinition of a modifier schema binding for one product; the modifier is sent as its original
 * id.
 */
@XmlRootElement(name = "choiceBindingRedefinition")
@XmlAccessorType(XmlAccessType.FIELD)
public class ChoiceBindingRedefinitionDto {

    private UUID modifier;
    private int defaultAmount;
    private int minimumAmount;
    private int maximumAmount;
    private int freeOfChargeAmount;

    /**
     * Children are wrapped in one childModifiers element, one childModifier element each. The
     * field stays null when the source has no child list, so readers must expect null as well as
     * an empty list.
     */
    @XmlElementWrapper(name = "childModifiers")
    @XmlElement(name = "childModifier")
    @Nullable
    private List<ChoiceBindingRedefinitionDto> childModifiers;

    @SuppressWarnings("unused")
    private ChoiceBindingRedefinitionDto() {
    }

    public ChoiceBindingRedefinitionDto(@NotNull ChoiceBindingRedefinition redefinition) {
        this.modifier = DtoHelper.getOriginalUUID(redefinition.getModifier());
        this.defaultAmount = redefinition.getDefaultAmount();
        this.minimumAmount = redefinition.getMinimumAmount();
        this.maximumAmount = redefinition.getMaximumAmount();
        this.freeOfChargeAmount = redefinition.getFreeOfChargeAmount();
        // Each child redefinition goes through this same constructor, so nested levels are
        // converted down to the leaves of the source tree.
        if (redefinition.getChildModifiers() != null) {
            this.childModifiers = redefinition.getChildModifiers().stream().map(ChoiceBindingRedefinitionDto::new).collect(Collectors.toList());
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

    @Nullable
    public List<ChoiceBindingRedefinitionDto> getChildModifiers() {
        return childModifiers;
    }
}
