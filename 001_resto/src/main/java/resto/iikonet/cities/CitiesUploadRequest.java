/*
 * Request body for a cities upload. On top of the base upload fields it holds three lists: cities,
 * streets and regions. Each list starts empty and is filled by the caller.
 */
package resto.iikonet.cities;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.customer.address.Region;
import resto.customer.address.Street;
import resto.iikonet.UploadRequest;

public class CitiesUploadRequest extends UploadRequest {

    @NotNull
    private final Collection<City> cities = Lists.newArrayList();
    
    @NotNull
    private final Collection<Street> streets = Lists.newArrayList();

    @NotNull
    private final Collection<Region> regions = Lists.newArrayList();

    public CitiesUploadRequest(@NotNull String clientId, UUID knownServerId, boolean forceReload) {
        super(clientId, knownServerId, forceReload);
    }

    /**
     * Each getter returns the live list, not a copy. Adding to the returned collection is the only
     * way to fill the request, since the class has no setters.
     */
    @NotNull
    public Collection<City> getCities() {
        return cities;
    }

    @NotNull
    public Collection<Street> getStreets() {
        return streets;
    }

    @NotNull
    public Collection<Region> getRegions() {
        return regions;
    }
}
