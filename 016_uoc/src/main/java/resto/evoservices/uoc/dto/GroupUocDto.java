/*
 * Copies a section group's id, name, owning department id, deleted flag and revision into a JSON
 * object for upload to UOC.
 */
package resto.evoservices.uoc.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.config.Group;

/**
 * A group of restaurant sections as it is uploaded to UOC (JSON).
 */
public class GroupUocDto {

    @NotNull
    private UUID id;
    private String name;
    @Nullable
    private UUID departmentId;
    private boolean deleted;
    private int revision;

    @NotNull
    public static GroupUocDto convert(@NotNull Group entity) {
        final GroupUocDto dto = new GroupUocDto();
        dto.id = entity.getId().toUUID();
        dto.name = entity.getName();
        // A group without a department gives a null departmentId. Otherwise the department's Guid
        // is converted to a UUID like the group's own id.
        dto.departmentId = entity.getDepartment() == null ? null : entity.getDepartment().getId().toUUID();
        dto.deleted = entity.isDeleted();
        dto.revision = entity.getRevision();
        return dto;
    }
}
