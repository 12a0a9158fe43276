/*
 * Builds the upload form of one product of the nomenclature. The id, name and ProductType are
 * fixed at construction. Everything else is set afterwards through setters, from the price and
 * nutrition to the links to a group, category and scale by UUID. Modifiers and group modifiers are
 * appended one at a time. The object only gathers values and exposes no getters.
 */
package resto.iikonet.nomenclature.upload;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.nomenclature.ProductType;

/**
 * A product of the nomenclature: its price (and the other prices of terminals, the terminals that
 * may not sell it), nutrition, group, category, scale and modifiers.
 */
public class ProductUpload {
    @NotNull
    private final UUID id;
    @Nullable
    private final String name;
    @NotNull
    private final ProductType type;
    /**
     * False until setDeleted(true) is called.
     */
    private boolean isDeleted;
    @Nullable
    private BigDecimal price;
    /**
     * Set independently of nutritionComponentsFullAmounts, energyAmount and energyFullAmount; any
     * of the four may stay null.
     */
    @Nullable
    private List<NutritionComponentUpload> nutritionComponents;
    @Nullable
    private BigDecimal energyAmount;
    @Nullable
    private List<NutritionComponentUpload> nutritionComponentsFullAmounts;
    @Nullable
    private BigDecimal energyFullAmount;
    @Nullable
    private String measureUnit;
    @Nullable
    private BigDecimal weight;
    @Nullable
    private String code;
    /**
     * Both arrays are stored as given, with no copy, so later changes a caller makes to them show
     * through here.
     */
    @Nullable
    private CustomTerminalPriceInfo[] differentPricesOn;
    @Nullable
    private ProhibitedTerminalInfo[] prohibitedToSaleOn;
    @Nullable
    private String description;
    /**
     * Both flags default to false.
     */
    private boolean doNotPrintInCheque;
    private boolean useBalanceForSell;
    /**
     * The group, category and scale are referred to by UUID only; nothing here checks that they
     * exist.
     */
    @Nullable
    private UUID groupId;
    @Nullable
    private UUID productCategoryId;
    @Nullable
    private UUID productScaleId;
    /**
     * Both lists start empty and grow only through addModifiers and addGroupModifiers. No entry
     * can be removed or replaced, and duplicates are kept.
     */
    @NotNull
    private final List<ModifierInfoUpload> modifiers = new LinkedList<>();
    @NotNull
    private final List<GroupModifierInfoUpload> groupModifiers = new LinkedList<>();

    /**
     * Only id, name and type are required; every other field keeps its Java default (null, false
     * or an empty list) until it is set.
     */
    public ProductUpload(@NotNull UUID id, @Nullable String name, @NotNull ProductType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * A null price is stored as is; no default is substituted.
     */
    public void setPrice(@Nullable BigDecimal price) {
        this.price = price;
    }

    public void setNutritionComponents(@Nullable List<NutritionComponentUpload> nutritionComponents) {
        this.nutritionComponents = nutritionComponents;
    }

    public void setEnergyAmount(@Nullable BigDecimal energyAmount) {
        this.energyAmount = energyAmount;
    }

    public void setNutritionComponentsFullAmounts(@Nullable List<NutritionComponentUpload> nutritionComponentsFullAmounts) {
        this.nutritionComponentsFullAmounts = nutritionComponentsFullAmounts;
    }

    public void setEnergyFullAmount(@Nullable BigDecimal energyFullAmount) {
        this.energyFullAmount = energyFullAmount;
    }

    public void setMeasureUnit(@Nullable String measureUnit) {
        this.measureUnit = measureUnit;
    }

    public void setWeight(@Nullable BigDecimal weight) {
        this.weight = weight;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    public void setDifferentPricesOn(@Nullable CustomTerminalPriceInfo[] differentPricesOn) {
        this.differentPricesOn = differentPricesOn;
    }

    public void setProhibitedToSaleOn(@Nullable ProhibitedTerminalInfo[] prohibitedToSaleOn) {
        this.prohibitedToSaleOn = prohibitedToSaleOn;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public void setDoNotPrintInCheque(boolean doNotPrintInCheque) {
        this.doNotPrintInCheque = doNotPrintInCheque;
    }

    public void setUseBalanceForSell(boolean useBalanceForSell) {
        this.useBalanceForSell = useBalanceForSell;
    }

    public void setGroupId(@Nullable UUID groupId) {
        this.groupId = groupId;
    }

    public void setProductCategoryId(@Nullable UUID productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public void setProductScaleId(@Nullable UUID productScaleId) {
        this.productScaleId = productScaleId;
    }

    public void addModifiers(@NotNull ModifierInfoUpload modifier) {
        modifiers.add(modifier);
    }

    public void addGroupModifiers(@NotNull GroupModifierInfoUpload groupModifier) {
        groupModifiers.add(groupModifier);
    }
}
