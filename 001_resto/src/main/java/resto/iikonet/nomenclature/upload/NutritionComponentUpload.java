/*
 * Pairs a nutrition component's id and name with an amount for the product upload; instances are
 * built only through the factory method of.
 */
package resto.iikonet.nomenclature.upload;

import java.math.BigDecimal;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.NutritionComponent;

/**
 * The amount of one nutrient of a product.
 */
public class NutritionComponentUpload {
    @NotNull
    private final UUID id;
    @Nullable
    private final String name;
    @Nullable
    private final BigDecimal amount;

    private NutritionComponentUpload(@NotNull UUID id, @Nullable String name, @Nullable BigDecimal amount) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    /**
     * Copies the component's id, converted to a UUID, and its name; the amount is passed through
     * unchanged and may be null.
     */
    @NotNull
    public static NutritionComponentUpload of(@NotNull NutritionComponent component, @Nullable BigDecimal amount) {
        return new NutritionComponentUpload(component.getId().toUUID(), component.getName(), amount);
    }
}
