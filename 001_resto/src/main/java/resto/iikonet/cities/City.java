package resto.iikonet.cities;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A city as it is uploaded to the cloud service: id, name, phone codes.
 */
public class City {

    @NotNull
    private final UUID id;
    @Nullable
    private final String name;
    @Nullable
    private final List<String> phoneCodes;

    public City(@NotNull resto.front.address.City city) {
        // The id is sent as a plain UUID. The name and the phone codes may be null.
        this.id = city.getId().toUUID();
        this.name = city.getName();
        this.phoneCodes = city.getPhoneCodes();
    }
}
