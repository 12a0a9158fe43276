package resto.franchise.importing;

import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.ProductScaleDto;

/**
 * Добавляет в базу соответствующие франшизные шкалы размеров.
 *
 */
public class ProductScaleImporter implements FranchiseEntityImporter<ProductScale, ProductScaleDto> {
    private final FranchiseImportEntityGenerator generator;

    public ProductScaleImporter(FranchiseImportEntityGenerator generator)  {
        this.generator = generator;
    }

    @Override
    public ProductScale generateOrUpdateEntity(ProductScaleDto entityDto) {
        // Проверяем, не существует ли сущности с таким ID
        ProductScale productScale = generator.getEntityByOriginalId(ProductScale.class, entityDto.getOriginalId());
        // Если таких сущностей нет, то создаем новую
        if (productScale == null) {
            productScale = new ProductScale(entityDto.getOriginalGuid(), entityDto.getName());
        }
        else {
            productScale.setNameLocal(entityDto.getName());
        }
        // Меняем ID на требуемые
        generator.updateEntityIds(productScale, entityDto);
        // The scale is saved once before the default size is resolved, since that size may be
        // generated here and refers back to this scale.
        RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(productScale);
        // Для размера по умолчанию, если он задан, указываем требуемый загруженный эквивалент
        if(entityDto.getDefaultProductSize() != null) {
            productScale.setDefaultProductSize(generator.getOrGenerateEntityByOriginalId(
                    ProductSize.class, entityDto.getDefaultProductSize()));
        }

        productScale.setDeleted(entityDto.isDeleted());

        // Second save persists the default size and deleted flag set after the first save.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(productScale);
    }
}
