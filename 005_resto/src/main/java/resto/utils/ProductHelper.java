package resto.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.store.NutritionComponent;
import resto.back.store.NutritionValue;
import resto.back.store.Product;
import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeFactors;
import resto.back.store.ProductTreeEntity;
import resto.back.store.TaxCategory;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;

/**
 * Product helpers: VAT, nutrition components and values, product sizes and their factors.
 */
public final class ProductHelper {

    private ProductHelper() {
    }

    /**
     * VAT percent of the entity's tax category; zero without a tax category.
     */
    @NotNull
    public static BigDecimal getVatPercent(@NotNull ProductTreeEntity entity) {
        TaxCategory taxCategory = entity.getTaxCategory();
        // A product tree entity without a tax category has zero VAT.
        return taxCategory != null ? taxCategory.getVatPercent() : BigDecimal.ZERO;
    }

    @NotNull
    public static NutritionComponent getProteinComponent() {
        return getNutritionComponent(PredefinedGuids.NUTRITION_COMPONENT_PROTEIN);
    }

    @NotNull
    public static NutritionComponent getFatComponent() {
        return getNutritionComponent(PredefinedGuids.NUTRITION_COMPONENT_FAT);
    }

    @NotNull
    public static NutritionComponent getCarbohydrateComponent() {
        return getNutritionComponent(PredefinedGuids.NUTRITION_COMPONENT_CARBOHYDRATE);
    }

    @NotNull
    private static NutritionComponent getNutritionComponent(@NotNull PredefinedGuids predefinedGuid) {
        // Looked up by its predefined id on every call.
        return RestoServiceLocator.get(EntityManager.class).getStrict(NutritionComponent.class, predefinedGuid.getId());
    }

    /**
     * Marks every product tree entity of the tax category as changed, so that the new VAT goes to
     * the fronts with it.
     */
    public static void bumpProductsRevision(@NotNull TaxCategory taxCategory) {
        for (ProductTreeEntity entity : RestoServiceLocator.get(EntityManager.class).getAll(ProductTreeEntity.class)) {
            // Compared by reference, so only entities holding this very category instance are
            // marked.
            if (entity.getTaxCategory() == taxCategory) {
                // setting the category again takes the new VAT percent into the entity
                entity.setTaxCategory(taxCategory);
                // The revision is bumped after the category is set again, so the change goes out
                // with the new VAT.
                entity.bumpRevision();
            }
        }
    }

    /**
     * A product sent without size factors (by a client that does not know them) keeps the
     * factors it had.
     */
    public static void restoreMissingFactors(@NotNull Product product, @Nullable Product originalProduct) {
        // Factors sent by the client, when there are any, replace the old ones. Only missing
        // factors are restored.
        if (originalProduct != null && product.getProductSizeFactors() == null && originalProduct.getProductSizeFactors() != null) {
            product.setProductSizeFactors(originalProduct.getProductSizeFactors());
        }
    }

    /**
     * Live sizes of the product's scale, without the sizes disabled in the product; empty for a
     * product without a scale.
     */
    @NotNull
    public static Collection<ProductSize> getActiveProductSizes(@NotNull Product product) {
        ProductScale scale = product.getProductScale();
        if (scale == null) {
            return Collections.emptyList();
        }
        // Holds size ids; null means no size is disabled.
        Set<?> disabled = product.getDisabledProductSizes();
        // Scales are compared by reference.
        return RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(ProductSize.class).stream()
                .filter(size -> size.getProductScale() == scale)
                .filter(size -> disabled == null || !disabled.contains(size.getId()))
                .collect(Collectors.toList());
    }

