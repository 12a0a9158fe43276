/*
 * Exports the local nomenclature (product groups, products, categories, scales, sizes, external
 * hierarchies and a per-department price snapshot) to iikoBiz incrementally by revision.
 * doExchangeInDepartment first runs handleForceReload and builds the price snapshot in one
 * database session. In a second session, exportInternal reads the stored export event and selects
 * each entity whose revision is above the last exported revision, or whose snapshot price is
 * reported as changed. NomenclatureUploadRequestBuilder turns that selection into a request, which
 * is authorized, sent, and optionally followed by images. The stored export event is the shared
 * state: its revision and server id choose what counts as changed, and a missing event means -1
 * and no server id.
 */
package resto.iikonet.nomenclature;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.images.ImageService;
import resto.back.pricing.DepartmentPriceCategoryKey;
import resto.back.pricing.PricingService;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeKey;
import resto.back.store.ProductsService;
import resto.back.store.api.ExternalHierarchy;
import resto.back.store.api.ExternalHierarchyProduct;
import resto.back.store.api.ExternalHierarchyTreeEntity;
import resto.back.store.api.ExternalHierarchyTreeEntityImage;
import resto.back.store.api.NomenclatureImporterClient;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.config.tableseditor.SavedImage;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.revisions.RevisionManager;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.event.UserEventBuilder;
import resto.frontDelivery.products.ProductsHelper;
import resto.iikonet.IikoBizExchangeParameters;
import resto.iikonet.IikoNetImporter;
import resto.iikonet.ReplicationResult;
import resto.iikonet.UploadRequest;
import resto.iikonet.UploadType;
import resto.iikonet.dao.IikoNetDao;
import resto.iikonet.nomenclature.upload.NomenclatureUploadRequest;
import resto.iikonet.nomenclature.upload.ProductsHierarchyUpload;
import resto.iikonet.nomenclature.upload.SingleImageUpload;
import resto.licensing.LicenseService;
import resto.utils.DecimalUtils;
import resto.utils.Functions;
import resto.utils.ProductHelper;
import resto.utils.log4j.RestoLogger;

/**
 * Supplies the exchange hooks of IikoNetImporter for the nomenclature upload: the per-department
 * exchange, the user event type and attributes, and the export event reset.
 */
public class NomenclatureExporter extends IikoNetImporter implements NomenclatureImporterClient {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Performs the three remote steps in order: authorize, sendNomenclature, then sendImage for
     * each image.
     */
    @NotNull
    private final IikoBizRestNomenclatureClient nomenclatureClient;
    /**
     * Reads, saves and resets the single nomenclature export event that holds the last exported
     * revision and the server id.
     */
    @NotNull
    private final IikoNetDao iikoNetDao;

    /**
     * Only the entity manager, DAO and client are kept here; the two flags are not stored by this
     * constructor.
     */
    public NomenclatureExporter(@NotNull EntityManager em, @NotNull IikoNetDao iikoNetDao, @NotNull IikoBizRestNomenclatureClient nomenclatureClient, boolean importImages,
                                boolean forceReload) {
        super(em);
        this.nomenclatureClient = nomenclatureClient;
        this.iikoNetDao = iikoNetDao;
    }

    /**
     * The hierarchies are loaded before the session opens, but the walk over their tree entities
     * and images runs inside HibernateSession.exec so those collections are read within a session.
     */
    public void saveImagesToDirectory(@NotNull String directory) {

        LOG.info("Saving images to directory");
        Collection<ExternalHierarchy> externalHierarchyList = em.getAll(ExternalHierarchy.class);
        HibernateSession.exec(() -> {
            saveImagesToDirectoryInDbSession(directory, externalHierarchyList);
        });
    }

    private static void saveImagesToDirectoryInDbSession(String directory, Collection<ExternalHierarchy> externalHierarchyList) {
        for (ExternalHierarchy hierarchy : externalHierarchyList) {
            for (ExternalHierarchyTreeEntity treeEntity : hierarchy.getHierarchy()) {
                for (ExternalHierarchyTreeEntityImage image : treeEntity.getImages()) {
                    saveImage(directory, image);
                }
            }
        }
    }

