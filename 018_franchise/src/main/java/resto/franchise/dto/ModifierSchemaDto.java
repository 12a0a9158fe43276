/*
 * Replicated modifier schema written as the modifierSchema XML root. It holds the schema's name,
 * its optional product scale as an original UUID, a list of modifier bindings and a
 * splittable-product flag. The entity constructor converts each modifier into a ChoiceBindingDto,
 * keeping the order of getModifiers().
 */
package resto.franchise.dto;

import java.util.ArrayList;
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

import resto.back.store.ModifierSchema;

@XmlRootElement(name = "modifierSchema")
@XmlAccessorType(XmlAccessType.FIELD)
public class ModifierSchemaDto extends ReplicationEntityDto {

    @NotNull
    private String name;

    @Nullable
    private UUID productScale;

    /**
     * The list is final and created with the object, so it is never null; the constructor adds to
     * it instead of assigning it.
     */
    @XmlElementWrapper(name = "modifiers")
    @XmlElement(name = "modifier")
    @NotNull
    private final List<ChoiceBindingDto> modifiers = new ArrayList<ChoiceBindingDto>();

    private boolean splittableProduct = false;

    /**
     * The public no-argument constructor leaves name null, so getName throws IllegalStateException
     * until a name is unmarshalled; the modifier list starts empty.
     */
    public ModifierSchemaDto() {
        super();
    }

    public ModifierSchemaDto(@NotNull ModifierSchema modifierSchema) {
        super(modifierSchema);

        this.name = modifierSchema.getName();
        // A schema without a product scale stores null instead of failing.
        this.productScale = DtoHelper.getOriginalUUIDNullable(modifierSchema.getProductScale());

        modifiers.addAll(modifierSchema.getModifiers().stream().map(ChoiceBindingDto::new).collect(Collectors.toList()));

        this.splittableProduct = modifierSchema.isSplittableProduct();
    }

    @NotNull
    public String getName() {
        String schemaName = this.name;
        if (schemaName == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/ModifierSchemaDto", "getName"));
        } else {
            return schemaName;
        }
    }

    @Nullable
    public UUID getProductScale() {
        return productScale;
    }

    @NotNull
    public List<ChoiceBindingDto> getModifiers() {
        List<ChoiceBindingDto> bindings = this.modifiers;
        if (bindings == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/franchise/dto/ModifierSchemaDto", "getModifiers"));
        } else {
            return bindings;
        }
    }

    public boolean isSplittableProduct() {
        return splittableProduct;
    }
}
