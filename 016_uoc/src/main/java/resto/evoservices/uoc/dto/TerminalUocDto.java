package resto.evoservices.uoc.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.devices.Terminal;

/**
 * A front terminal of the restaurant as it is uploaded to UOC (JSON).
 */
public class TerminalUocDto {

    @NotNull
    private UUID id;
    private String name;
    private boolean deleted;
    private int revision;

    @NotNull
    public static TerminalUocDto convert(@NotNull Terminal entity) {
        final TerminalUocDto dto = new TerminalUocDto();
        // The entity's Guid is sent as a plain UUID.
        dto.id = entity.getId().toUUID();
        dto.name = entity.getName();
        // Deleted terminals are still converted; the flag and revision go with them.
        dto.deleted = entity.isDeleted();
        dto.revision = entity.getRevision();
        return dto;
    }
}
