/*
 * Copies a department's id as a UUID, along with its name, department code, deleted flag and
 * revision, into a JSON object for upload to UOC. convert is the only way to fill it.
 */
package resto.evoservices.uoc.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;

/**
 * The department that the restaurant server serves as it is uploaded to UOC (JSON).
 */
public class DepartmentUocDto {

    @NotNull
    private UUID id;
    private String name;
    @Nullable
    private String code;
    private boolean deleted;
    private int revision;

    @NotNull
    public static DepartmentUocDto convert(@NotNull DepartmentEntity entity) {
        final DepartmentUocDto dto = new DepartmentUocDto();
        dto.id = entity.getId().toUUID();
        dto.name = entity.getName();
        // The code comes from getDepartmentId and may be null, hence @Nullable.
        dto.code = entity.getDepartmentId();
        dto.deleted = entity.isDeleted();
        dto.revision = entity.getRevision();
        return dto;
    }

    /**
     * Only the name has a getter.
     */
    public String getName() {
        return name;
    }
}
