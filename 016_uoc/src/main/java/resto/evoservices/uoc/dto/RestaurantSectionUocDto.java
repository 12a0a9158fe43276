/*
 * Turns a RestaurantSection entity into the flat record uploaded to UOC as JSON, copying its id as
 * a UUID, name, deleted flag, revision and the id of its group.
 */
package resto.evoservices.uoc.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.config.RestaurantSection;

/**
 * A restaurant section as it is uploaded to UOC (JSON).
 */
public class RestaurantSectionUocDto {

    @NotNull
    private UUID id;
    private String name;
    @Nullable
    private UUID groupId;
    private boolean deleted;
    private int revision;

    @NotNull
    public static RestaurantSectionUocDto convert(@NotNull RestaurantSection entity) {
        final RestaurantSectionUocDto dto = new RestaurantSectionUocDto();
        dto.id = entity.getId().toUUID();
        dto.name = entity.getName();
        // A section with no group gets a null groupId instead of failing on getId().
        dto.groupId = entity.getGroup() == null ? null : entity.getGroup().getId().toUUID();
        dto.deleted = entity.isDeleted();
        dto.revision = entity.getRevision();
        return dto;
    }
}