    /**
     * Creates the target directory with a single mkdir when it is missing and silently skips the
     * image if that fails. It then loads revision 0 of the image and writes its bytes to a file
     * named after the saved image id. For directory "img" and id X the file is "img\X.jpg". Any
     * failure is rethrown as RestoException, and the stream is closed in finally.
     */
    private static void saveImage(String directoryPath, final ExternalHierarchyTreeEntityImage image) {
        FileOutputStream fs = null;
        try {
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                if (!directory.mkdir()) {
                    return;
                }
            }

            SavedImage savedImage = ImageService.loadImageByIdAndRevision(image.getImage().getImageId(), 0);
            File file = new File(String.format("%s\\%s.jpg", directoryPath, savedImage.getId()));
            fs = new FileOutputStream(file);
            fs.write(savedImage.getData());
            fs.flush();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        } finally {
            if(fs != null) {
                closeFileStream(fs);
            }
        }
    }

    /**
     * A failure on close is also rethrown as RestoException rather than ignored.
     */
    private static void closeFileStream(FileOutputStream fs) {
        try {
            fs.close();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }


    /**
     * The snapshot is built and committed in its own session before the export session starts, so
     * exportInternal only reads it. The parameters must be NomenclatureExportParameters because of
     * the cast.
     */
    @Override
    protected void doExchangeInDepartment(final Guid licenseId, final DepartmentEntity department, final IikoBizExchangeParameters parameters) {
        PriceListSnapshot priceListSnapshot = HibernateSession.exec(() -> {
            // Runs before the snapshot is computed, in the same session.
            handleForceReload(parameters);
            return getUpdatedPriceListSnapshot(department);
        });
        HibernateSession.exec(() -> exportInternal(LicenseService.processAndGetCrmIdNotNull(),
                priceListSnapshot, (NomenclatureExportParameters) parameters));
    }

    @Override
    @NotNull
    protected String getUserEventType() {
        return "nomenclatureExportEvent";
    }


    /**
     * Image count comes from the request, where exportInternal stores it before saving the user
     * event.
     */
    @Override
    protected void setSpecificUserEventParameters(@NotNull UserEventBuilder builder, @NotNull UploadRequest request,
                                                  @NotNull ReplicationResult result, @NotNull IikoBizExchangeParameters parameters) {

        int hierarchyLevelsWebExportedQuantity = 0;
        int productsWebExportedQuantity = 0;

        NomenclatureUploadRequest nomenclatureRequest = (NomenclatureUploadRequest) request;
        // Only a WEB_CLIENT hierarchy sets the counts; with none both stay 0, and with several the
        // last one wins.
        for (ProductsHierarchyUpload productsHierarchyUpload : nomenclatureRequest.getProductHierarchies()) {
            if (productsHierarchyUpload.getType() == ProductsHierarchyType.WEB_CLIENT) {
                hierarchyLevelsWebExportedQuantity = productsHierarchyUpload.getLevels().size();
                productsWebExportedQuantity = productsHierarchyUpload.getProducts().size();
            }
        }

        builder.setAttribute("hierarchyLevelsWebExportedQuantity", hierarchyLevelsWebExportedQuantity);
        builder.setAttribute("productsWebExportedQuantity", productsWebExportedQuantity);
        builder.setAttribute("nomenclatureImagesUploadedQuantity", nomenclatureRequest.getImagesCount());
        builder.setAttribute("forceReload", parameters.isForceReload());
    }

    @Override
    protected void resetIikoNetExchangeEvent() {
        iikoNetDao.resetIikoNetNomenclatureExportEvent();
    }

    public void doExchange() {
        // Runs the inherited exchange with a fixed NomenclatureExportParameters instance.
        doExchange(new NomenclatureExportParameters(false, true));
    }

    @SuppressWarnings("ConstantConditions")
    private void exportInternal(final String crmId, PriceListSnapshot priceListSnapshot, final NomenclatureExportParameters parameters) {
        LOG.info(String.format("JMS: Start export nomenclature, crmId: %s", crmId));

        IikoNetNomenclatureExportEvent exportEvent = iikoNetDao.getIikoNetNomenclatureExportEvent();
        // Read before the request is built, so a change committed in between is sent next time.
        int maxCommittedRevision = RestoServiceLocator.get(RevisionManager.class).getMaxCommittedRevision();
        // The builder also keeps the hierarchies and images that the image loop below uses.
        NomenclatureUploadRequestBuilder revisionRequestBuilder = buildRequest(exportEvent, crmId, priceListSnapshot, parameters);

        NomenclatureUploadRequest uploadRequest = revisionRequestBuilder.getRequest();
        // The upload goes ahead when the request has changes, and also when the builder has
        // images to upload.
        if (uploadRequest != null && (uploadRequest.hasChanges() || revisionRequestBuilder.hasImagesToUpload())) {
            // A failed authorization records a failed user event in its own session before
            // throwIfErrorOnIikoNet is called, so the event is stored even when the export is
            // aborted.
            ReplicationResult authReplicationResult = nomenclatureClient.authorize(crmId, uploadRequest.getKnownServerId(), LicenseService.getCurrentLicenseHwId(), UploadType.NOMENCLATURE_UPLOAD);
            if (authReplicationResult.isError()) {
                HibernateSession.exec(this::saveFailUserEvent);
                throwIfErrorOnIikoNet(authReplicationResult);
            }

            NomenclatureReplicationResult replicationResult = nomenclatureClient.sendNomenclature(uploadRequest);
            throwIfErrorOnIikoNet(replicationResult);

            // Counts images actually sent. It stays 0 when image import is off, and it skips
            // entries for which the builder returns no upload.
            int imagesCount = 0;
            if (parameters.isImportImages()) {
                for (ExternalHierarchy hierarchy : revisionRequestBuilder.getHierarchies()) {
                    for (ExternalHierarchyTreeEntity entry : hierarchy.getHierarchy()) {
                        for (ExternalHierarchyTreeEntityImage image : entry.getImages()) {
                            SingleImageUpload imageUpload = revisionRequestBuilder.getEntityImage(entry, entry.getId(), image.getImage().getImageId());
                            if (imageUpload != null) {
                                // The counter is incremented inside the log arguments, so the
                                // logged index starts at 0 and the final count depends on this
                                // expression being evaluated.
                                LOG.info(String.format("HTTP: sending %s image. Image id: %s, entityId: %s", imagesCount++, imageUpload.getId(), imageUpload.getEntityId()));
                                nomenclatureClient.sendImage(imageUpload);
                            }
                        }
                    }
                }
            }

            // Stored on the request so that saveUserEvent can report it through
            // setSpecificUserEventParameters.
            uploadRequest.setImagesCount(imagesCount);

            // On the very first export the event is created from the server id in the response;
            // the id comparison below then matches, so the revision and date are set too.
            if (exportEvent == null) {
                exportEvent = new IikoNetNomenclatureExportEvent(maxCommittedRevision, new Date(), Guid.parseUUID(replicationResult.getServerId()));
            }
            // When the server reports a different id, the server is reset and the last exported
            // revision and date are left unchanged in this branch.
            if (!StringUtils.equals(replicationResult.getServerId().toString(), exportEvent.getServerId().toString())) {
                LOG.info(String.format("JMS: incorrect serverId, stored: %s, got %s", exportEvent.getServerId(), replicationResult.getServerId()));
                exportEvent.resetServer(Guid.parseUUID(replicationResult.getServerId()));
            } else {
                exportEvent.setLastExchangeDate(new Date());
                // Uses the revision read before the request was built. For example, if it was 500,
                // entities at 501 and above are picked up next time.
                exportEvent.setLastExportedRevision(maxCommittedRevision);
            }
            // The event is saved in both branches, followed by the success user event.
            iikoNetDao.saveIikoNetExchangeEvent(exportEvent);
            saveUserEvent(uploadRequest, replicationResult, parameters);
        } else {
            LOG.info("JMS: Nomenclature is already up-to-date on iikoBiz");
        }
        LOG.info("JMS: Export nomenclature done");
    }

    /**
     * Without a stored event the revision is -1 and the server id is null. Changed products are
     * computed first because hierarchy selection depends on them. The builder's build(crmId) is
     * called before returning.
     */
    @NotNull
    private NomenclatureUploadRequestBuilder buildRequest(
            @Nullable IikoNetNomenclatureExportEvent exportEvent,
            @NotNull String crmId,
            @NotNull PriceListSnapshot priceListSnapshot,
            @NotNull IikoBizExchangeParameters parameters
    ) {
        int maxExportedRevision = exportEvent != null
                ?  exportEvent.getLastExportedRevision() : -1;

        UUID serverId = exportEvent != null ? exportEvent.getServerId().toUUID() : null;

        Collection<Product> changedProducts = getChangedProducts(maxExportedRevision, priceListSnapshot);

        NomenclatureUploadRequestBuilder builder =
                new NomenclatureUploadRequestBuilder(
                        em,
                        crmId,
                        serverId,
                        maxExportedRevision,
                        parameters.isForceReload(),
                        getChangedGroups(maxExportedRevision),
                        changedProducts,
                        getChangedHierarchies(maxExportedRevision, changedProducts),
                        priceListSnapshot,
                        ((NomenclatureExportParameters) parameters).isImportImages(),
                        getChangedProductCategories(maxExportedRevision),
                        getProductScales(maxExportedRevision),
                        getProductSizes(maxExportedRevision)
                );

        builder.build(crmId);

        return builder;
    }

    /**
     * Keeps categories whose revision is strictly greater. For example, with 120 stored, revision
     * 121 is sent and 120 is not.
     */
    private Collection<ProductCategory> getChangedProductCategories(final int maxExportedRevision) {
        return em.callTransacted(() -> Functions.filter(em.getAll(ProductCategory.class),
                item -> item.getRevision() > maxExportedRevision));
    }

    /**
     * Same strict revision filter as for categories, applied to product scales.
     */
    private Collection<ProductScale> getProductScales(final int maxExportedRevision) {
        return em.callTransacted(() -> Functions.filter(em.getAll(ProductScale.class),
                item -> item.getRevision() > maxExportedRevision));
    }

    /**
     * Same strict revision filter, applied to product sizes.
     */
    private Collection<ProductSize> getProductSizes(final int maxExportedRevision) {
        return em.callTransacted(() -> Functions.filter(em.getAll(ProductSize.class),
                item -> item.getRevision() > maxExportedRevision));
    }

    /**
     * A hierarchy is sent when its own revision is newer, or when any product node refers to a
     * product already selected as changed. This way a product change alone also resends each
     * hierarchy containing it.
     */
    private Collection<ExternalHierarchy> getChangedHierarchies(final int maxExportedRevision, @NotNull Collection<Product> changedProducts) {

        return em.callTransacted(() -> {
            return Functions.filter(em.getAll(ExternalHierarchy.class), hierarchy -> {
                if (hierarchy.getRevision() > maxExportedRevision) {
                    return true;
                }

                for (ExternalHierarchyTreeEntity entity : hierarchy.getHierarchy()) {
                    // Изменился товар в иерархии
                    if (entity instanceof ExternalHierarchyProduct) {
                        Product product = ((ExternalHierarchyProduct) entity).getProduct();
                        // Matching relies on Product equality within changedProducts.
                        if (changedProducts.contains(product)) {
                            return true;
                        }
                    }
                }

                return false;
            });
        });
    }

    /**
     * Same strict revision filter, applied to product groups.
     */
    private Collection<ProductGroup> getChangedGroups(final int maxExportedRevision) {
        return em.callTransacted(() -> Functions.filter(em.getAll(ProductGroup.class),
                item -> item.getRevision() > maxExportedRevision));
    }

    /**
     * A product is selected by a newer revision or, failing that, by its snapshot item being
     * marked changed. Products absent from the snapshot are selected only by revision.
     */
    private Collection<Product> getChangedProducts(final int maxExportedRevision, @NotNull PriceListSnapshot priceListSnapshot) {
        return em.callTransacted(() -> {
            return Functions.filter(em.getAll(Product.class), product -> {
                if (product.getRevision() > maxExportedRevision) {
                    return true;
                }

                IikoNetPriceListSnapshotItem snapshotItem = priceListSnapshot.getItems().get(product);
                return snapshotItem != null && snapshotItem.isChanged();
            });
        });
    }

    @NotNull
    private PriceListSnapshot getUpdatedPriceListSnapshot(@NotNull DepartmentEntity departmentEntity) {
        LOG.debug("Price list snapshot generation started.");

        // для всех выбираем сразу все цены для отдела
        Map<ProductSizeKey, PriceListItem> priceList =
                ProductsService.getPriceListItemsByDepartment(TerminalSessionImpl.getOpDate(), departmentEntity);
        // Products are taken from the keys of the department price list, so a product with several
        // priced sizes appears once.
        Set<Product> products = priceList.keySet().stream()
                .map(product -> product.getProduct())
                .collect(Collectors.toSet());

        IikoNetNomenclatureExportEvent exportEvent = iikoNetDao.getIikoNetNomenclatureExportEvent();
        // при самом первом запуске обновляем все позиции
        int maxExportedRevision = exportEvent != null ? exportEvent.getLastExportedRevision() : -1;

        HashMap<Product, IikoNetPriceListSnapshotItem> items = Maps.newHashMap();

        // Terminals without a department are left out of the mapping and are skipped again in the
        // per-terminal loop below.
        Collection<DeliveryTerminal> terminals = RestoServiceLocator.get(DeliveryTerminalDao.class).getActiveDeliveryTerminals();
        Map<DeliveryTerminal, DepartmentEntity> terminalDepartments = terminals.stream()
                .filter(t -> t.getDepartmentEntityId() != null)
                .collect(Collectors.toMap(t -> t,
                        t -> em.getStrict(Department.class, t.getDepartmentEntityId())));
        Set<DepartmentEntity> departments = terminalDepartments.values().stream().collect(Collectors.toSet());

        // The exported department is always priced, even when no active terminal belongs to it.
        if (!departments.contains(departmentEntity)) {
            departments.add(departmentEntity);
        }

        // Prices are grouped per product size, then per department and price category pair, in one
        // call for all products and departments.
        Map<ProductSizeKey, Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair>> prices =
                PricingService.getPricesIncludedInMenu(products, departments, TerminalSessionImpl.getOpDate(), true);
        for (Product product : products) {
            ProductSize productSize = ProductsHelper.getAvailableDefaultSize(product);

            Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair> productPrices = prices.get(ProductSizeKey.of(product, productSize));
            // A product with no prices for its default size gets no snapshot item.
            if (productPrices == null) continue;

            // если дефолтный размер товара нельзя включить в меню, то пытается найти размер, который включить в меню можно
            if (!productPrices.entrySet().stream().anyMatch(p -> p.getValue().isIncludedInMenu())) {
                Collection<ProductSize> activeProductSizes = ProductHelper.getActiveProductSizes(product).stream()
                        .filter(s -> Objects.equals(s.getProductScale(), product.getProductScaleActive()) &&
                                !Objects.equals(s, productSize))
                        .collect(Collectors.toList());
                for (ProductSize nextProductSize : activeProductSizes) {
                    Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair> nextPrices = prices.get(ProductSizeKey.of(product, nextProductSize));
                    if (nextPrices == null) {
                        continue;
                    }
                    productPrices = nextPrices;
                    if (productPrices.entrySet().stream().anyMatch(p -> p.getValue().isIncludedInMenu())) {
                        break;
                    }
                }
            }

            // The department price uses the key with no price category; a null price becomes zero.
            PricingService.PriceIncludedPair currentPriceIncludedPair = productPrices.get(new DepartmentPriceCategoryKey(departmentEntity, null));
            BigDecimal currentPrice = currentPriceIncludedPair.getPrice() == null ? BigDecimal.ZERO : currentPriceIncludedPair.getPrice();

            HashMap<DeliveryTerminal, BigDecimal> customTerminalPrices = new HashMap<>();
            List<DeliveryTerminal> prohibitedTerminalsList = new ArrayList<>();

            // далее создаём отдельные цены только для тех терминалов, на которых данная цена может отличаться
            for (DeliveryTerminal terminal : terminals) {
                if (terminal.getDepartmentEntityId() == null) {
                    continue;
                }
                // сначала ищем цену по ценовой категории терминала, затем - без категории
                PricingService.PriceIncludedPair includedPrice = productPrices.get(new DepartmentPriceCategoryKey(terminalDepartments.get(terminal), terminal.getClientPriceCategory()));
                if (includedPrice == null) {
                    includedPrice = productPrices.get(new DepartmentPriceCategoryKey(terminalDepartments.get(terminal), null));
                }
                if (includedPrice != null && includedPrice.isIncludedInMenu()) {
                    if (!DecimalUtils.areEqual(includedPrice.getPrice(), currentPrice)) {
                        customTerminalPrices.put(terminal, includedPrice.getPrice());
                    }
                } else {
                    prohibitedTerminalsList.add(terminal);
                }
            }
            // Copied to an array because the snapshot item constructor takes one.
            DeliveryTerminal[] prohibitedTerminals = prohibitedTerminalsList.toArray(new DeliveryTerminal[prohibitedTerminalsList.size()]);

            IikoNetPriceListSnapshotItem snapshotItem = new IikoNetPriceListSnapshotItem(product,
                    currentPrice,
                    customTerminalPrices,
                    prohibitedTerminals,
                    currentPriceIncludedPair.isIncludedInMenu());
            items.put(product, snapshotItem);
        }

        LOG.debug("Price list snapshot generation finished.");

        // The snapshot carries the revision it was computed against, taken from the same export
        // event.
        return new PriceListSnapshot(items, maxExportedRevision);
    }
}
