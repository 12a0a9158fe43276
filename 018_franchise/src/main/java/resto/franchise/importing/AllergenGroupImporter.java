/*
 * Imports one allergen group. An existing group found by original id has its code and local name
 * changed between updating() and update(); otherwise a new group is built from the original GUID,
 * code and name. The franchise ids and deleted flag follow, and mergeSaveOrUpdate stores it.
 */
package resto.franchise.importing;

import resto.back.store.AllergenGroup;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.AllergenGroupDto;

public class AllergenGroupImporter implements FranchiseEntityImporter<AllergenGroup, AllergenGroupDto> {
    private final FranchiseImportEntityGenerator generator;

    public AllergenGroupImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public AllergenGroup generateOrUpdateEntity(AllergenGroupDto entityDto) {
        AllergenGroup allergenGroup = generator.getEntityByOriginalId(AllergenGroup.class, entityDto.getOriginalId());

        if (allergenGroup != null) {
            allergenGroup.updating();
            allergenGroup.setCode(entityDto.getCode());
            allergenGroup.setNameLocal(entityDto.getName());
            allergenGroup.update();
        }
        else {
            allergenGroup = new AllergenGroup(entityDto.getOriginalGuid(), entityDto.getCode(), entityDto.getName());
        }
        // On both branches, these id and deleted-flag changes fall outside the updating()/update()
        // pair.
        generator.updateEntityIds(allergenGroup, entityDto);
        allergenGroup.setDeleted(entityDto.isDeleted());
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(allergenGroup);
    }
}
