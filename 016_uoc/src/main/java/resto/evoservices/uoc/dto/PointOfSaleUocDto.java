package resto.evoservices.uoc.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.config.PointOfSale;

/**
 * A point of sale of the restaurant as it is uploaded to UOC (JSON).
 */
public class PointOfSaleUocDto {

    @NotNull
    private UUID id;
    private String name;
    private boolean deleted;
    private int revision;

    @NotNull
    public static PointOfSaleUocDto convert(@NotNull PointOfSale entity) {
        final PointOfSaleUocDto dto = new PointOfSaleUocDto();
        // The entity's Guid is sent as a plain UUID.
        dto.id = entity.getId().toUUID();
        dto.name = entity.getName();
        // Deleted points of sale are still converted; the flag and revision go with them.
        dto.deleted = entity.isDeleted();
        dto.revision = entity.getRevision();
        return dto;
    }
}
