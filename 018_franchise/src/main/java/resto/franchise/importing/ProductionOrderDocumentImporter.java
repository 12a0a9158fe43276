/*
 * Imports a franchise production order document and saves it with the DTO's status. A DTO with no
 * items, or more than one stored document sharing its original guid, is rejected. A new document
 * takes its department from the items' stores, which must all share one department, while an
 * existing one is deep-cloned and has its date and number refreshed. Both paths then set the
 * master id, comment and supplier user, clear the items and rebuild them from the DTO, optionally
 * skipping zero amounts, before DocumentService saves the document.
 */
package resto.franchise.importing;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import resto.RestoException;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentsDao;
import resto.back.store.Container;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.production.ProductionOrderDocument;
import resto.chain.production.ProductionOrderItem;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.franchise.FranchiseUsersProvider;
import resto.franchise.dto.ProductionOrderDocumentDto;
import resto.franchise.dto.ProductionOrderItemDto;
import resto.front.User;
import resto.utils.DecimalUtils;

/**
 * Добавляет в базу соответствующие франшизные заказ производства.
 * Также через сервис создает соответствующих пользователей-представителей магазинов.
 *
 */
public class ProductionOrderDocumentImporter implements FranchiseEntityImporter<ProductionOrderDocument, ProductionOrderDocumentDto> {
    private final FranchiseImportEntityGenerator generator;
    private final FranchiseEntityUpdateContext context;

    public ProductionOrderDocumentImporter(FranchiseImportEntityGenerator generator, FranchiseEntityUpdateContext context) {
        this.generator = generator;
        this.context = context;
    }

    @Override
    public ProductionOrderDocument generateOrUpdateEntity(ProductionOrderDocumentDto entityDto) {
        // This check runs first because a new document's department is taken from the items'
        // stores, which needs at least one item.
        if (entityDto.getItems().isEmpty()) {
            throw RestoException.format("Production order document '%s' is empty. Unable to process.", entityDto.getUniqueId());
        }

        // Дата документа
        Date date = entityDto.getDateIncoming();

        //Проверяем, не существует ли уже заказа с таким id
        List<ProductionOrderDocument> existingDocuments = RestoServiceLocator
                .get(DocumentsDao.class).getAllProductionOrderDocumentsByOriginalId(entityDto.getOriginalGuid());
        // Example: two stored documents with the same original guid raise an error reporting 2
        // instead of picking one. Zero stored documents means create, and exactly one means
        // update.
        if(existingDocuments.size() > 1) {
            // На всякий случай, чтобы не было, если вдруг дублируется
            throw RestoException.format(
                    "Found %d production order documents with original id '%s' despite only one expected",
                    existingDocuments.size(), entityDto.getOriginalId());
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        ProductionOrderDocument document;
        if(existingDocuments.isEmpty()) {
            // Проверяем, что все склады относятся к одному отделению
            Set<DepartmentEntity> departments = entityDto.getItems().stream()
                    .map(item -> Guid.fromUUID(item.getStoreId()))
                    .distinct()
                    .map(id -> em.get(Store.class, id).getDepartment())
                    .collect(Collectors.toSet());
            // Example: items on stores A, A and B give two distinct store ids. If A and B belong
            // to different departments, the set holds two entries and the import fails; if they
            // share a department, it holds one.
            if (departments.size() > 1) {
                throw RestoException.format(
                        "Production order document '%s' contains items with stores from different departments: %s",
                        entityDto.getUniqueId(), departments);
            }

            // At this point the set holds exactly one department, so iterator().next() picks it.
            // The original guid is recorded so that a later import of the same document finds it
            // through the DAO lookup above.
            document = new ProductionOrderDocument(entityDto.getOrderBlankId(), date, entityDto.getDocumentNumber(),
                    null, departments.iterator().next());
            document.setFranchiseOriginalId(entityDto.getOriginalGuid());
        }
        else {
            // The update path works on a deep copy of the stored document rather than the instance
            // returned by the DAO. Only the date and number are refreshed here; everything below
            // is set in both paths.
            document = ProductionOrderDocument.class.cast(XMLConverter.INSTANCE.deepClone(existingDocuments.get(0), false));
            document.setDateIncoming(entityDto.getDateIncoming());
            document.setDocumentNumber(entityDto.getDocumentNumber());
        }

        document.setFranchiseMasterId(entityDto.getGuid());

        document.setComment(entityDto.getComment());

        // This user is needed for setting it in production order document
        final User supplierFrom = RestoServiceLocator.get(FranchiseUsersProvider.class)
                .createOrUpdateSupplier(context.getSingleCounteragentConnectionGroup(), entityDto.getStoreFromInfo());
        document.setSupplier(supplierFrom);

        // This is read once before the loop, so the corporation setting applies to every item of
        // this document.
        final boolean isZeroProductionOrderItemsNotAllowed = em.getSingleton(Corporation.class).isDeleteZeroProductionOrderItems();

        document.clearItems();
        // Items are cleared and rebuilt on each import, so positions removed from the DTO
        // disappear. An item is skipped only when three things hold: the status is PROCESSED, the
        // corporation setting is on and the amount is zero. An amount of 0 under any other status
        // is kept.
        for(ProductionOrderItemDto itemDto : entityDto.getItems()) {

            // Исключаем пустые позиции заказа, если в настройках корпорации включена такая логика
            if (entityDto.getStatus() == DocumentStatus.PROCESSED && isZeroProductionOrderItemsNotAllowed && DecimalUtils.isZero(itemDto.getAmount())) {
                continue;
            }

            // Products and measure units are only looked up here, not generated, unlike the
            // product lookup in the blank importer.
            Product product = generator.getEntityByOriginalId(Product.class, itemDto.getProductId());
            MeasureUnit unit = generator.getEntityByOriginalId(MeasureUnit.class, itemDto.getAmountUnitId());
            Store store = em.get(Store.class, Guid.fromUUID(itemDto.getStoreId()));
            Container container = (itemDto.getContainerId() == null) ? null
                    : product.getContainerByOriginalId(Guid.fromUUID(itemDto.getContainerId()));
            ProductionOrderItem item = new ProductionOrderItem(document, itemDto.getNum(), product, itemDto.getAmount(),
                    unit, store, itemDto.getTabName(), itemDto.getTabNum(),
                    container == null ? null : container.getId(), itemDto.getComment(), itemDto.getPosition(),
                    itemDto.getAmountOriginal());
            // Every item gets the outer entity id represented by the supplier user, so all items
            // of one document share the same franchise store id.
            item.setFranchiseStoreId(supplierFrom.getRepresentedFranchiseOuterEntityId());
            document.addItem(item);
        }
        // Вызываем специальный сервис документов, чтобы проставить заказу нужный статус
        DocumentService.saveDocumentWithStatus((AbstractDocument) document, entityDto.getStatus());

        // This returns the same instance that was passed to the document service.
        return document;
    }
}
