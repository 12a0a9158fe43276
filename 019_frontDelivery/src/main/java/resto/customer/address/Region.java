package resto.customer.address;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A region (district of a city) as the cloud service sends and reads it: id and name.
 */
public class Region {

    @NotNull
    private final UUID id;
    @Nullable
    private final String name;

    /**
     * The id is turned into a UUID. The name is copied as it is and may be null.
     */
    public Region(@NotNull resto.front.reserve.Region region) {
        this.id = region.getId().toUUID();
        this.name = region.getName();
    }

    @NotNull
    public UUID getId() {
        return id;
    }
}
