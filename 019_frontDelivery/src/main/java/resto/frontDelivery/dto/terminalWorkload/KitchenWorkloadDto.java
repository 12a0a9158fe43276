/*
 * Describes one kitchen's workload as a count of minutes and a count of cooks, naming the cooking
 * place through the deprecated CookingPlaceType, through CookingPlaceTypeDto, or through both.
 */
package resto.frontDelivery.dto.terminalWorkload;

import org.jetbrains.annotations.Nullable;

import resto.config.CookingPlaceType;
import resto.db.DataClass;

@DataClass
public class KitchenWorkloadDto {
    /**
     * This field and cookingPlaceTypeDto are both nullable and set independently, so either, both
     * or neither may be present.
     */
    @Deprecated
    @Nullable
    private CookingPlaceType cookingPlaceType;

    @Nullable
    private CookingPlaceTypeDto cookingPlaceTypeDto;

    /**
     * An int that defaults to 0; no range is enforced on it.
     */
    private int kitchenWorkloadInMinutes;
    
    private int cookCount;

    /**
     * The only constructor, and it takes no arguments, so every field starts null or 0 and is
     * filled through setters.
     */
    protected KitchenWorkloadDto() {
    }

    @Nullable
    public CookingPlaceType getCookingPlaceType() {
        return cookingPlaceType;
    }

    public void setCookingPlaceType(@Nullable CookingPlaceType cookingPlaceType) {
        this.cookingPlaceType = cookingPlaceType;
    }

    @Nullable
    public CookingPlaceTypeDto getCookingPlaceTypeDto() {
        return cookingPlaceTypeDto;
    }

    public void setCookingPlaceTypeDto(@Nullable CookingPlaceTypeDto cookingPlaceTypeDto) {
        this.cookingPlaceTypeDto = cookingPlaceTypeDto;
    }

    public int getKitchenWorkloadInMinutes() {
        return kitchenWorkloadInMinutes;
    }

    public void setKitchenWorkloadInMinutes(int kitchenWorkloadInMinutes) {
        this.kitchenWorkloadInMinutes = kitchenWorkloadInMinutes;
    }

    public int getCookCount() {
        return cookCount;
    }

    public void setCookCount(int cookCount) {
        this.cookCount = cookCount;
    }
}
