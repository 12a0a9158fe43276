/*
 * Carries one image for upload: its own id, the id and kind of the product-tree entity it belongs
 * to, a client id, and the image data as a string. All fields are final and required, and only the
 * two ids can be read through getters.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * One image of a product or a group of the hierarchy, uploaded on its own (Base64).
 */
public class SingleImageUpload {
    @NotNull
    private final UUID id;
    @NotNull
    private final UUID entityId;
    @NotNull
    private final AbstractProductTreeEntityType entityType;
    @NotNull
    private final String clientId;
    @NotNull
    private final String imageData;

    public SingleImageUpload(@NotNull UUID id, @NotNull UUID entityId, @NotNull AbstractProductTreeEntityType entityType,
                             @NotNull String clientId, @NotNull String imageData) {
        this.id = id;
        this.entityId = entityId;
        this.entityType = entityType;
        this.clientId = clientId;
        this.imageData = imageData;
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    @NotNull
    public UUID getEntityId() {
        return entityId;
    }
}
