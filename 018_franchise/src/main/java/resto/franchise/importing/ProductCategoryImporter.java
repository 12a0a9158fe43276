/*
 * Creates or updates a stored product category from its imported record, keeping the name and
 * deleted flag in step with the source, and saves it via the entity manager.
 */
package resto.franchise.importing;

import resto.back.store.ProductCategory;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.ProductCategoryDto;

public class ProductCategoryImporter implements FranchiseEntityImporter<ProductCategory, ProductCategoryDto> {

    private final FranchiseImportEntityGenerator generator;

    public ProductCategoryImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public ProductCategory generateOrUpdateEntity(ProductCategoryDto entityDto) {
        // A null lookup means a first import, so the category is built from the original GUID and
        // name.
        ProductCategory category = generator.getEntityByOriginalId(ProductCategory.class, entityDto.getOriginalId());
        if (category == null) {
            category = new ProductCategory(entityDto.getOriginalGuid(), entityDto.getName());
        }
        generator.updateEntityIds(category, entityDto);
        // The name is set again after creation, so both branches end up holding the same values.
        category.setNameLocal(entityDto.getName());
        category.setDeleted(entityDto.isDeleted());

        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(category);
    }
}
