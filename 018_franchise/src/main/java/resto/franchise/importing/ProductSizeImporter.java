/*
 * Imports one franchise product size DTO into the local database. The size is looked up by its
 * original id; if it is absent a new one is created, and if it is present its priority, name and
 * short name are refreshed. The generator then updates the size's ids, the DTO's deleted flag is
 * copied and the result is merged through the entity manager.
 */
package resto.franchise.importing;

import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.LocalizableValue;
import resto.franchise.dto.ProductSizeDto;

/**
 * Добавляет в базу соответствующие франшизные размеры.
 *
 */
public class ProductSizeImporter implements FranchiseEntityImporter<ProductSize, ProductSizeDto> {
    private final FranchiseImportEntityGenerator generator;

    public ProductSizeImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public ProductSize generateOrUpdateEntity(ProductSizeDto entityDto) {
        // Проверяем, не существует ли сущности с таким ID
        ProductSize productSize = generator.getEntityByOriginalId(ProductSize.class, entityDto.getOriginalId());
        // Если таких сущностей нет, то создаем новую
        if (productSize == null) {
            // A new size gets its scale here, fetched or generated by the DTO's scale id. The
            // update branch never touches the scale, so an existing size stays attached to
            // whatever scale it already has.
            productSize = new ProductSize(entityDto.getOriginalGuid(),
                    generator.getOrGenerateEntityByOriginalId(ProductScale.class, entityDto.getProductScale()),
                    entityDto.getPriority(), entityDto.getName(), entityDto.getShortName());
        }
        else {
            productSize.setPriority(entityDto.getPriority());
            productSize.setNameLocal(entityDto.getName());
            productSize.setShortName(new LocalizableValue(entityDto.getShortName()));
        }
        // Меняем ID на требуемые
        generator.updateEntityIds(productSize, entityDto);

        productSize.setDeleted(entityDto.isDeleted());

        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(productSize);
    }
}
