/*
 * Contract for turning one replication DTO into a created or updated local cached entity.
 */
package resto.franchise.importing;

import resto.db.CachedEntity;
import resto.franchise.dto.ReplicationEntityDto;

public interface FranchiseEntityImporter<TCachedEntity extends CachedEntity, TDto extends ReplicationEntityDto> {

    TCachedEntity generateOrUpdateEntity(TDto entityDto);
}
