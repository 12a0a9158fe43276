/*
 * Imports a franchise tax category. An existing category found by original id gets its name and
 * VAT percent refreshed; otherwise a new one is built from the DTO's guid, name and VAT percent.
 * Either way the generator updates its ids, the DTO's deleted flag is copied and the entity is
 * merged through the entity manager.
 */
package resto.franchise.importing;

import resto.back.store.TaxCategory;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.TaxCategoryDto;

public class TaxCategoryImporter implements FranchiseEntityImporter<TaxCategory, TaxCategoryDto> {
    private final FranchiseImportEntityGenerator generator;

    public TaxCategoryImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public TaxCategory generateOrUpdateEntity(TaxCategoryDto entityDto) {
        // Check if such entity exists
        TaxCategory taxCategory = generator.getEntityByOriginalId(TaxCategory.class, entityDto.getOriginalId());
        // If such exists, update it, otherwise create a new one
        if (taxCategory != null) {          
            taxCategory.setNameLocal(entityDto.getName());
            taxCategory.setVatPercent(entityDto.getVatPercent());
        }
        else {
            // The original guid is used only at creation, so an existing category keeps the guid
            // it was created with.
            taxCategory = new TaxCategory(entityDto.getOriginalGuid(), entityDto.getName(), entityDto.getVatPercent());
        }
        // Access id update method and update ids
        generator.updateEntityIds(taxCategory, entityDto);
        taxCategory.setDeleted(entityDto.isDeleted());

        taxCategory.setDeleted(entityDto.isDeleted());
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(taxCategory);
    }
}