    /**
     * Factor by which an amount of the product is multiplied for the size: the step of the size's
     * factor scale that the amount reaches. One without a size or without factors for it.
     *
     * @param errorContext added to the error message when no step applies to the amount
     */
    @NotNull
    public static BigDecimal getProductSizeFactor(@NotNull Product product, @Nullable ProductSize productSize,
                                                  @NotNull BigDecimal amount, @NotNull String errorContext) {
        ProductSizeFactors factors = product.getProductSizeFactors();
        if (productSize == null || factors == null) {
            return BigDecimal.ONE;
        }
        NavigableMap<BigDecimal, BigDecimal> sizeFactors = factors.getFactors().get(productSize);
        if (sizeFactors == null || sizeFactors.isEmpty()) {
            return BigDecimal.ONE;
        }
        // Takes the greatest step not above the amount. With steps 0→1, 5→0.9 and 10→0.8, an
        // amount of 7 gives 0.9 and an amount of 10 gives 0.8.
        Map.Entry<BigDecimal, BigDecimal> step = sizeFactors.floorEntry(amount);
        if (step == null) {
            // An amount below the smallest step, such as -1 with the steps above, has no factor
            // and fails.
            throw RestoException.format("No factor of size %s of product %s for amount %s %s", productSize, product, amount, errorContext);
        }
        return step.getValue();
    }

    /**
     * Nutrition value of the product for the department and size. The exact match wins; then a
     * value for all departments and the size; then, for a product with sizes, the department's
     * and then the common value without size.
     */
    @Nullable
    public static NutritionValue tryFindNutritionValue(@NotNull Product product, @Nullable DepartmentEntity department,
                                                       @Nullable ProductSize productSize) {
        List<NutritionValue> values = product.getNutritionValues();
        // For department D and size S the order is (D,S), (all,S), (D,none), (all,none). Without a
        // size it is (D,none) then (all,none).
        NutritionValue result = findNutritionValue(values, department, productSize);
        if (result == null && department != null) {
            result = findNutritionValue(values, null, productSize);
        }
        if (result == null && productSize != null) {
            if (department != null) {
                result = findNutritionValue(values, department, null);
            }
            if (result == null) {
                result = findNutritionValue(values, null, null);
            }
        }
        return result;
    }

    /**
     * The nutrition value of a whole unit of the product: its main value (per 100 g) times its
     * unit weight (kg) in hundreds of grams.
     */
    @NotNull
    public static NutritionValue getFullNutritionValue(@NotNull Product product) {
        final NutritionValue main = product.getMainNutritionValue();
        // Unit weight in kg times 10 gives hundreds of grams. For 0.25 kg the factor is 2.5, so 12
        // g of protein per 100 g becomes 30 g.
        final BigDecimal factor = product.getUnitWeight().multiply(BigDecimal.TEN);
        final Map<NutritionComponent, BigDecimal> components = new LinkedHashMap<>();
        for (Map.Entry<NutritionComponent, BigDecimal> component : main.getNutritionComponents().entrySet()) {
            // A component without an amount stays without one.
            components.put(component.getKey(), component.getValue() == null ? null : component.getValue().multiply(factor));
        }
        return new NutritionValue(main.getDepartments(), main.getProductSize(), main.getEnergyAmount().multiply(factor), components);
    }

    @Nullable
    private static NutritionValue findNutritionValue(@NotNull List<NutritionValue> values, @Nullable DepartmentEntity department,
                                                     @Nullable ProductSize productSize) {
        for (NutritionValue value : values) {
            // A null department matches only values for all departments (no department set), not
            // every value.
            boolean departmentMatches = department == null
                    ? value.getDepartments() == null
                    : value.getDepartments() != null && value.getDepartments().contains(department);
            // Objects.equals means a null size matches only values without a size.
            if (departmentMatches && Objects.equals(value.getProductSize(), productSize)) {
                // The first match in list order wins.
                return value;
            }
        }
        return null;
    }

    /**
     * The tax category of the VAT percent; a new one, saved, when there is none.
     */
    @NotNull
    public static TaxCategory getOrCreateTaxCategory(@NotNull BigDecimal vatPercent) {
        for (TaxCategory category : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(TaxCategory.class)) {
            // compareTo ignores scale, so 20 and 20.00 find the same category.
            if (category.getVatPercent() != null && category.getVatPercent().compareTo(vatPercent) == 0) {
                return category;
            }
        }
        // toPlainString avoids exponent notation: 1E+1 is named "10%" and 20.00 is named "20.00%".
        TaxCategory category = new TaxCategory(Guid.next(), vatPercent.toPlainString() + "%", vatPercent);
        category.save();
        return category;
    }
}
