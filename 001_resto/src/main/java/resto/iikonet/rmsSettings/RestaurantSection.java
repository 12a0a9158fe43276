package resto.iikonet.rmsSettings;

import java.util.UUID;

/**
 * A section (hall) of the restaurant: id, name, revision.
 */
public class RestaurantSection {
    private final UUID id;
    private final String name;
    private final int revision;

    public RestaurantSection(UUID id, String name, int revision) {
        this.id = id;
        this.name = name;
        this.revision = revision;
    }
}
