/*
 * Imports one cooking place type. An existing type found by original id gets its local name and
 * default cooking time overwritten; otherwise a new one is built from the original GUID, name and
 * default time. On either branch the franchise ids, peak cooking time and deleted flag are set
 * before mergeSaveOrUpdate stores it.
 */
package resto.franchise.importing;

import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.CookingPlaceTypeDto;

public class CookingPlaceTypeImporter implements FranchiseEntityImporter<CookingPlaceType, CookingPlaceTypeDto> {
    private final FranchiseImportEntityGenerator generator;

    public CookingPlaceTypeImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }


    @Override
    public CookingPlaceType generateOrUpdateEntity(CookingPlaceTypeDto entityDto) {
        CookingPlaceType cookingPlaceType = generator.getEntityByOriginalId(CookingPlaceType.class, entityDto.getOriginalId());

        if (cookingPlaceType != null) {
            cookingPlaceType.setNameLocal(entityDto.getName());
            cookingPlaceType.setDefaultCookingTimeMillis(entityDto.getDefaultCookingTimeMillis());
        } else {
            cookingPlaceType = new CookingPlaceType(entityDto.getOriginalGuid(), entityDto.getName(), entityDto.getDefaultCookingTimeMillis());
        }
        generator.updateEntityIds(cookingPlaceType, entityDto);
        // The peak time is not a constructor argument, so it is set here for both new and existing
        // types.
        cookingPlaceType.setDefaultCookingTimePeakMillis(entityDto.getDefaultCookingTimePeakMillis());
        cookingPlaceType.setDeleted(entityDto.isDeleted());

        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(cookingPlaceType);
    }
}
