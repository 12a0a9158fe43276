/*
 * Turns a Product into an XML-bindable replication record. The constructor always copies the core
 * fields: names, main unit, weight and capacity, item category, print flags, default sale price,
 * place type, type, allergen groups and the balance flag. Each optional group is copied only when
 * its ProductReplicatableField is in the requested set. Groups that are left out keep their field
 * defaults, so their lists stay empty and their other values stay null. JAXB reads and writes the
 * fields directly, and the private no-argument constructor serves unmarshalling.
 */
package resto.franchise.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Container;
import resto.back.store.NutritionValue;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.db.Guid;
import resto.franchise.ProductReplicatableField;

/**
 * With FIELD access every non-static field, including the unannotated ones, is mapped to an
 * element named after the field.
 */
@XmlRootElement(name = "product")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductDto extends ProductTreeEntityDto {

    @Nullable private String fullName;
    @Nullable private String nameKitchen;
    @Nullable private String nameEnglish;
    @Nullable private String fullNameEnglish;
    @Nullable private String descriptionEnglish;

    @NotNull private UUID mainUnit;
    /**
     * The defaults of one and zero matter only for unmarshalled XML that lacks these elements,
     * because the Product constructor overwrites both.
     */
    @NotNull private BigDecimal unitWeight = BigDecimal.ONE;
    @NotNull private BigDecimal unitCapacity = BigDecimal.ZERO;

    @XmlElementWrapper(name = "containers")
    @XmlElement(name = "container")
    @NotNull private List<ContainerDto> containers = new ArrayList<>();
    /**
     * Set only when CONTAINERS is requested and the product has a default container id.
     */
    @Nullable private UUID defaultContainer;

    @XmlElementWrapper(name = "modifiers")
    @XmlElement(name = "modifier")
    @NotNull private List<ChoiceBindingDto> modifiers = new ArrayList<>();
    @Nullable private UUID modifierSchema;
    @XmlElementWrapper(name = "modifiersRedefined")
    @XmlElement(name = "modifierRedefined")
    @Nullable private List<ChoiceBindingRedefinitionDto> modifierSchemaRedefinitions;

    @Nullable private UUID placeType;
    @NotNull private ProductType type;

    @Nullable private BigDecimal fatAmount;
    @Nullable private BigDecimal fiberAmount;
    @Nullable private BigDecimal carbohydrateAmount;
    @Nullable private BigDecimal energyAmount;

    /**
     * Copied whatever fields are requested, and null when the product's set is null; ids are
     * collected into a set, so a repeated group appears once.
     */
    @Nullable private Set<UUID> allergenGroups;

    private boolean useBalanceForSell = false;

    @Nullable private UUID productScale;
    @Nullable private ProductSizeFactorsDto productSizeFactors;

    @XmlElementWrapper(name = "disabledSizes")
    @XmlElement(name = "size")
    @Nullable private Set<UUID> disabledProductSizes;

    @Nullable private UUID itemCategory;

    private boolean prechequePrintable = true;
    private boolean chequePrintable = true;

    private BigDecimal defaultSalePrice = BigDecimal.ZERO;

    private ProductDto() {
        mainUnit = null;
        type = null;
    }

    public ProductDto(@NotNull Product product, @NotNull Collection<ProductReplicatableField> fields) {
        // Passes no included containers, so containers are copied only when CONTAINERS is in
        // fields.
        this(product, fields, null);
    }

    public ProductDto(@NotNull Product product,
                      @NotNull Collection<ProductReplicatableField> fields,
                      @Nullable Iterable<Guid> includedContainers) {
        super(product);

        fullName = product.getFullName();
        nameKitchen = product.getNameKitchen();
        nameEnglish = product.getNameEnglish();
        fullNameEnglish = product.getFullNameEnglish();
        descriptionEnglish = product.getDescriptionEnglish();

        // Uses the non-nullable helper, matching the @NotNull field, while the other references
        // below go through getOriginalUUIDNullable.
        mainUnit = DtoHelper.getOriginalUUID(product.getMainUnit());
        unitWeight = product.getUnitWeight();
        unitCapacity = product.getUnitCapacity();

        itemCategory = DtoHelper.getOriginalUUIDNullable(product.getItemCategory());

        prechequePrintable = product.isPrechequePrintable();
        chequePrintable = product.isChequePrintable();

        defaultSalePrice = product.getDefaultSalePrice();

        // Modifier bindings, the modifier schema and its redefinitions travel together as one
        // group, so either all three are filled or none is.
        if (fields.contains(ProductReplicatableField.MODIFIERS)) {
            List<ChoiceBindingDto> bindingDtoList =
                    product.getModifiers().stream().map(ChoiceBindingDto::new).collect(Collectors.toList());
            modifiers.addAll(bindingDtoList);
            modifierSchema = DtoHelper.getOriginalUUIDNullable(product.getModifierSchema());
            if (product.getModifierSchemaRedefinitions() != null) {
                modifierSchemaRedefinitions =
                        product.getModifierSchemaRedefinitions().stream().map(ChoiceBindingRedefinitionDto::new).collect(Collectors.toList());
            }
        }
        if (fields.contains(ProductReplicatableField.CATEGORY)) {
            // productCategory and taxCategory are inherited fields; when their group is not
            // requested they keep whatever the superclass constructor left.
            productCategory = DtoHelper.getOriginalUUIDNullable(product.getCategory());
        }
        if (fields.contains(ProductReplicatableField.VAT)) {
            taxCategory = DtoHelper.getOriginalUUIDNullable(product.getTaxCategory());
        }

        // CONTAINERS takes precedence over includedContainers. For example, if fields lacks
        // CONTAINERS, includedContainers is {A, B} and the product holds only A, then containers
        // ends up as [A] and defaultContainer stays null.
        if (fields.contains(ProductReplicatableField.CONTAINERS)) {
            List<ContainerDto> containerDtoList =
                    product.getContainers().stream().map(ContainerDto::new).collect(Collectors.toList());
            containers.addAll(containerDtoList);
            if (product.getDefaultContainerId() != null) {
                defaultContainer = product.getDefaultContainerId().toUUID();
            }
        } else if (includedContainers != null) {
            // only the explicitly requested containers that exist on the product
            includedContainers.forEach(id -> {
                Container container = product.getContainerById(id);
                if (container != null) {
                    containers.add(new ContainerDto(container));
                }
            });
        }

        placeType = DtoHelper.getOriginalUUIDNullable(product.getPlaceType());
        type = product.getType();

        if (fields.contains(ProductReplicatableField.ENERGY)) {
            // The nutrition value is used without a null check, so a product copied with ENERGY
            // must have a main nutrition value.
            NutritionValue nutritionValue = product.getMainNutritionValue();
            fatAmount = nutritionValue.getFatAmount();
            fiberAmount = nutritionValue.getFiberAmount();
            carbohydrateAmount = nutritionValue.getCarbohydrateAmount();
            energyAmount = nutritionValue.getEnergyAmount();
        }

        if (product.getAllergenGroups() != null) {
            allergenGroups = product.getAllergenGroups().stream()
                    .map(ag -> ag.getId().toUUID()).collect(Collectors.toSet());
        }

        useBalanceForSell = product.isUseBalanceForSell();

        if (fields.contains(ProductReplicatableField.SCALE_AND_SIZES)) {
            productScale = DtoHelper.getOriginalUUIDNullable(product.getProductScale());
            if (product.getProductSizeFactors() != null) {
                productSizeFactors = new ProductSizeFactorsDto(product.getProductSizeFactors());
            }
            if (product.getDisabledProductSizes() != null) {
                // Disabled size ids are converted with toUUID directly rather than through
                // DtoHelper.
                disabledProductSizes = product.getDisabledProductSizes().stream().map(guid -> guid.toUUID())
                                                                                                .collect(Collectors.toSet());
            }
        }
    }

    @Nullable
    public String getFullName() {
        return fullName;
    }

    public String getNameKitchen() {
        return nameKitchen;
    }

    public String getNameEnglish() {
        return nameEnglish;
    }

    public String getFullNameEnglish() {
        return fullNameEnglish;
    }

    public String getDescriptionEnglish() {
        return descriptionEnglish;
    }

    @NotNull
    public UUID getMainUnit() {
        return mainUnit;
    }

    @NotNull
    public BigDecimal getUnitWeight() {
        return unitWeight;
    }

    @NotNull
    public BigDecimal getUnitCapacity() {
        return unitCapacity;
    }

    @Nullable
    public UUID getItemCategory() {
        return itemCategory;
    }

    public boolean isPrechequePrintable() {
        return prechequePrintable;
    }

    public boolean isChequePrintable() {
        return chequePrintable;
    }

    public BigDecimal getDefaultSalePrice() {
        return defaultSalePrice;
    }

    @NotNull
    public List<ContainerDto> getContainers() {
        // Returns the DTO's own list, so changes made by the caller alter what gets serialized.
        return containers;
    }

    @Nullable
    public UUID getDefaultContainer() {
        return defaultContainer;
    }

    @NotNull
    public List<ChoiceBindingDto> getModifiers() {
        // The same live list that the constructor appends to, so it is never null and is empty
        // when MODIFIERS was not requested.
        return modifiers;
    }

    @Nullable
    public UUID getModifierSchema() {
        return modifierSchema;
    }

    @Nullable
    public List<ChoiceBindingRedefinitionDto> getModifierSchemaRedefinitions() {
        return modifierSchemaRedefinitions;
    }

    @Nullable
    public UUID getPlaceType() {
        return placeType;
    }

    @NotNull
    public ProductType getType() {
        return type;
    }

    @Nullable
    public BigDecimal getFatAmount() {
        return fatAmount;
    }

    @Nullable
    public BigDecimal getFiberAmount() {
        return fiberAmount;
    }

    @Nullable
    public BigDecimal getCarbohydrateAmount() {
        return carbohydrateAmount;
    }

    @Nullable
    public BigDecimal getEnergyAmount() {
        return energyAmount;
    }

    @Nullable
    public Set<UUID> getAllergenGroups() {
        return allergenGroups;
    }

    public boolean isUseBalanceForSell() {
        return useBalanceForSell;
    }

    @Nullable
    public UUID getProductScale() {
        return productScale;
    }

    @Nullable
    public ProductSizeFactorsDto getProductSizeFactors() {
        return productSizeFactors;
    }

    @Nullable
    public Set<UUID> getDisabledProductSizes() {
        return disabledProductSizes;
    }
}
