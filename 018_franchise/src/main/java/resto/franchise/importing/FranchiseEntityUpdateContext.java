/*
 * Supplies an import with one counteragent connection group DTO and a collection of replication
 * entity DTOs, which may be null.
 */
package resto.franchise.importing;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

import resto.franchise.dto.CounteragentConnectionGroupDto;
import resto.franchise.dto.ReplicationEntityDto;

public interface FranchiseEntityUpdateContext {
    CounteragentConnectionGroupDto getSingleCounteragentConnectionGroup();

    @Nullable
    Collection<ReplicationEntityDto> getEntityDtoCollection();
}
