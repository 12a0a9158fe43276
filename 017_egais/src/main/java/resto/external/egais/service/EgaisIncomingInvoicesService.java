/*
 * Remote operations on incoming EGAIS invoices: saving client edits, confirming or rejecting an
 * invoice, reopening a repealed one, and building an IncomingInvoice from it. Saving keeps the
 * fields filled by the EGAIS exchange as they are stored. It can also reconcile the supplier's
 * price list and alcohol codes, collecting planned changes in an EgaisInvoiceSaveResult and
 * applying them only when the caller allows. Confirm and reject both go through
 * sendEgaisInvoiceAct, which validates the state and marks the invoice TO_SEND. createInvoice
 * copies header data and then items, with amounts scaled by container and a producer resolved from
 * EGAIS organisation data.
 */
package resto.external.egais.service;

import static java.lang.String.format;
import static resto.utils.DecimalUtils.MATH_AMOUNT_STRATEGY;
import static resto.utils.DecimalUtils.MATH_MONEY_STRATEGY;
import static resto.utils.Util.requireNonNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentType;
import resto.back.store.Container;
import resto.back.store.DocumentHelper;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.Product;
import resto.back.store.ProductTreeEntity;
import resto.back.store.pricelist.SupplierPriceList;
import resto.back.store.pricelist.SupplierPriceListItem;
import resto.back.store.pricelist.SupplierPriceListTable;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.OperationInfo;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.dao.LoadedEgaisReplyFormsDao;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.entities.EgaisAbstractQuery;
import resto.external.egais.model.entities.EgaisReplyFormA;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.rpc.RemoteService;
import resto.rpc.ServiceMethodCaller;
import resto.utils.Named;
import resto.utils.Util;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "egaisIncomingInvoices")
public class EgaisIncomingInvoicesService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Saves a client-edited invoice over its stored copy, which must exist because getStrict is
     * used. The confirm status cannot change here and throws if it differs. The fields filled by
     * the EGAIS exchange (confirm data, ticket data, reply id, processed date, status) are
     * silently restored from the stored copy. If supplier products are reconciled and changes are
     * needed but not allowed, the method returns a result with invoiceSaved false, without saving
     * or firing the event.
     */
    @Op(waitFlush = true)
    public EgaisInvoiceSaveResult saveEgaisIncomingInvoice(@Arg(value = "egaisInvoice") @NotNull EgaisIncomingInvoice egaisInvoice, @Arg(value = "updateSupplierProducts") boolean updateSupplierProducts, @Arg(value = "allowSupplierProductsUpdate") boolean allowSupplierProductsUpdate) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        EgaisIncomingInvoice oldInvoice = entityManager.getStrict(EgaisIncomingInvoice.class, egaisInvoice.getId());

        // Confirm status may only change through confirm, reject or edit, so a differing value is
        // rejected rather than overwritten.
        if (!Objects.equals(egaisInvoice.getConfirmStatus(), oldInvoice.getConfirmStatus())) {
            throw RestoException.format("Failed to change egais status from %s to %s", oldInvoice.getConfirmStatus(), egaisInvoice.getConfirmStatus());
        }
        // Each of these exchange fields is copied back from the stored invoice, so a stale or
        // altered client value cannot replace what the EGAIS exchange recorded.
        if (!Objects.equals(egaisInvoice.getEgaisConfirmData(), oldInvoice.getEgaisConfirmData())) {
            egaisInvoice.setEgaisConfirmData(oldInvoice.getEgaisConfirmData());
        }
        if (!Objects.equals(egaisInvoice.getTicketActReceiveData(), oldInvoice.getTicketActReceiveData())) {
            egaisInvoice.setTicketActReceiveData(oldInvoice.getTicketActReceiveData());
        }
        if (!Objects.equals(egaisInvoice.getSupplierConfirmData(), oldInvoice.getSupplierConfirmData())) {
            egaisInvoice.setSupplierConfirmData(oldInvoice.getSupplierConfirmData());
        }
        if (!Objects.equals(egaisInvoice.getTicketActProcessData(), oldInvoice.getTicketActProcessData())) {
            egaisInvoice.setTicketActProcessData(oldInvoice.getTicketActProcessData());
        }
        if (!Objects.equals(egaisInvoice.getReplyId(), oldInvoice.getReplyId())) {
            egaisInvoice.setReplyId(oldInvoice.getReplyId());
        }
        if (!Objects.equals(egaisInvoice.getDateProcessedByEgais(), oldInvoice.getDateProcessedByEgais())) {
            egaisInvoice.setDateProcessedByEgais(oldInvoice.getDateProcessedByEgais());
        }
        // Status is compared by identity, which is enough for enum constants.
        if (egaisInvoice.getStatus() != oldInvoice.getStatus()) {
            egaisInvoice.setStatus(oldInvoice.getStatus());
        }

        EgaisInvoiceSaveResult saveResult = new EgaisInvoiceSaveResult();
        // With reconciliation on, the result's maps are filled with planned price-list and
        // alcohol-code changes. If they are not applied, the invoice is left unsaved and the
        // caller gets the plan back.
        if (updateSupplierProducts) {
            updateSupplierPriceListsAndAlcCodes(egaisInvoice, allowSupplierProductsUpdate, saveResult);
            if (!saveResult.isInvoiceSaved()) {
                return saveResult;
            }
        }

        // The saved event is fired before the modified info is set and the invoice is merged.
        EgaisDocumentsEvents.fireEgaisInvoiceSavedEvent(egaisInvoice);

        egaisInvoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        // Merge first, then reprocessLocal, so the reprocessing runs on the persisted state.
        egaisInvoice.mergeSaveOrUpdate();
        egaisInvoice.reprocessLocal();

        return saveResult;
    }

    /**
     * Confirms the invoice through sendEgaisInvoiceAct, which throws if the state does not allow
     * sending or no line has a positive actual amount. Then it fires one of two events, depending
     * on whether actual amounts differ from the shipped ones.
     */
    @Op(waitFlush = true)
    @NotNull
    public EgaisIncomingInvoice confirmEgaisInvoice(@Arg(value = "egaisInvoiceId") @NotNull Guid egaisInvoiceId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        EgaisIncomingInvoice egaisInvoice = entityManager.getStrict(EgaisIncomingInvoice.class, egaisInvoiceId);

        sendEgaisInvoiceAct(egaisInvoice, EgaisIncomingInvoiceConfirmStatus.CONFIRMED);
        // The with-changes event is chosen when the invoice reports changed actual amounts;
        // otherwise the plain confirmed event is fired.
        if (egaisInvoice.isActualAmountsChanged()) {
            EgaisDocumentsEvents.fireEgaisInvoiceConfirmedWithChangesEvent(egaisInvoice);
        } else {
            EgaisDocumentsEvents.fireEgaisInvoiceConfirmedEvent(egaisInvoice);
        }

        return egaisInvoice;
    }

    /**
     * Rejects the invoice using the same checks as confirming, except that the positive-amount
     * rule does not apply to DISCARDED.
     */
    @Op(waitFlush = true)
    @NotNull
    public EgaisIncomingInvoice rejectEgaisInvoice(@Arg(value = "egaisInvoiceId") @NotNull Guid egaisInvoiceId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        EgaisIncomingInvoice egaisInvoice = entityManager.getStrict(EgaisIncomingInvoice.class, egaisInvoiceId);

        sendEgaisInvoiceAct(egaisInvoice, EgaisIncomingInvoiceConfirmStatus.DISCARDED);
        EgaisDocumentsEvents.fireEgaisInvoiceRejectedEvent(egaisInvoice);

        return egaisInvoice;
    }

    /**
     * Reopens an invoice whose status is repealed, and throws a displayable error naming the
     * current status otherwise. It resets confirm status to RECEIVED and status to NO_ACK, which
     * satisfies the RECEIVED branch of the first check in sendEgaisInvoiceAct.
     */
    @Op(waitFlush = true)
    @NotNull
    public EgaisIncomingInvoice editEgaisInvoice(@Arg(value = "egaisInvoiceId") @NotNull Guid egaisInvoiceId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        EgaisIncomingInvoice egaisInvoice = entityManager.getStrict(EgaisIncomingInvoice.class, egaisInvoiceId);
        if (!egaisInvoice.getStatus().isRepealed()) {
            throw DisplayableException.error(RestoServerErrors.EgaisDocumentIsNotEditable, LocalizationUtil.getEnumName(egaisInvoice.getStatus()));
        }

        // RECEIVED is the confirm status that sendEgaisInvoiceAct accepts, so a later confirm or
        // reject is possible again.
        egaisInvoice.setConfirmStatus(EgaisIncomingInvoiceConfirmStatus.RECEIVED);
        egaisInvoice.setStatus(EgaisIncomingInvoiceStatus.NO_ACK);
        egaisInvoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

        EgaisDocumentsEvents.fireEgaisInvoiceEditedAgainEvent(egaisInvoice);

        return egaisInvoice;
    }

    /**
     * Builds an IncomingInvoice from the EGAIS invoice and returns it. When warnings are enabled,
     * it first sends any new EGAIS queries the invoice needs. If any were sent, it stops with a
     * message listing them, so the document is not built while query results are still pending.
     */
    @Op
    public IncomingInvoice createInvoice(@Arg(value = "egaisInvoice") @NotNull EgaisIncomingInvoice egaisInvoice) {
        // Only in the warning pass are queries sent and checked; with warnings off, creation goes
        // straight on.
        if (ServiceMethodCaller.getValidationContext().isEnableWarnings()) {
            List<EgaisAbstractQuery<?>> queries = EgaisDocumentsService.sendNewQueriesV2(egaisInvoice);
            // Each pending query is shown by its full caption, one per line, together with the
            // waybill number and date.
            if (!queries.isEmpty()) {
                throw DisplayableException.build(
                        null,
                        true,
                        null,
                        RestoServerErrors.EgaisWaitQueryResults,
                        egaisInvoice.getWbNumber(),
                        egaisInvoice.getWbDate(),
                        queries.stream().map(EgaisAbstractQuery::formatFullCaption).collect(Collectors.joining("\n")));
            }
        }

        // The incoming date is mandatory. The document date is derived from it and the current
        // operation date by DocumentService's processing-date rule for incoming invoices.
        Date dateIncoming = Util.requireNonNull(egaisInvoice.getDateIncoming(), format("%s dateIncoming must be not null", egaisInvoice));
        User supplier = egaisInvoice.getSupplier();
        Date currentDateIncoming = TerminalSessionImpl.getOpDate();
        Date invoiceDate = DocumentService.getDocumentProcessingDate(DocumentType.INCOMING_INVOICE, dateIncoming, currentDateIncoming);

        // создаем документ прикладывания
        IncomingInvoice invoice = new IncomingInvoice(invoiceDate, supplier, "");
        invoice.setIncomingDate(invoiceDate);
        // A due date needs the supplier's payment terms, so it is set only when the EGAIS invoice
        // has a supplier.
        if (supplier != null) invoice.setDueDate(DocumentHelper.getPaymentDate(invoiceDate, supplier));

        OperationInfo operationInfo = TerminalSessionImpl.getOperationInfo();
        invoice.setCreatedInfo(operationInfo);
        invoice.setModifiedInfo(operationInfo);

        // The waybill number is used both as the transport invoice number and as the incoming
        // document number.
        invoice.setTransportInvoiceNumber(egaisInvoice.getWbNumber());
        // Without a store, the invoice keeps its constructor default, which each item then takes
        // as its store.
        if (egaisInvoice.getStore() != null) {
            invoice.setDefaultStore(egaisInvoice.getStore());
        }
        invoice.setIncomingDocumentNumber(egaisInvoice.getWbNumber());
        invoice.setComment(egaisInvoice.getComment());

        // Items are created after the default store is set, because every item is given
        // invoice.getDefaultStore().
        createInvoiceItems(invoice, egaisInvoice);

        // A document number is assigned here only when the current edition is not chain.
        if (!EditionManager.INSTANCE.isCurrentEditionChain()) {
            invoice.setDocumentNumber(DocumentService.getNewDocumentNumber(invoice));
        }

        LOG.info(format("Invoice based on egais invoice was created: %s, %s", invoice, egaisInvoice));
        // The event carries the new invoice's id so listeners can link it to the EGAIS invoice.
        EgaisDocumentsEvents.fireIncomingInvoiceCreatedEvent(egaisInvoice, invoice.getId());
        return invoice;
    }

    /**
     * Shared state transition for confirm and reject. It validates the state, checks licensing,
     * sets the new confirm status and status TO_SEND, and persists them inside
     * updating()/update().
     */
    @Transactional
    private static void sendEgaisInvoiceAct(@NotNull EgaisIncomingInvoice egaisInvoice, @NotNull EgaisIncomingInvoiceConfirmStatus newStatus) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        // Passes if the invoice is still RECEIVED or EGAIS rejected its changed act. For example,
        // an invoice already CONFIRMED in any other status is refused as already sent.
        if (egaisInvoice.getStatus() != EgaisIncomingInvoiceStatus.CHANGED_ACT_REJECTED_BY_EGAIS && egaisInvoice.getConfirmStatus() != EgaisIncomingInvoiceConfirmStatus.RECEIVED) {
            throw DisplayableException.message(RestoServerErrors.EgaisCannotSendAlreadySentDocument, LocalizationUtil.getEnumName(egaisInvoice.getStatus()))
                    .format("Cannot send new changed act for invoice in status %s/%s: must be %s: %s", egaisInvoice.getStatus(), egaisInvoice.getConfirmStatus(), EgaisIncomingInvoiceConfirmStatus.RECEIVED, egaisInvoice);
        }

        // Confirming needs at least one positive actual amount; rejecting does not.
        if (newStatus == EgaisIncomingInvoiceConfirmStatus.CONFIRMED && !egaisInvoice.isInvoiceHasPositiveActualAmount()) {
            throw DisplayableException.error(RestoServerErrors.Document_has_no_positive_items_unable_to_process);
        }

        // Even when the first check passes, the status must be one of the editable statuses listed
        // in the error text.
        if (!egaisInvoice.getStatus().isEditable()) {
            throw DisplayableException.message(RestoServerErrors.EgaisCannotSendAlreadySentDocument, LocalizationUtil.getEnumName(egaisInvoice.getStatus()))
                    .format("Bad invoice status: %s. Must be one of: %s", egaisInvoice.getStatus(), EgaisIncomingInvoiceStatus.getEditableStatuses());
        }

        // Both the EGAIS license and the license for the invoice's source RAR id must hold before
        // anything is changed.
        EgaisLicensingHelper.assertEgaisIsLicensed();
        EgaisLicensingHelper.assertFsRarIdIsLicensed(egaisInvoice.getSourceRarId());

        // Changes are bracketed by updating() and update(), so the new confirm status, TO_SEND and
        // the modified info are persisted together.
        egaisInvoice.updating();
        egaisInvoice.setConfirmStatus(newStatus);
        egaisInvoice.setStatus(EgaisIncomingInvoiceStatus.TO_SEND);
        egaisInvoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        egaisInvoice.update();
    }

    /**
     * Adds one IncomingInvoiceItem per EGAIS item, in list order. Product, price, amount and
     * actual amount must be non-null, or requireNonNull throws with the item in the message. The
     * loop counter is used only as a 1-based index; each item's number comes from
     * egaisItem.getNum().
     */
    @Transactional
    private static void createInvoiceItems(@NotNull IncomingInvoice invoice, @NotNull EgaisIncomingInvoice egaisInvoice) {
        // создаем строки прикладывания
        for (int num = 1; num < egaisInvoice.getItems().size() + 1; num++) {
            EgaisIncomingInvoiceItem egaisItem = egaisInvoice.getItems().get(num - 1);

            Product product = requireNonNull(egaisItem.getProduct(), format("product must be not null for item %s", egaisItem));
            Product supplierProduct = egaisItem.getSupplierProduct();
            Guid containerId = egaisItem.getContainerId();
            // A null or empty container id means no container; otherwise the container is looked
            // up on the product by id.
            Container container = (containerId == null || Objects.equals(containerId, Guid.EMPTY)) ? null : product.getContainerById(containerId);

            BigDecimal price = requireNonNull(egaisItem.getPrice(), format("price must be not null for item %s", egaisItem));
            BigDecimal amount = requireNonNull(egaisItem.getAmount(), format("amount must be not null for item %s", egaisItem));
            // With a container, EGAIS counts are multiplied by the container count, e.g. amount 2
            // with count 6 gives 12. Without one, the amount is used as is.
            BigDecimal invoiceAmount = container == null ? amount : MATH_AMOUNT_STRATEGY.multiply(amount, container.getCount());
            BigDecimal actualAmount = requireNonNull(egaisItem.getActualAmount(), format("actualAmount must be not null for item %s", egaisItem));
            BigDecimal invoiceActualAmount = container == null ? actualAmount : MATH_AMOUNT_STRATEGY.multiply(actualAmount, container.getCount());
            // The line sum is the unscaled EGAIS amount times price, e.g. 2 × 300 = 600, while the
            // item amount passed is the scaled invoiceAmount. The EGAIS amount unit is passed for
            // both unit arguments.
            IncomingInvoiceItem item = new IncomingInvoiceItem(invoice, egaisItem.getNum(), product, invoice.getDefaultStore(), price, invoiceAmount, MATH_MONEY_STRATEGY.multiply(amount, price), egaisItem.getAmountUnit(), egaisItem.getAmountUnit(), containerId);

            // A producer is set only when one of the product's producers matches the EGAIS
            // organisation data; otherwise the item keeps whatever its constructor set.
            User producerImporterFromProductInfo = resolveRusProducer(product, egaisItem.getProductInfo(), egaisItem.getARegId());
            if (producerImporterFromProductInfo != null) {
                item.setProducer(producerImporterFromProductInfo);
            }

            item.setActualAmount(invoiceActualAmount);
            // VAT percent comes from the product's tax category, when there is one.
            if (egaisItem.getProduct() != null && egaisItem.getProduct().getTaxCategory() != null) {
                item.setNdsPercent(egaisItem.getProduct().getTaxCategory().getVatPercent());
            }
            item.setSumWithoutNds(item.getSumWithoutNds());

            // The supplier product is copied only when the EGAIS item has one.
            if (supplierProduct != null) {
                item.setSupplierProduct(supplierProduct);
            }
            item.setComment(egaisItem.getComment());

            invoice.getModifiableItems().add(item);
        }
    }

    /**
     * @return производитель или импортер, продукта (первый, который удалось найти)
     */
    @Nullable
    private static User resolveRusProducer(@NotNull Product product, @NotNull EgaisProductInfo productInfo, @NotNull String aRegId) {
        // Picks the product producer matching the original client from form A for the item's A-reg
        // id, else the importer, else the producer from the product info.
        // CollectionsUtil.firstNotNull gives that priority order.
        LoadedEgaisReplyFormsDao loadedReplyDao = RestoServiceLocator.get(LoadedEgaisReplyFormsDao.class);

        // ищем кпп и инн в форме A
        EgaisReplyFormA formA = loadedReplyDao.getByARegId(aRegId);
        // Form A may not have been loaded for this A-reg id; then this source simply gives no
        // match.
        User original = (formA == null) ? null : resolveProducerByOrgInfo(product, formA.getOriginalClient());

        // ищем импортёра по данным о продукте
        User importer = resolveProducerByOrgInfo(product, productInfo.getImporter());

        // ищем производителя по данным о продукте
        User producer = resolveProducerByOrgInfo(product, productInfo.getProducer());

        return CollectionsUtil.firstNotNull(original, importer, producer);
    }

    /**
     * Finds the product's producer whose INN and KPP both equal the organisation's, returning null
     * when info or the producer list is null or nothing matches. Producers without an INN are
     * skipped, so an organisation with a null INN never matches. Sorting by name makes the pick
     * among several matches repeatable, and that case is logged as a warning.
     */
    @Nullable
    private static User resolveProducerByOrgInfo(@NotNull Product product, @Nullable EgaisOrganizationInfo info) {
        if (info == null) return null;
        if (product.getProducers() == null) return null;

        List<User> result = product.getProducers().stream()
                .filter(user -> user.getTaxpayerIdNumber() != null)
                .filter(user -> Objects.equals(user.getTaxpayerIdNumber(), info.getInn()) && Objects.equals(user.getAccountingReasonCode(), info.getKpp()))
                .sorted(Named.COMPARATOR)
                .collect(Collectors.toList());

        if (result.isEmpty()) return null;
        if (result.size() == 1) return result.iterator().next();

        LOG.warn.format("Found several counterparties with the same INN and KPP: %s", result);

        return result.iterator().next();
    }

    /**
     * Plans price-list and alcohol-code changes from the invoice's mapped lines into the maps
     * owned by saveResult. invoiceSaved starts true and stays true when there is no supplier, no
     * price list for the waybill date, or nothing to change. With changes, they are applied only
     * if allowSupplierProductsUpdate is set; otherwise invoiceSaved becomes false.
     */
    @Transactional
    private static void updateSupplierPriceListsAndAlcCodes(@NotNull EgaisIncomingInvoice invoice, boolean allowSupplierProductsUpdate, EgaisInvoiceSaveResult saveResult) {
        saveResult.setInvoiceSaved(true);

        Map<Product, String> productsWithAlcCodeToRemove = saveResult.getProductsWithAlcCodeToRemove();
        Map<Product, String> productsWithAlcCodeToAdd = saveResult.getProductsWithAlcCodeToAdd();
        Map<Product, SupplierPriceListItem> priceItemsToAdd = saveResult.getPriceItemsToAdd();
        Map<Product, SupplierPriceListItem> priceItemsToRemove = saveResult.getPriceItemsToRemove();

        // Номенклатуру обновляем у контрагента-владельца, который указан в шапке документа
        User supplier = invoice.getSupplier();
        if (supplier == null) return;
        Date dateCreation = invoice.getWbDate();

        SupplierPriceListTable table = RestoServiceLocator.get(SupplierPriceListTable.class);
        // The price list in force on the waybill date is used, not the current one.
        SupplierPriceList priceList = table.getByDate(supplier, dateCreation); // возьмем прайс-лист на дату создания документа

        if (priceList == null) return;

        // Index of existing rows by supplier product, used to decide whether a line's mapping is
        // new, unchanged or changed.
        Map<Product, List<SupplierPriceListItem>> priceListItemsBySupplierProduct = priceList.getItems().stream().collect(Collectors.groupingBy(SupplierPriceListItem::getSupplierProduct));
        // Index of supplier products by the EGAIS alcohol code already set on them, limited to
        // products that have one.
        Map<String, List<Product>> productsByEgaisAlcoCode = priceList.getItems().stream()
                .filter(item -> item.getSupplierProduct().getEgaisAlcCode() != null)
                .map(SupplierPriceListItem::getSupplierProduct)
                .collect(Collectors.groupingBy(ProductTreeEntity::getEgaisAlcCode));

        for (EgaisIncomingInvoiceItem item : invoice.getItems()) {
            Product product = item.getProduct();
            Product supplierProduct = item.getSupplierProduct();
            // A null container id is normalised to Guid.EMPTY so that comparisons with stored rows
            // use one form.
            Guid containerId = item.getContainerId() == null ? Guid.EMPTY : item.getContainerId();
            // если mapping не сделан, не будем сопоставлять
            if (product == null || supplierProduct == null)
                continue;
            // A line naming a container the native product does not have throws, stopping the
            // whole save.
            if (!Objects.equals(containerId, Guid.EMPTY)) {
                Container container = product.getContainerById(containerId);
                if (container == null)
                    throw RestoException.format("Failed to find container with id=%s in %s", containerId, product);
            }

            // Planned rows carry zero for both numeric fields; only the mapping matters here.
            SupplierPriceListItem newItem = new SupplierPriceListItem(product, supplierProduct, containerId, BigDecimal.ZERO, BigDecimal.ZERO);

            List<SupplierPriceListItem> existingItems = priceListItemsBySupplierProduct.get(supplierProduct);
            BiPredicate<SupplierPriceListItem, SupplierPriceListItem> eqByNativeProductPredicate = (oldItem, addItem) -> Objects.equals(oldItem.getNativeProduct(), addItem.getNativeProduct());
            // No row for this supplier product means a plain add. addIfNotExists throws if two
            // invoice lines map the same supplier product to different native products.
            if (existingItems == null || existingItems.isEmpty()) {
                addIfNotExists("priceItemsToAdd", priceItemsToAdd, newItem.getSupplierProduct(), newItem, eqByNativeProductPredicate);
            } else {
                // One existing row: replace it only if the native product or container differs.
                // For example, S→P1 becomes S→P2 by adding the new row and scheduling S's old row
                // for removal.
                if (existingItems.size() == 1) {
                    SupplierPriceListItem oldItem = existingItems.iterator().next();
                    if (!Objects.equals(newItem.getNativeProduct(), oldItem.getNativeProduct()) ||
                            !Objects.equals(newItem.getContainerId(), oldItem.getContainerId())) {
                        addIfNotExists("priceItemsToAdd", priceItemsToAdd, newItem.getSupplierProduct(), newItem, eqByNativeProductPredicate);

                        // если меняется mapping, то нужно удалить существующую строку со старым поставщицким товаром
                        addIfNotExists("priceItemsToRemove", priceItemsToRemove, oldItem.getSupplierProduct(), oldItem, eqByNativeProductPredicate);
                    }
                } else {
                    // если более одной строки, то чтоб быть уверенным в результате удалим все строки с данным поставщиким товарои
                    addIfNotExists("priceItemsToAdd", priceItemsToAdd, newItem.getSupplierProduct(), newItem, eqByNativeProductPredicate);
                    // Several existing rows make the mapping ambiguous, so every one is scheduled
                    // for removal and the single new row is added.
                    for (SupplierPriceListItem oldItem : existingItems) {
                        addIfNotExists("priceItemsToRemove", priceItemsToRemove, oldItem.getSupplierProduct(), oldItem, eqByNativeProductPredicate);
                    }
                }
            }

            // Alcohol-code handling follows the same pattern as rows: add the code to this
            // supplier product and remove it from any other product holding it.
            String egaisAlcCode = (item.getProductInfo().getAlcCode() == null) ? null : item.getProductInfo().getAlcCode();
            if (egaisAlcCode != null) {
                List<Product> existingProducts = productsByEgaisAlcoCode.get(item.getProductInfo().getAlcCode());
                if (existingProducts == null || existingProducts.isEmpty()) {
                    addIfNotExists("productsWithAlcCodeToAdd", productsWithAlcCodeToAdd, supplierProduct, egaisAlcCode, Objects::equals);
                } else {
                    if (existingProducts.size() == 1) {
                        Product oldProduct = existingProducts.iterator().next();
                        if (!Objects.equals(oldProduct, supplierProduct)) {
                            addIfNotExists("productsWithAlcCodeToAdd", productsWithAlcCodeToAdd, supplierProduct, egaisAlcCode, Objects::equals);

                            // если меняется mapping, то нужно удалить существующий алкогольный код у старого поставщицкого товара
                            addIfNotExists("productsWithAlcCodeToRemove", productsWithAlcCodeToRemove, oldProduct, egaisAlcCode, Objects::equals);
                        }
                    } else {
                        addIfNotExists("productsWithAlcCodeToAdd", productsWithAlcCodeToAdd, supplierProduct, egaisAlcCode, Objects::equals);
                        // удаляем связи у всех старых
                        for (Product oldProduct : existingProducts) {
                            addIfNotExists("productsWithAlcCodeToRemove", productsWithAlcCodeToRemove, oldProduct, egaisAlcCode, Objects::equals);
                        }
                    }
                }
            }
        }

        // Any non-empty map means there is something to change; the maps stay in saveResult either
        // way, so the caller can see the plan.
        if (!productsWithAlcCodeToAdd.isEmpty() || !productsWithAlcCodeToRemove.isEmpty() || !priceItemsToAdd.isEmpty() || !priceItemsToRemove.isEmpty()) {
            if (allowSupplierProductsUpdate) {
                applyChanges(priceList, saveResult);
                saveResult.setInvoiceSaved(true);
            } else {
                saveResult.setInvoiceSaved(false);
            }
        }
    }

    /**
     * Applies the planned changes: clears alcohol codes, sets new ones, then rewrites the
     * price-list rows inside updating()/update().
     */
    private static void applyChanges(@NotNull SupplierPriceList priceList, @NotNull EgaisInvoiceSaveResult saveResult) {
        Map<Product, String> productsWithAlcCodeToRemove = saveResult.getProductsWithAlcCodeToRemove();
        Map<Product, String> productsWithAlcCodeToAdd = saveResult.getProductsWithAlcCodeToAdd();
        Map<Product, SupplierPriceListItem> priceItemsToAdd = saveResult.getPriceItemsToAdd();
        Map<Product, SupplierPriceListItem> priceItemsToRemove = saveResult.getPriceItemsToRemove();

        LOG.info(format("Deleting egaisAlcCode for products: %s", productsWithAlcCodeToRemove.values()));
        // Clearing runs before setting, so a product present in both maps ends up with the new
        // code.
        productsWithAlcCodeToRemove.forEach((product, egaisAlcCode) -> product.setEgaisAlcCode(null));
        LOG.info(format("Adding egaisAlcCode: %s", productsWithAlcCodeToAdd));
        productsWithAlcCodeToAdd.forEach(Product::setEgaisAlcCode);

        priceList.updating();
        LOG.info(format("Deleting SupplierPriceListItems: %s", priceItemsToRemove.values()));
        // Removal is by supplier-product key, so every row for that supplier product goes, not
        // only the listed values. It must run before the additions, which share those keys and
        // would otherwise be deleted too.
        priceList.getAllItems().removeIf(item -> priceItemsToRemove.containsKey(item.getSupplierProduct()));
        LOG.info(format("Adding SupplierPriceListItems: %s", priceItemsToAdd.values()));
        priceList.getAllItems().addAll(priceItemsToAdd.values());
        priceList.update();
    }

    /**
     * Records a value under a key unless one is already present. An equal existing value, by the
     * given predicate, is kept silently; a different one throws, naming the map by description, so
     * conflicting plans from two invoice lines are refused rather than one silently winning.
     */
    private static <TKey, TValue> void addIfNotExists(@NotNull String description, @NotNull Map<TKey, TValue> map, @NotNull TKey key, @NotNull TValue value, BiPredicate<TValue, TValue> equalityPredicate) {
        TValue oldValue = map.putIfAbsent(key, value);
        if (oldValue != null && !equalityPredicate.test(oldValue, value))
            throw RestoException.format("%s: failed to add %s->%s. Value %s already exists for this key", description, key, value, oldValue);
    }
}
