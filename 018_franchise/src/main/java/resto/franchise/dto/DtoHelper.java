/*
 * Static helpers that turn a franchise-replicatable entity into the UUID used in DTOs, preferring
 * a franchise-assigned id over the entity's own id.
 */
package resto.franchise.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.franchise.FranchiseReplicatableEntity;

public class DtoHelper {

    /*
    * Franchise unique id if set, otherwise the entity id
    */
    public static <T extends FranchiseReplicatableEntity> UUID getUniqueId(@NotNull T entity) {

        // Example: an entity with id A and no franchise unique id yields A; once a franchise
        // unique id B is set, B is returned.
        return entity.getFranchiseUniqueId() == null
                ? entity.getId().toUUID()
                : entity.getFranchiseUniqueId().toUUID();
    }

    /*
    * Franchise original id if set, otherwise the entity id
    */
    @NotNull
    public static <T extends FranchiseReplicatableEntity> UUID getOriginalUUID(@NotNull T entity) {

        @NotNull
        final UUID originalUUID = entity.getFranchiseOriginalId() == null
                ? entity.getId().toUUID()
                : entity.getFranchiseOriginalId().toUUID();

        return originalUUID;
    }

    @Nullable
    public static <T extends FranchiseReplicatableEntity> UUID getOriginalUUIDNullable(@Nullable T entity) {

        // A null entity yields null instead of reaching getOriginalUUID, which has no null guard.
        return entity == null
                ? null
                : getOriginalUUID(entity);

    }
}
