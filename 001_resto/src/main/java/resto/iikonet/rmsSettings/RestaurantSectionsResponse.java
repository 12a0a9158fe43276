/*
 * Carries the restaurant sections sent back for the restaurantSections command; the list starts
 * empty and is filled through getSections().
 */
package resto.iikonet.rmsSettings;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RestaurantSectionsResponse {

    @NotNull
    private final List<RestaurantSection> sections = Lists.newArrayList();

    @NotNull
    public List<RestaurantSection> getSections() {
        return sections;
    }
}
