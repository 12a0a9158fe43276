/*
 * Imports one alcohol class, reusing a local class with the same code when none matches the
 * original id. Otherwise the class's group is resolved first, possibly by importing it from the
 * same batch through the shared generator. The class is then created or updated with name, code,
 * description and group, its franchise ids and deleted flag are set, and it is saved.
 */
package resto.franchise.importing;

import java.util.Collection;
import java.util.Optional;

import resto.back.store.alcohol.AlcoholClass;
import resto.back.store.alcohol.AlcoholClassGroup;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.AlcoholClassDto;

public class AlcoholClassImporter implements FranchiseEntityImporter<AlcoholClass, AlcoholClassDto> {

    final FranchiseImportEntityGenerator generator;

    public AlcoholClassImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }


    @Override
    public AlcoholClass generateOrUpdateEntity(AlcoholClassDto entityDto) {
        AlcoholClass alcoholClass = generator.getEntityByOriginalId(AlcoholClass.class, entityDto.getOriginalId());
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        if (alcoholClass == null) {
            // an existing class with the same code is reused as is
            Collection<AlcoholClass> allAlcoholClasses = em.getAll(AlcoholClass.class);
            // A linear scan of all stored classes; the first one in getAll order whose code equals
            // the DTO's code wins.
            Optional<AlcoholClass> alcoholClassOptional = allAlcoholClasses.stream().filter( ac -> ac.getCode().equals(entityDto.getCode())).findFirst();
            if (alcoholClassOptional.isPresent()) {
                // Returned without updateEntityIds or saving, so its name, group, ids and flags
                // stay untouched.
                return alcoholClassOptional.get();
            }
        }

        // Throws a RuntimeException when the group is neither stored locally nor present in the
        // imported batch.
        AlcoholClassGroup alcoholClassGroup = generator.getOrGenerateEntityByOriginalId(AlcoholClassGroup.class, entityDto.getAlcoholClassGroup().getUniqueId());


        if (alcoholClass == null) {
            alcoholClass = new AlcoholClass(entityDto.getOriginalGuid(), entityDto.getCode(), entityDto.getName(), null, alcoholClassGroup);
            alcoholClass.setDescription(entityDto.getDescription());
        } else {
            alcoholClass.setNameLocal(entityDto.getName());
            alcoholClass.setCode(entityDto.getCode());
            alcoholClass.setDescription(entityDto.getDescription());
            alcoholClass.setAlcoholClassGroup(alcoholClassGroup);
        }

        generator.updateEntityIds(alcoholClass, entityDto);
        alcoholClass.setDeleted(entityDto.isDeleted());
        alcoholClass.setDeleted(entityDto.isDeleted());

        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(alcoholClass);
    }
}
