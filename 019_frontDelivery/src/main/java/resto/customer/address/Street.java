package resto.customer.address;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A street as the cloud service sends and reads it: id, name and the id of its city.
 */
public class Street {

    @NotNull
    private final UUID id;
    @Nullable
    private final String name;
    @Nullable
    private final UUID cityId;

    /**
     * The id is turned into a UUID. The name is copied as it is.
     */
    public Street(@NotNull resto.front.address.Street street) {
        this.id = street.getId().toUUID();
        this.name = street.getName();
        // A street without a city gets a null city id, not the id of the default city.
        this.cityId = street.getCity() == null ? null : street.getCity().getId().toUUID();
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }
}
