package resto.evoservices.uoc.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.front.User;

/**
 * A user of the server as it is uploaded to UOC (JSON).
 */
public class UserUocDto {

    @NotNull
    private UUID id;
    private String name;
    private boolean deleted;
    private int revision;

    @NotNull
    public static UserUocDto convert(@NotNull User entity) {
        final UserUocDto dto = new UserUocDto();
        // The entity's Guid is sent as a plain UUID.
        dto.id = entity.getId().toUUID();
        dto.name = entity.getName();
        // Deleted users are still converted; the flag and revision go with them.
        dto.deleted = entity.isDeleted();
        dto.revision = entity.getRevision();
        return dto;
    }
}
