/*
 * Imports a franchise production order blank, creating it by original id or refreshing its dates.
 * It then passes the blank and DTO to the generator's updateEntityIds and attaches a supplier user
 * that FranchiseUsersProvider creates or updates for the DTO's department. Next it copies the
 * plain fields and rebuilds every tab and item from the DTO before a single merge. Products named
 * by items are fetched or generated through the generator, and containers are resolved through
 * those products.
 */
package resto.franchise.importing;

import resto.back.store.Container;
import resto.back.store.Product;
import resto.chain.production.ProductionOrderBlank;
import resto.chain.production.ProductionOrderBlankItem;
import resto.chain.production.ProductionOrderBlankTab;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.franchise.FranchiseUsersProvider;
import resto.franchise.dto.ProductionOrderBlankDto;
import resto.franchise.dto.ProductionOrderBlankItemDto;
import resto.franchise.dto.ProductionOrderBlankTabDto;
import resto.front.User;

/**
 * Добавляет в базу соответствующие франшизные бланки заказа производства.
 * Также через сервис создает соответствующих пользователей-представителей магазинов.
 *
 */
public class ProductionOrderBlankImporter implements FranchiseEntityImporter<ProductionOrderBlank, ProductionOrderBlankDto> {
    private final FranchiseImportEntityGenerator generator;
    /**
     * Supplies the single counteragent connection group that the supplier user is created or
     * updated under on every import.
     */
    private final FranchiseEntityUpdateContext context;

    public ProductionOrderBlankImporter(FranchiseImportEntityGenerator generator, FranchiseEntityUpdateContext context) {
        this.generator = generator;
        this.context = context;
    }

    @Override
    public ProductionOrderBlank generateOrUpdateEntity(ProductionOrderBlankDto entityDto) {
        // Проверяем, не существует ли сущности с таким ID
        ProductionOrderBlank blank = generator.getEntityByOriginalId(ProductionOrderBlank.class, entityDto.getOriginalId());
        // Если таких сущностей нет, то создаем новую
        if (blank == null) {
            blank = new ProductionOrderBlank(entityDto.getOriginalGuid(), entityDto.getDateStart(), entityDto.getDateEnd());
        }
        else {
            // An existing blank keeps the guid it was created with; only its dates change here,
            // and the remaining fields are set below for both branches.
            blank.setDateStart(entityDto.getDateStart());
            blank.setDateEnd(entityDto.getDateEnd());
        }
        // Меняем ID на требуемые
        generator.updateEntityIds(blank, entityDto);

        // This user is needed for setting it in production order blank
        final User supplier = RestoServiceLocator.get(FranchiseUsersProvider.class)
                .createOrUpdateSupplier(context.getSingleCounteragentConnectionGroup(), entityDto.getDepartmentInfo());

        blank.setSupplier(supplier);
        blank.setDateChanged(entityDto.getDateChanged());
        blank.setCreated(entityDto.getCreated());
        blank.setBlankName(entityDto.getBlankName());
        blank.setComment(entityDto.getComment());
        blank.setDeleted(entityDto.isDeleted());
        // Очищаем уже существующие вкладки и заново добавляем вкладки с продуктами
        blank.getBlankTabs().clear();
        // Tabs were cleared just above, so each import replaces the whole tab list. A tab missing
        // from the DTO is dropped, and a DTO with no tabs leaves the blank with none.
        for (ProductionOrderBlankTabDto tabDto : entityDto.getBlankTabs()) {
            ProductionOrderBlankTab tab = new ProductionOrderBlankTab(tabDto.getName(), tabDto.getNum(),
                Guid.fromUUID(tabDto.getStoreId()));
            // Добавляем продукты на каждую вкладку
            for (ProductionOrderBlankItemDto itemDto : tabDto.getBlankItems()) {
                // getOrGenerate lets an item reference a product that has not been imported yet,
                // since the product is generated from its original id.
                Product product = generator.getOrGenerateEntityByOriginalId(Product.class, itemDto.getProductOriginalId());
                Container container = null;
                // With no container id in the DTO the item keeps a null container; otherwise the
                // container is looked up among the product's containers by the franchise original
                // id.
                if (itemDto.getContainerOriginalId() != null) {
                    Guid originalContainerId = Guid.fromUUID(itemDto.getContainerOriginalId());
                    container = product.getContainerByOriginalId(originalContainerId);
                }
                // Item ids are taken from the DTO's UUIDs, so re-importing the same blank yields
                // the same item ids.
                ProductionOrderBlankItem item = new ProductionOrderBlankItem(Guid.fromUUID(itemDto.getId()), product, container,
                        itemDto.getPosition(), itemDto.getComment());
                tab.getBlankItems().add(item);
            }
            blank.getBlankTabs().add(tab);
        }

        // The merge happens only after the tabs are rebuilt, so the entity handed to the entity
        // manager already holds the new tab list.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(blank);
    }
}
