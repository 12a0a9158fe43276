/*
 * Holds nutrition data, optionally tied to a set of departments and a product size. It stores an
 * energy amount plus a map from NutritionComponent to amount, which is ordered by the component
 * comparator when built here. Fiber, fat and carbohydrate are read and written as entries of that
 * map rather than as fields. Equality and hashing cover departments, size, energy and the whole
 * map.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNumber;
import resto.db.Updatable;
import resto.utils.DecimalUtils;
import resto.utils.ProductHelper;

@DataClassEntityField
public class NutritionValue {
    public static final NutritionValue ZERO = new NutritionValue(null, null, BigDecimal.ZERO, NutritionComponent.newCommonComponentsZeroMap());

    @Nullable
    private Set<DepartmentEntity> departments;
    @Nullable
    private ProductSize productSize;

    /**
     * Starts at zero, so the two-argument and no-argument constructors leave zero energy.
     */
    @Updatable
    @DefaultNumber(0)
    private BigDecimal energyAmount = BigDecimal.ZERO;

    /**
     * Stays null after the no-argument constructor until setNutritionComponents is called; every
     * other constructor sets it.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<NutritionComponent, BigDecimal> nutritionComponents;

    @ConstructorWithoutArgs(publicInSharp = true)
    public NutritionValue() {
        // nothing to initialize
    }

    /**
     * Starts from an empty comparator-ordered map and puts the three amounts, nulls included,
     * under their component keys.
     */
    public NutritionValue(@Nullable Set<DepartmentEntity> departments, @Nullable ProductSize productSize, BigDecimal energyAmount,
                          BigDecimal fiberAmount,
                          BigDecimal fatAmount,
                          BigDecimal carbohydrateAmount) {
        this.departments = departments;
        this.productSize = productSize;
        this.energyAmount = energyAmount;
        nutritionComponents = NutritionComponent.newEmptyComponentsMap();
        nutritionComponents.put(ProductHelper.getProteinComponent(), fiberAmount);
        nutritionComponents.put(ProductHelper.getFatComponent(), fatAmount);
        nutritionComponents.put(ProductHelper.getCarbohydrateComponent(), carbohydrateAmount);
    }

    /**
     * Stores the given map itself, so later changes the caller makes to it show through this
     * object, and that map keeps its own ordering.
     */
    public NutritionValue(@Nullable Set<DepartmentEntity> departments, @Nullable ProductSize productSize, BigDecimal energyAmount,
                          @org.jetbrains.annotations.NotNull Map<NutritionComponent, BigDecimal> nutritionComponents) {
        this.departments = departments;
        this.productSize = productSize;
        this.energyAmount = energyAmount;
        this.nutritionComponents = nutritionComponents;
    }

    /**
     * Leaves energyAmount at its zero initializer and fills the three common components with zero.
     */
    public NutritionValue(@Nullable Set<DepartmentEntity> departments, @Nullable ProductSize productSize) {
        this.departments = departments;
        this.productSize = productSize;
        nutritionComponents = NutritionComponent.newCommonComponentsZeroMap();
    }

    /**
     * Null stays null; otherwise a read-only view is returned, so callers cannot change the set
     * through it.
     */
    @Nullable
    public Set<DepartmentEntity> getDepartments() {
        return departments == null ? null : Collections.unmodifiableSet(departments);
    }

    public void setDepartments(@Nullable Set<DepartmentEntity> departments) {
        this.departments = departments;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    public void setProductSize(@Nullable ProductSize productSize) {
        this.productSize = productSize;
    }

    public BigDecimal getEnergyAmount() {
        return energyAmount;
    }

    public void setEnergyAmount(BigDecimal energyAmount) {
        this.energyAmount = energyAmount;
    }

    /**
     * The fiber getter, the fiber setter and the fiber constructor argument all use the key from
     * ProductHelper.getProteinComponent(), so a value stored through one is read back through the
     * others; a missing key yields null.
     */
    @Nullable
    public BigDecimal getFiberAmount() {
        return nutritionComponents.get(ProductHelper.getProteinComponent());
    }

    public void setFiberAmount(BigDecimal fiberAmount) {
        nutritionComponents.put(ProductHelper.getProteinComponent(), fiberAmount);
    }

    @Nullable
    public BigDecimal getFatAmount() {
        return nutritionComponents.get(ProductHelper.getFatComponent());
    }

    public void setFatAmount(BigDecimal fatAmount) {
        nutritionComponents.put(ProductHelper.getFatComponent(), fatAmount);
    }

    @Nullable
    public BigDecimal getCarbohydrateAmount() {
        return nutritionComponents.get(ProductHelper.getCarbohydrateComponent());
    }

    public void setCarbohydrateAmount(BigDecimal carbohydrateAmount) {
        nutritionComponents.put(ProductHelper.getCarbohydrateComponent(), carbohydrateAmount);
    }

    /**
     * Read-only view of the live map, so later setter calls on this object remain visible through
     * it.
     */
    @org.jetbrains.annotations.NotNull
    public Map<NutritionComponent, BigDecimal> getNutritionComponents() {
        return Collections.unmodifiableMap(nutritionComponents);
    }

    public void setNutritionComponents(Map<NutritionComponent, BigDecimal> nutritionComponents) {
        this.nutritionComponents = nutritionComponents;
    }

    @Override
    public boolean equals(Object o) {
        // grep-code-field-ignore-equals-hashcode fiber fat carbohydrate

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NutritionValue that = (NutritionValue) o;
        return Objects.equals(departments, that.departments)
                && Objects.equals(productSize, that.productSize)
                && DecimalUtils.areEqual(energyAmount, that.energyAmount)
                && Objects.equals(nutritionComponents, that.nutritionComponents);
    }

    /**
     * energyAmount is hashed after stripTrailingZeros, so values differing only in scale, such as
     * 2.50 and 2.5, give the same hash; a null energy hashes as null.
     */
    @Override
    public int hashCode() {
        // grep-code-field-ignore-equals-hashcode fiber fat carbohydrate

        return Objects.hash(departments, productSize, energyAmount == null ? null : energyAmount.stripTrailingZeros(), nutritionComponents);
    }

    @Override
    public String toString() {
        return "NutritionValue{" +
                "departments=" + departments +
                ", productSize=" + productSize +
                ", energyAmount=" + energyAmount +
                ", nutritionComponents=" + nutritionComponents +
                '}';
    }
}
