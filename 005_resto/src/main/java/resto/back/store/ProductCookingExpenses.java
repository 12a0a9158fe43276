/*
 * Persisted, cached entity holding the energy and nutrient amounts for one pairing of product type
 * and cooking type. The nutrient amounts live in a NutritionComponent-keyed map, and the fat,
 * carbohydrate and fiber accessors read and write single entries of it. The full constructor fills
 * the map and saves the entity at once.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.utils.ProductHelper;

@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductCookingExpenses extends PersistedEntity {
    private ProductTypeForCooking productType;

    private CookingType cookingType;

    private BigDecimal energy;

    /**
     * Set only by the full constructor or by setNutritionComponents; after the no-argument
     * constructor it is null.
     */
    @NotNull
    private Map<NutritionComponent, BigDecimal> nutritionComponents;

    public ProductCookingExpenses() {
    }

    /**
     * The parameters come in the order fat, carbohydrate, fiber. The three named amounts go in
     * first and otherNutritionComponents is added after, so an entry there for the same component
     * replaces the named value; e.g. fat 5 with an other map of {fat: 7} stores 7.
     */
    public ProductCookingExpenses(Guid id, ProductTypeForCooking productType, CookingType cookingType, BigDecimal fat,
                                  BigDecimal carbohydrate, BigDecimal fiber, BigDecimal energy,
                                  @Nullable Map<NutritionComponent, BigDecimal> otherNutritionComponents) {
        super(id);
        this.productType = productType;
        this.cookingType = cookingType;
        this.energy = energy;
        nutritionComponents = NutritionComponent.newEmptyComponentsMap();
        nutritionComponents.put(ProductHelper.getProteinComponent(), fiber);
        nutritionComponents.put(ProductHelper.getFatComponent(), fat);
        nutritionComponents.put(ProductHelper.getCarbohydrateComponent(), carbohydrate);
        if (otherNutritionComponents != null) {
            nutritionComponents.putAll(otherNutritionComponents);
        }
        // Runs last, so the saved state already contains every field and the merged map.
        save();
    }

    public ProductTypeForCooking getProductType() {
        return productType;
    }

    public void setProductType(ProductTypeForCooking productType) {
        this.productType = productType;
    }

    public CookingType getCookingType() {
        return cookingType;
    }

    public void setCookingType(CookingType cookingType) {
        this.cookingType = cookingType;
    }

    public BigDecimal getFat() {
        return nutritionComponents.get(ProductHelper.getFatComponent());
    }

    public void setFat(BigDecimal fat) {
        nutritionComponents.put(ProductHelper.getFatComponent(), fat);
    }

    public BigDecimal getCarbohydrate() {
        return nutritionComponents.get(ProductHelper.getCarbohydrateComponent());
    }

    public void setCarbohydrate(BigDecimal carbohydrate) {
        nutritionComponents.put(ProductHelper.getCarbohydrateComponent(), carbohydrate);
    }

    /**
     * Fiber uses the key from ProductHelper.getProteinComponent(), the same key the constructor's
     * fiber argument is stored under.
     */
    public BigDecimal getFiber() {
        return nutritionComponents.get(ProductHelper.getProteinComponent());
    }

    public void setFiber(BigDecimal fiber) {
        nutritionComponents.put(ProductHelper.getProteinComponent(), fiber);
    }

    public BigDecimal getEnergy() {
        return energy;
    }

    public void setEnergy(BigDecimal energy) {
        this.energy = energy;
    }

    /**
     * Read-only view; changes go through the single-entry setters or through
     * setNutritionComponents, which stores the given map as is.
     */
    @NotNull
    public Map<NutritionComponent, BigDecimal> getNutritionComponents() {
        return Collections.unmodifiableMap(nutritionComponents);
    }

    public void setNutritionComponents(@NotNull Map<NutritionComponent, BigDecimal> nutritionComponents) {
        this.nutritionComponents = nutritionComponents;
    }


}
