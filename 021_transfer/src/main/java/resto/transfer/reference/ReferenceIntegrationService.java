package resto.transfer.reference;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentType;
import resto.back.documents.DocumentsDao;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.recompute.StoreSessionAccessor;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.menu.TreeMenuChangeDocument;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.transfer.ClientInfo;
import resto.transfer.ExportContext;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.menu.ExternalAssemblyChart;
import resto.transfer.menu.ExternalChoiceBindingInfo;
import resto.transfer.menu.ExternalMenuGroup;
import resto.transfer.menu.ExternalMenuItem;
import resto.transfer.menu.ExternalNomenclature;
import resto.transfer.menu.ExternalTreeMenuChangeDocument;
import resto.utils.log4j.RestoLogger;

/**
 * Remote entry point for reference-data exchange, registered as "referenceIntegration". Each
 * import builds its own resolving strategy, so nothing resolved in one call is visible to the
 * next.
 */
@RemoteService(name="referenceIntegration")
public class ReferenceIntegrationService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Импорт номенклатуры.
     * <p/>
     * Загрузка номенклатуры осуществляется в два этапа
     * <ul>
     *     <li>попытка разрешить ссылки (в рамках импортируемых данных)</li>
     *     <li>сохранение в базу.</li>
     * </ul>
     *
     * @param nomenclature номенклатура для импорта
     * @param importType   вариант импорта; полный импорт, если равен {@link MappingConst#REFERENCE_IMPORT_FULL}
     */
    @Op(waitFlush = true)
    public static void importNomenclature(
            @Arg("clientInfo") @NotNull ClientInfo clientInfo,
            @Arg("nomenclature") @NotNull ExternalNomenclature nomenclature,
            @Arg("importType") int importType) {

        // The log tag says importMenuGroups although this method imports the whole nomenclature.
        LOG.info("importMenuGroups, nomenclature=" + nomenclature + ", importType=" + importType);

        ImportResolvingStrategy resolvingStrategy = ReferenceResolvingStrategy.newInstance(clientInfo);

        // первый прогон
        List<ProductGroup> productGroups = Lists.newArrayList();
        for (ExternalMenuGroup menuGroup : nomenclature.getGroups()) {

            ProductGroup productGroup = ExternalMenuGroup.toInternal(menuGroup, resolvingStrategy);
            productGroups.add(productGroup);
        }
        List<Product> products = Lists.newArrayList();
        for (ExternalMenuItem menuItem : nomenclature.getMenuItems()) {

            Product product = menuItem.toInternal(resolvingStrategy);
            products.add(product);
        }


        // привязку модификаторов осущесвим во втором прогоне, чтобы можно было
        // ссылаться на тот же самый импортируемый набор
        for (ExternalMenuItem menuItem : nomenclature.getMenuItems()) {
            // Modifier binding runs only after every item has been converted, so a modifier may
            // point at an item that appears later in the same payload. Folding this into the first
            // loop would leave such forward references unresolved.
            ExternalMenuItem.setModifiers(menuItem, resolvingStrategy);
        }

        // Validation must precede both saves; it checks the references created during resolution
        // before anything is written.
        resolvingStrategy.validateUninitializedEntities();
        // Full import is signalled only when importType equals the id of REFERENCE_IMPORT_FULL;
        // any other integer, including zero, takes the partial path. Groups are saved before
        // products, matching the order they were resolved in.
        resolvingStrategy.saveImportedEntities(productGroups, ProductGroup.class, MappingConst.REFERENCE_IMPORT_FULL.getId() == importType);
        resolvingStrategy.saveImportedEntities(products, Product.class, MappingConst.REFERENCE_IMPORT_FULL.getId() == importType);
        // Writes whatever the strategy has accumulated; the two calls above only hand over the
        // lists.
        resolvingStrategy.saveEntities();

        LOG.info("importMenuGroups finish");
    }

    /**
     * Импорт категорий.
     * <p/>
     * Загрузка осуществляется в два этапа
     * <ul>
     *     <li>попытка разрешить ссылки (в рамках импортируемых данных)</li>
     *     <li>сохранение в базу.</li>
     * </ul>
     *
     * @param groups     товарные категории для импорта
     * @param importType вариант импорта; полный импорт, если равен {@link MappingConst#REFERENCE_IMPORT_FULL}
     */
    @Op(waitFlush = true)
    public static void importGroups(
            @Arg("clientInfo") @NotNull ClientInfo clientInfo,
            @Arg("groups") @NotNull List<ExternalMenuGroup> groups,
            @Arg("importType") int importType) {

        LOG.info("importGroups, groups=" + groups.size() + ", importType=" + importType);

        ImportResolvingStrategy resolvingStrategy = ReferenceResolvingStrategy.newInstance(clientInfo);

        // первый прогон
        List<ProductGroup> productGroups = Lists.newArrayList();
        for (ExternalMenuGroup menuGroup : groups) {

            ProductGroup productGroup = ExternalMenuGroup.toInternal(menuGroup, resolvingStrategy);
            productGroups.add(productGroup);
        }
        resolvingStrategy.validateUninitializedEntities();
        resolvingStrategy.saveImportedEntities(productGroups, ProductGroup.class, MappingConst.REFERENCE_IMPORT_FULL.getId() == importType);
        resolvingStrategy.saveEntities();

        LOG.info("importGroups finish");
    }

    /**
     * Импорт блюд.
     * <p/>
     * Загрузка осуществляется в два этапа
     * <ul>
     *     <li>попытка разрешить ссылки (в рамках импортируемых данных)</li>
     *     <li>сохранение в базу.</li>
     * </ul>
     *
     * @param items               блюда для импорта
     * @param importChoiceBinding импортировать ли привязку модификаторов
     * @param importType          вариант импорта; полный импорт, если равен {@link MappingConst#REFERENCE_IMPORT_FULL}
     */
    @Op(waitFlush = true)
    public static void importProducts(
            @Arg("clientInfo") @NotNull ClientInfo clientInfo,
            @Arg("items") @NotNull List<ExternalMenuItem> items,
            @Arg("importChoiceBinding") boolean importChoiceBinding,
            @Arg("importType") int importType) {

        LOG.info("importProducts, items=" + items.size() + ", importType=" + importType);

        ImportResolvingStrategy resolvingStrategy = ReferenceResolvingStrategy.newInstance(clientInfo);

        // первый прогон
        List<Product> products = Lists.newArrayList();
        for (ExternalMenuItem menuItem : items) {

            Product product = menuItem.toInternal(resolvingStrategy);
            products.add(product);
        }

        // When the flag is false, modifier bindings in the payload are not applied at all.
        if (importChoiceBinding) {
            for (ExternalMenuItem menuItem : items) {
                ExternalMenuItem.setModifiers(menuItem, resolvingStrategy);
            }
        }
        resolvingStrategy.validateUninitializedEntities();
        resolvingStrategy.saveImportedEntities(products, Product.class, MappingConst.REFERENCE_IMPORT_FULL.getId() == importType);
        resolvingStrategy.saveEntities();

        LOG.info("importProducts finish");
    }


    @Op(waitFlush = true)
    public static void importChoiceBindings(
            @Arg("clientInfo") @NotNull ClientInfo clientInfo,
            @Arg("items") @NotNull List<ExternalChoiceBindingInfo> items) {
        LOG.info("importChoiceBindings, items=" + items.size());
        ImportResolvingStrategy resolvingStrategy = ReferenceResolvingStrategy.newInstance(clientInfo);

        List<Product> products = Lists.newArrayList();

        for (ExternalChoiceBindingInfo item : items) {
            products.add(ExternalChoiceBindingInfo.toInternal(item, resolvingStrategy));
        }

        resolvingStrategy.validateUninitializedEntities();
        // Binding import never runs as a full import, whatever the caller needs.
        resolvingStrategy.saveImportedEntities(products, Product.class, false);
        resolvingStrategy.saveEntities();

        LOG.info("importChoiceBindings finish");
    }

    /**
     * Экспорт меню, блюд, модификаторов, цен.
     *
     * @param includeDeleted включая удаленные
     * @return номенклатура
     */
    @Op @UsesDB
    public static ExternalNomenclature exportNomenclature(
            @Arg("clientInfo") ClientInfo clientInfo,
            @Arg("includeDeleted") boolean includeDeleted) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        ExternalNomenclature result = new ExternalNomenclature();
        ExportContext mapping = new ReferenceExportContext(clientInfo);

        // With includeDeleted false the not-deleted copy is used; with true every stored group is
        // exported.
        Collection<ProductGroup> productGroups = includeDeleted ? em.getAll(ProductGroup.class)
                : em.getAllNotDeletedCopy(ProductGroup.class);


        for (ProductGroup productGroup : productGroups) {
            ExternalMenuGroup group = ExternalMenuGroup.toExternal(productGroup, mapping);
            // Conversion may return null for a group; such groups are left out of the result.
            if (group != null)
                result.getGroups().add(group);
        }

        Collection<Product> products = includeDeleted ? em.getAll(Product.class)
                : em.getAllNotDeletedCopy(Product.class);
        // The licence check is done once for the whole export instead of once per product.
        boolean isTaxCategoryFromPriceListLicensed = LicenseService.isModulePresent(ModuleId.TAXCATEGORY_IN_PRICECHANGEORDER.getValue());
        for (Product product : products) {
            ExternalMenuItem item = ExternalMenuItem.toExternal(product, mapping, isTaxCategoryFromPriceListLicensed);
            if (item != null)
                result.getMenuItems().add(item);
        }
        return result;
    }

    /**
     * Импорт документа на изменение цен.
     *
     * @param document Документ на изменение цен.
     */
    @Op
    public static void importPriceList(
            @Arg("clientInfo") ClientInfo clientInfo,
            @Arg("document") ExternalTreeMenuChangeDocument document) {
        LOG.info("importPriceList, number=" + document.getNumber() + ", date=" + document.getDate());

        ImportResolvingStrategy resolvingStrategy = ReferenceResolvingStrategy.newInstance(clientInfo);

        TreeMenuChangeDocument doc = ExternalTreeMenuChangeDocument.toInternal(document, resolvingStrategy);
        // A null document produces a warning and nothing is saved.
        if (doc == null) {
            LOG.warn.format("document is empty");
            return;
        }

        DocumentService.saveOrUpdateDocument(doc, null);

        LOG.info("importPriceList finish");
    }

    /**
     * Экспорт документа на изменение цен по номеру.
     *
     * @param number номер документа на изменение цен.
     * @return документ или <code>null</code>, если документ не найден
     * @throws DisplayableException если найдено несколько документов с таким номером
     */
    @Op
    @Nullable
    public static ExternalTreeMenuChangeDocument exportPriceList(
            @Arg("clientInfo") ClientInfo clientInfo,
            @Arg("number") String number) {
        DocumentsDao dao = RestoServiceLocator.get(DocumentsDao.class);
        Collection<AbstractDocument> documents = dao.getDocumentByNumber(DocumentType.MENU_CHANGE, number);
        if (documents.isEmpty())
            return null;

        // More than one document with the same number is reported to the caller rather than
        // picking one arbitrarily.
        if (documents.size() > 1)
            throw new DisplayableException("Found " + documents.size() + " menu change documents with number " + number);

        // The cast relies on documents of type MENU_CHANGE being TreeMenuChangeDocument instances.
        return ExternalTreeMenuChangeDocument.toExternal(((TreeMenuChangeDocument) documents.iterator().next()));
    }


    /**
     * Обновление технологических карт в системе.
     *
     * @param clientInfo     Информация о клиенте, вызывающем операцию
     * @param assemblyCharts технологические карты
     */
    @Op
    public static void importAssemblyCharts(
            @Arg("clientInfo") ClientInfo clientInfo,
            @Arg("assemblyCharts") List<ExternalAssemblyChart> assemblyCharts) {

        LOG.info("importAssemblyCharts, size=" + assemblyCharts.size());

        ImportResolvingStrategy resolvingStrategy = ReferenceResolvingStrategy.newInstance(clientInfo);
        StoreSessionAccessor storeSessionAccessor = RestoServiceLocator.get(StoreSessionAccessor.class);
        AssemblyChartTable assemblyChartTable = RestoServiceLocator.get(AssemblyChartTable.class);

        List<AssemblyChart> charts = Lists.newArrayList();
        for (ExternalAssemblyChart assemblyChart : assemblyCharts) {
            // All charts are converted before the store session is touched, so a conversion
            // failure leaves the session state unchanged.
            charts.add(ExternalAssemblyChart.toInternal(assemblyChart, assemblyChartTable, resolvingStrategy));
        }

        // A session is begun only if none is open, and endUpdate in the finally block runs only for
        // a session begun here.
        boolean sessionStarted = !storeSessionAccessor.isOpened();
        if (sessionStarted)
            storeSessionAccessor.beginUpdate();

        try {
            for (AssemblyChart assemblyChart : charts) {
                assemblyChartTable.insertOrUpdateItem(assemblyChart, true);
            }
        } finally {
            if (sessionStarted)
                storeSessionAccessor.endUpdate();
        }

        LOG.info("importAssemblyCharts finish");
    }

    /**
     * @param clientInfo  Информация о клиенте, вызывающем операцию
     * @param allHistory, если false выгрузка только актуальных калькуляций
     * @return калькуляции
     */
    @Op
    public static List<ExternalAssemblyChart> exportAssemblyCharts(
            @Arg("clientInfo") ClientInfo clientInfo,
            @Arg("allHistory") boolean allHistory) {
        List<ExternalAssemblyChart> result = Lists.newArrayList();
        AssemblyChartTable assemblyChartTable = RestoServiceLocator.get(AssemblyChartTable.class);

        // A single timestamp is taken so every product's current chart is picked against the same
        // moment.
        Date now = new Date();
        for (Product product : assemblyChartTable.getAllKeys()) {
            if (allHistory) {
                //Добавляем все технологические карты данной номенклатуры
                for (AssemblyChart chart : assemblyChartTable.getAll(product)) {
                    result.add(ExternalAssemblyChart.toExternal(chart));
                }
            } else {
                //Добавляем последнюю технологическую карту данной номенклатуры
                AssemblyChart chart = assemblyChartTable.getByDate(product, now);
                // A product with no chart valid at that moment is skipped.
                if (chart != null) {
                    result.add(ExternalAssemblyChart.toExternal(chart));
                }
            }
        }

        return result;
    }

}
