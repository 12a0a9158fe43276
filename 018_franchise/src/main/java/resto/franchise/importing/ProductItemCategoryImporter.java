/*
 * Creates or updates a stored product item category from its imported record and saves it via the
 * entity manager. On update, the field changes are bracketed by updating() and update() calls on
 * the entity.
 */
package resto.franchise.importing;

import resto.back.store.ProductItemCategory;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.ProductItemCategoryDto;

public class ProductItemCategoryImporter implements FranchiseEntityImporter<ProductItemCategory, ProductItemCategoryDto> {

    private final FranchiseImportEntityGenerator generator;

    public ProductItemCategoryImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public ProductItemCategory generateOrUpdateEntity(ProductItemCategoryDto entityDto) {
        ProductItemCategory itemCategory = generator.getEntityByOriginalId(ProductItemCategory.class, entityDto.getOriginalId());
        if (itemCategory != null) {
            // updating() is called before the setters and update() after them, so the entity sees
            // all four changes as one update.
            itemCategory.updating();
            itemCategory.setCode(entityDto.getCode());
            itemCategory.setName(entityDto.getName());
            itemCategory.setShortName(entityDto.getShortName());
            itemCategory.setIsSystem(entityDto.isSystem());
            itemCategory.update();
        } else {
            // New categories take every value through the constructor and skip the updating/update
            // calls.
            itemCategory = new ProductItemCategory(entityDto.getOriginalGuid(), entityDto.getCode(), entityDto.getName(), entityDto.getShortName(), entityDto.isSystem());
        }
        // Ids and the deleted flag are applied after either branch, so both new and existing
        // categories get them.
        generator.updateEntityIds(itemCategory, entityDto);
        itemCategory.setDeleted(entityDto.isDeleted());

        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(itemCategory);
    }

}
