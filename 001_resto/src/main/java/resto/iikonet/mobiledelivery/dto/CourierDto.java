package resto.iikonet.mobiledelivery.dto;

import java.util.UUID;

/**
 * The courier signed in to the mobile application.
 */
public class CourierDto {
    private final UUID id;
    private final String name;

    /**
     * Both values are sent exactly as given.
     */
    public CourierDto(UUID id, String name) {
        this.id = id;
        this.name = name;
    }
}
