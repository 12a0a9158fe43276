package resto.config;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;

/**
 * Where products of one cooking place type are cooked: the restaurant section that cooks them.
 */
@DataClassEntityField
public class CookingPlaceTypeSettings {

    /**
     * Null when no section is chosen for the cooking place type.
     */
    @DefaultNull
    @Nullable
    private RestaurantSection cookingPlace;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CookingPlaceTypeSettings() {
    }

    /**
     * Keeps the section reference as given; null is allowed.
     */
    public CookingPlaceTypeSettings(@Nullable RestaurantSection cookingPlace) {
        this.cookingPlace = cookingPlace;
    }

    @Nullable
    public RestaurantSection getCookingPlace() {
        return cookingPlace;
    }
}
