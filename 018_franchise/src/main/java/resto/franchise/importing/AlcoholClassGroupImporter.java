/*
 * Imports one alcohol class group. A group found by the DTO's original id has its name and type
 * updated; otherwise a new one is built from the original GUID, name and type. Franchise ids and
 * the deleted flag are refreshed afterwards, and the entity is stored with mergeSaveOrUpdate.
 */
package resto.franchise.importing;

import resto.back.store.alcohol.AlcoholClassGroup;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.AlcoholClassGroupDto;

public class AlcoholClassGroupImporter implements FranchiseEntityImporter<AlcoholClassGroup, AlcoholClassGroupDto> {

    private FranchiseImportEntityGenerator generator;

    public AlcoholClassGroupImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public AlcoholClassGroup generateOrUpdateEntity(AlcoholClassGroupDto entityDto) {
        AlcoholClassGroup alcoholClassGroup = generator.getEntityByOriginalId(AlcoholClassGroup.class, entityDto.getOriginalId());

        if (alcoholClassGroup == null) {
            alcoholClassGroup = new AlcoholClassGroup(entityDto.getOriginalGuid(), entityDto.getName(), entityDto.getType());
        } else {
            alcoholClassGroup.setNameLocal(entityDto.getName());
            alcoholClassGroup.setType(entityDto.getType());
        }

        // Runs after both branches because it compares the entity's id with the DTO's original
        // GUID.
        generator.updateEntityIds(alcoholClassGroup, entityDto);

        alcoholClassGroup.setDeleted(entityDto.isDeleted());
        alcoholClassGroup.setDeleted(entityDto.isDeleted());
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(alcoholClassGroup);
    }
}
