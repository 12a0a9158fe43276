/*
 * Converts an outgoing invoice received from a chain partner into a local incoming invoice. A
 * supplier user is derived from the single connection group and the sending store. An incoming
 * invoice already linked to the outgoing one is looked up. A processed match is returned
 * untouched. Otherwise the invoice is created or its date is updated, its items are rebuilt from
 * the DTO, and it is saved with status NEW.
 */
package resto.franchise.importing;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.store.Container;
import resto.back.store.IncomingInvoice;
import resto.back.store.MeasureUnit;
import resto.back.store.OutgoingInvoice;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.franchise.FranchiseUsersProvider;
import resto.franchise.dto.OutgoingInvoiceDto;
import resto.franchise.dto.OutgoingInvoiceItemDto;
import resto.front.User;

/**
 * The DTO type is the outgoing invoice, but the entity produced and returned is the receiving
 * side's IncomingInvoice.
 */
public class OutgoingInvoiceImporter implements FranchiseEntityImporter<IncomingInvoice, OutgoingInvoiceDto> {
    private final FranchiseImportEntityGenerator generator;
    private final FranchiseEntityUpdateContext context;

    public OutgoingInvoiceImporter(FranchiseImportEntityGenerator generator, FranchiseEntityUpdateContext context) {
        this.generator = generator;
        this.context = context;
    }

    @Override
    public IncomingInvoice generateOrUpdateEntity(OutgoingInvoiceDto entityDto) {
        final User supplier;
        // The supplier is created or updated before the processed check, so it is refreshed even
        // when the invoice is left as is. This throws unless exactly one connection group is
        // present.
        supplier = RestoServiceLocator.get(FranchiseUsersProvider.class).createOrUpdateSupplier(context.getSingleCounteragentConnectionGroup(), entityDto.getStoreFromInfo());

        IncomingInvoice invoice = getIncomingInvoice(Guid.fromUUID(entityDto.getUniqueId()));
        // A processed invoice is treated as final: replicating it again returns it unchanged and
        // does not touch its items or status.
        if (invoice != null && invoice.getStatus() == DocumentStatus.PROCESSED) {
            return invoice;
        }

        // The receiving store is looked up by id directly, not by original id.
        final Store store = RestoServiceLocator.get(EntityManager.class).get(Store.class, Guid.fromUUID(entityDto.getStoreToId()));

        if (invoice == null) {
            invoice = new IncomingInvoice(entityDto.getDateIncoming(), supplier, "", store);
            // A document number is assigned only when the invoice is created, so re-imports keep
            // the number already assigned.
            invoice.setDocumentNumber(DocumentService.getNewDocumentNumber(invoice));
            invoice.setInternalOutgoingInvoiceId(entityDto.getGuid());
        } else {
            // On re-import of an unprocessed invoice, only the incoming date is updated in this
            // branch. The supplier and store set at creation are kept.
            invoice.setDateIncoming(entityDto.getDateIncoming());
        }

        invoice.setComment(entityDto.getComment());

        // All items are dropped and rebuilt from the DTO, so the local item list matches the
        // latest outgoing version.
        invoice.clearItems();
        for (OutgoingInvoiceItemDto itemDto : entityDto.getItems()) {
            final Product product = generator.getEntityByOriginalId(Product.class, itemDto.getProductId());

            MeasureUnit priceUnit = generator.getEntityByOriginalId(MeasureUnit.class, itemDto.getPriceUnitId());
            MeasureUnit amountUnit = generator.getEntityByOriginalId(MeasureUnit.class, itemDto.getAmountUnitId());

            // The container is looked up on the product by the original container id only when the
            // DTO names one. Otherwise the item has no container.
            final Container container = itemDto.getContainerId() == null ? null : product.getContainerByOriginalId(Guid.fromUUID(itemDto.getContainerId()));

            OutgoingInvoice.createNewIncomingInvoiceItem(
                    invoice,
                    itemDto.getNum(),
                    product,
                    itemDto.getPrice(),
                    itemDto.getPriceWithoutNds(), // priceWithoutNds
                    itemDto.getAmount(),
                    itemDto.getSum(),
                    priceUnit,
                    amountUnit,
                    container == null ? null : container.getId(),
                    itemDto.getDiscountSum(),  // discountSum
                    itemDto.getCode(),
                    itemDto.getNdsPercent(),  // ndsPercent
                    itemDto.getSumWithoutNds()
            );
        }

        // Every non-processed import saves with status NEW, so an existing unprocessed invoice is
        // reset to NEW.
        DocumentService.saveDocumentWithStatus(invoice, DocumentStatus.NEW);


        return invoice;
    }

    @Nullable
    private IncomingInvoice getIncomingInvoice(Guid outgoingInvoiceId) {
        // All incoming invoices are loaded and scanned in memory, and the first one whose internal
        // outgoing id matches wins. The cost grows with the number of stored invoices.
        final Optional<IncomingInvoice> optional = RestoServiceLocator.get(EntityManager.class)
                .getAll(IncomingInvoice.class)
                .stream()
                .filter(inv -> outgoingInvoiceId.equals(inv.getInternalOutgoingInvoiceId()))
                .findFirst();

        return optional.isPresent() ? optional.get() : null;
    }
}
