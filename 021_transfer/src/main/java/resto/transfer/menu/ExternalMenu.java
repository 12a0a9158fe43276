/*
 * Carries one menu exchange payload (groups, items, cooking places, categories, payment and
 * removal types, fast-menu pages and discount data) and converts it in both directions. The static
 * export methods build a fresh instance, gather persisted entities either by reading whole tables
 * or through the recursive addEntityToPriceList walk into a set that putEntitiesToMenu converts,
 * then fill the optional sections and end with validate. The request instance passed in is read
 * only for its client type, key mode and skip flags. On the result, each skip flag tells the
 * receiver whether that section was filled. The instance update* methods run the reverse
 * direction, turning each external element into an internal entity through an
 * ImportResolvingStrategy.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductGroupType;
import resto.back.store.ProductTreeEntity;
import resto.back.store.ProductType;
import resto.back.store.ProductsService;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.chain.menu.PriceListItemKey;
import resto.config.CookingPlaceType;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.db.dbsetup.DbSetupImpl;
import resto.front.CafeSetup;
import resto.front.ChoiceBinding;
import resto.front.card_processing.iikonet.IikoNetSettings;
import resto.front.order.RemovalType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentSystem;
import resto.front.payment.PaymentType;
import resto.front.setup.QuickLabels;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.replication.ServerInstance;
import resto.replication.dao.ReplicationDao;
import resto.rpc.UsesDB;
import resto.transfer.ClientInfo;
import resto.transfer.ExportContext;
import resto.transfer.ExportContextFactory;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.MappingExportContext;
import resto.transfer.discount.ExternalDiscountInfo;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

import static com.google.common.collect.Maps.newHashMap;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static resto.DisplayableException.error;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.localization.generated.RestoServerErrors.FailedFindParentForGroup;
import static resto.localization.generated.RestoServerErrors.FindObsessionForGroup;
import static resto.localization.generated.RestoServerErrors.FoundKeyDuplicationForTable;
import static resto.localization.generated.RestoServerErrors.HaveSameParent;
import static resto.localization.generated.RestoServerErrors.NoKeySpecifiedObject;
import static resto.localization.generated.RestoServerErrors.NotFoundParentForTable;
import static resto.localization.generated.RestoServerErrors.UnknownTypeForExport;
import static resto.transfer.MappingConst.EXTERNAL_MENU_GROUP_TYPE_MODIFIER;
import static resto.transfer.MappingConst.EXTERNAL_MENU_ITEM_TYPE_MODIFIER;
import static resto.transfer.MappingConst.R_KEEPER_EXPORT_END_DAY_MENU_CLIENT;
import static resto.transfer.MappingConst.R_KEEPER_EXPORT_MENU_WITH_KEYS_CLIENT;

/**
 * Every list field starts as an empty ArrayList, so export code appends to it without null checks.
 * The Boolean skip flags are three-state: null and FALSE both mean the section is not skipped, and
 * only TRUE skips it.
 */
@DataClass
public class ExternalMenu{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Both payment systems are read once, when the class is loaded, and are only handed out by the
     * two static getters near the end of the class.
     */
    private static final PaymentSystem PLASTEK_PAYMENT_SYSTEM = DbSetupImpl.getPlastekPaymentSystem();
    private static final PaymentSystem IIKO_NET_PAYMENT_SYSTEM = DbSetupImpl.getIikoNetPaymentSystem();

    private Date dateFrom;
    private String priceListNumber;
    private String departmentId;

    /**
     * Compared by name against the price-list client constants in toExternal and
     * putEntitiesToMenu. validate passes it to MappingExportContext.isRKeeper to decide whether
     * the key checks run at all.
     */
    @DefaultNull
    private String clientType = null;

    @DefaultNull
    private Boolean idAsExternalKey = null;

    /**
     * Set only by createExternalMenu outside the chain edition: it becomes true when the cafe
     * returns a null NDS account, and false otherwise.
     */
    @DefaultNull
    private Boolean notAccountNds;

    /**
     * In the two price-list exports, a TRUE value on the request leaves groups, items, categories
     * and cooking places empty. It also marks all four of those sections as skipped on the result.
     */
    @DefaultNull
    private Boolean skipNomenclature;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalMenuGroup> menuGroups = new ArrayList<ExternalMenuGroup>();
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalMenuItem> menuItems = new ArrayList<ExternalMenuItem>();

    @DefaultNull
    private Boolean skipCookingPlaceTypes;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalCookingPlace> cookingPlaces = new ArrayList<ExternalCookingPlace>();

    @DefaultNull
    private Boolean skipPaymentTypes;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalPaymentType> paymentTypes = new ArrayList<ExternalPaymentType>();

    @DefaultNull
    private Boolean skipRemovalTypes;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalRemovalType> removalTypes = new ArrayList<ExternalRemovalType>();

    @DefaultNull
    private Boolean skipProductCategories;
    /**
     * Категории блюд.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalProductCategory> productCategories = new ArrayList<ExternalProductCategory>();

    @DefaultNull
    private Boolean skipFastMenu;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalFastMenuPage> fastMenuPages = new ArrayList<ExternalFastMenuPage>();

    /**
     * Settable to null, which shouldSkipDiscountInfo reads as false. fillExtraMenuValues replaces
     * it on every export that calls it.
     */
    @DefaultNull
    @Nullable
    private Boolean skipDiscountInfo;

    @DefaultNull
    private ExternalDiscountInfo discountInfo;

    /**
     * Only read through getters here. No export method fills this list, and the import-type int
     * keeps its default of 0 unless set from outside.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ExternalPaymentTypeDiscountConstraint> paymentDiscountConstraints = new ArrayList<>();
    private int paymentDiscountConstraintImportType;

    /**
     * Copied from the export context's conception in createExternalMenu when one is set; only the
     * code appears in toString.
     */
    private String conceptionCode;
    private String conceptionName;

    public Date getDateFrom() {
        return dateFrom;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    /**
     * Null is read as false, so a payload that never mentions the flag still gets its nomenclature
     * processed.
     */
    public boolean shouldSkipNomenclature() {
        return skipNomenclature == null ? false : skipNomenclature;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalMenuGroup> getMenuGroups() {
        return menuGroups;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalMenuItem> getMenuItems() {
        return menuItems;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalCookingPlace> getCookingPlaces() {
        return cookingPlaces;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalFastMenuPage> getFastMenuPages() {
        return fastMenuPages;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalPaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalRemovalType> getRemovalTypes() {
        return removalTypes;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalProductCategory> getProductCategories() {
        return productCategories;
    }

    /**
     * Each setter stores the given list reference itself, so any later append by an export method
     * also shows up in the caller's list.
     */
    public void setMenuGroups(@org.jetbrains.annotations.NotNull List<ExternalMenuGroup> menuGroups) {
        this.menuGroups = menuGroups;
    }

    public void setMenuItems(@org.jetbrains.annotations.NotNull List<ExternalMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public void setCookingPlaces(@org.jetbrains.annotations.NotNull List<ExternalCookingPlace> cookingPlaces) {
        this.cookingPlaces = cookingPlaces;
    }

    public void setPaymentTypes(@org.jetbrains.annotations.NotNull List<ExternalPaymentType> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public void setRemovalTypes(@org.jetbrains.annotations.NotNull List<ExternalRemovalType> removalTypes) {
        this.removalTypes = removalTypes;
    }

    public void setFastMenuPages(@org.jetbrains.annotations.NotNull List<ExternalFastMenuPage> fastMenuPages) {
        this.fastMenuPages = fastMenuPages;
    }

    public void setProductCategories(@org.jetbrains.annotations.NotNull List<ExternalProductCategory> productCategories) {
        this.productCategories = productCategories;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public Boolean getNotAccountNds() {
        return notAccountNds;
    }

    public void setNotAccountNds(Boolean notAccountNds) {
        this.notAccountNds = notAccountNds;
    }

    public boolean shouldSkipPaymentTypes() {
        return skipPaymentTypes == null ? false : skipPaymentTypes;
    }

    /**
     * Takes a primitive, so this setter cannot reset the flag to null. setSkipProductCategories
     * and the other Boolean-typed setters can.
     */
    public void setSkipPaymentTypes(boolean skipPaymentTypes) {
        this.skipPaymentTypes = skipPaymentTypes;
    }

    public boolean shouldSkipRemovalTypes() {
        return skipRemovalTypes == null ? false : skipRemovalTypes;
    }

    public void setSkipRemovalTypes(boolean skipRemovalTypes) {
        this.skipRemovalTypes = skipRemovalTypes;
    }

    public boolean shouldSkipProductCategories() {
        return skipProductCategories == null ? false : skipProductCategories;
    }

    public void setSkipProductCategories(Boolean skipProductCategories) {
        this.skipProductCategories = skipProductCategories;
    }

    public boolean shouldSkipFastMenu() {
        return skipFastMenu == null ? false : skipFastMenu;
    }

    public void setSkipFastMenu(Boolean skipFastMenu) {
        this.skipFastMenu = skipFastMenu;
    }

    public String getClientType() {
        return clientType;
    }

    /**
     * May return null when the request never set the flag; callers must unbox with care.
     */
    public Boolean isIdAsExternalKey() {
        return idAsExternalKey;
    }

    public boolean shouldSkipCookingPlaceTypes() {
        return skipCookingPlaceTypes == null ? false : skipCookingPlaceTypes;
    }

    public void setSkipCookingPlaceTypes(Boolean skipCookingPlaceTypes) {
        this.skipCookingPlaceTypes = skipCookingPlaceTypes;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public boolean shouldSkipDiscountInfo() {
        // The null case returns FALSE, which is auto-unboxed to false for the primitive return
        // type.
        return skipDiscountInfo == null ? FALSE : skipDiscountInfo;
    }

    public void setSkipDiscountInfo(@Nullable Boolean skipDiscountInfo) {
        this.skipDiscountInfo = skipDiscountInfo;
    }

    public ExternalDiscountInfo getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(ExternalDiscountInfo discountInfo) {
        this.discountInfo = discountInfo;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalPaymentTypeDiscountConstraint> getPaymentDiscountConstraints() {
        return paymentDiscountConstraints;
    }

    public int getPaymentDiscountConstraintImportType() {
        return paymentDiscountConstraintImportType;
    }

    public String getConceptionCode() {
        return conceptionCode;
    }

    public void setConceptionCode(String conceptionCode) {
        this.conceptionCode = conceptionCode;
    }

    /**
     * Copies only clientType and idAsExternalKey from the request, so every other request field
     * acts as an input flag and never leaks into the result. A null request is allowed here.
     */
    private static ExternalMenu createExternalMenu(ExportContext mapping, ExternalMenu menuInfo) {
        ExternalMenu extMenu = new ExternalMenu();
        if (menuInfo != null) {
            extMenu.clientType = menuInfo.clientType;
            extMenu.idAsExternalKey = menuInfo.idAsExternalKey;
        }
        // The export date is always the moment of building, whatever dateFrom the request carried.
        extMenu.dateFrom = new Date();
        if (mapping.getConception() != null) {
            extMenu.conceptionCode = mapping.getConception().getCode();
            extMenu.conceptionName = mapping.getConception().getName();
        }
        // In the chain edition the department and NDS flag stay null; getPriceListForDepartments
        // sets the department itself from its argument.
        if (!EditionManager.INSTANCE.current().isChain()) {
            extMenu.departmentId = CafeSetup.getDepartmentId();
            extMenu.notAccountNds = CafeSetup.getCafe().getNdsAccount() == null;
        }
        return extMenu;
    }

    /**
     * Full export. Two client types are routed to the price-list exports and return early; every
     * other client gets all items and groups, cooking places unless skipped, all categories, and
     * then the optional sections. The request must not be null here, because its fields are read
     * directly further down.
     */
    @UsesDB
    public static ExternalMenu toExternal(ExternalMenu menuInfo, boolean isTaxCategoryFromPriceListLicensed) {

        if (LOG.isInfoEnabled()) {
            LOG.info("toExternal: " + menuInfo);
        }
        // The client type is read through ClientInfo built from the request, not from the request
        // field directly.
        ClientInfo clientInfo = new ClientInfo(menuInfo);
        if (R_KEEPER_EXPORT_END_DAY_MENU_CLIENT.getName().equals(clientInfo.getClientType())) {
            return getCurrentPriceList(menuInfo);
        }

        if (R_KEEPER_EXPORT_MENU_WITH_KEYS_CLIENT.getName().equals(clientInfo.getClientType())) {
            return getPriceListWithKeys(menuInfo);
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        ExportContext mapping = ExportContextFactory.newExportContext(clientInfo);

        ExternalMenu extMenu = createExternalMenu(mapping, menuInfo);
        // Items and groups are read with getAll, the same call fillRemovalTypes and
        // fillPaymentTypes use when includeDeleted is true. Cooking places use
        // getAllNotDeletedCopy instead. A null result from a converter drops that entity without
        // error.
        for (final Product product : em.getAll(Product.class)) {
            ExternalMenuItem item = ExternalMenuItem.toExternal(product, mapping, isTaxCategoryFromPriceListLicensed);
            if (item != null) {
                extMenu.menuItems.add(item);
            }
        }
        for (final ProductGroup group : em.getAll(ProductGroup.class)) {
            ExternalMenuGroup e = ExternalMenuGroup.toExternal(group, mapping);
            if (e != null) {
                extMenu.menuGroups.add(e);
            }
        }
        // The result's flag starts as skipped and is cleared only when the request's flag is not
        // TRUE, so a null request flag exports cooking places.
        extMenu.skipCookingPlaceTypes = true;
        if (!TRUE.equals(menuInfo.skipCookingPlaceTypes)) {
            extMenu.skipCookingPlaceTypes = false;
            for (final CookingPlaceType cookingPlace : em.getAllNotDeletedCopy(CookingPlaceType.class)) {
                ExternalCookingPlace externalCookingPlace = ExternalCookingPlace.toExternal(cookingPlace, mapping);
                if (externalCookingPlace != null) {
                    extMenu.cookingPlaces.add(externalCookingPlace);
                }
            }
        }
        // выгружаем все категории
        extMenu.skipProductCategories = false;
        // Categories are exported whatever the request's skipProductCategories says, which is why
        // the flag is forced to false just above.
        for (ProductCategory productCategory : em.getAll(ProductCategory.class)) {
            ExternalProductCategory category = ExternalProductCategory.toExternal(productCategory, mapping);
            if (category != null) {
                extMenu.productCategories.add(category);
            }
        }

        // The optional sections come before validate. For the matching client types, validate
        // throws on a duplicate key, a missing parent or a group cycle, and no menu is returned
        // then.
        fillExtraMenuValues(menuInfo, extMenu, mapping);
        extMenu.validate();
        return extMenu;
    }

    /**
     * @return Список всех блюд, включенных в меню с учетом настроек видимости каждого блюда для текущего подразделения
     */
    public static Iterable<Product> getProductsOfCurrentDepartment() {
        // Reads the department and the non-deleted products inside one transaction.
        // Iterables.filter returns a lazy view, so isIncludedInMenu is evaluated each time the
        // caller iterates the result, not here.
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final ReplicationDao serverDao = RestoServiceLocator.get(ReplicationDao.class);

        return em.callTransacted(() -> {
            DepartmentEntity currentDepurtment = serverDao.getRmsDepartment();
            Collection<Product> allProducts = em.getAllNotDeletedCopy(Product.class);
            return Iterables.filter(allProducts, product -> product.isIncludedInMenu(currentDepurtment));
        });
    }

    /**
     * Price-list export for the current department. It includes only products that pass
     * isIncludedInMenu, together with whatever addEntityToPriceList pulls in around them: parents,
     * categories, cooking places and modifiers.
     */
    @UsesDB
    public static ExternalMenu getCurrentPriceList(ExternalMenu menuInfo) {
        LOG.info("export price list only");
        ExportContext mapping = ExportContextFactory.newExportContext(new ClientInfo(menuInfo));

        ExternalMenu extMenu = createExternalMenu(mapping, menuInfo);

        boolean isRKeeper = mapping.isRKeeper();

        // All three nomenclature flags default to skipped and are cleared together only when the
        // request's skipNomenclature is not TRUE.
        extMenu.skipProductCategories = true;
        extMenu.skipNomenclature = true;
        extMenu.skipCookingPlaceTypes = true;

        if (!TRUE.equals(menuInfo.skipNomenclature)) {
            extMenu.skipProductCategories = false;
            extMenu.skipNomenclature = false;
            extMenu.skipCookingPlaceTypes = false;

            Iterable<Product> productsOfCurrentDepartment = getProductsOfCurrentDepartment();

            // A set, because many products share one group, category or cooking place; the walk
            // also relies on it to stop at entities already seen.
            Set<PersistedEntity> allEntites = Sets.newHashSet();
            for (Product product : productsOfCurrentDepartment) {
                addEntityToPriceList(product, allEntites, isRKeeper, null);
            }
            boolean isTaxCategoryFromPriceListLicensed = LicenseService.isModulePresent(
                    ModuleId.TAXCATEGORY_IN_PRICECHANGEORDER.getValue());
            // The null price map means each item keeps the price its product converter produced;
            // no price-list overrides apply in this path.
            putEntitiesToMenu(allEntites, extMenu, mapping, null, isTaxCategoryFromPriceListLicensed);
        }

        fillExtraMenuValues(menuInfo, extMenu, mapping);
        extMenu.validate();
        return extMenu;
    }

    /**
     * Like getCurrentPriceList, but it walks all non-deleted products without the department
     * filter and drops anything lacking an external key. It also passes the filter below to the
     * walk, and putEntitiesToMenu tolerates null conversions for this client type.
     */
    public static ExternalMenu getPriceListWithKeys(ExternalMenu menuInfo) {
        LOG.info("export price list with keys");
        final ExportContext mapping = ExportContextFactory.newExportContext(new ClientInfo(menuInfo));

        final ExternalMenu extMenu = createExternalMenu(mapping, menuInfo);
        final boolean isRKeeper = mapping.isRKeeper();
        extMenu.skipProductCategories = true;
        extMenu.skipNomenclature = true;
        extMenu.skipCookingPlaceTypes = true;
        if (!TRUE.equals(menuInfo.skipNomenclature)) {
            extMenu.skipProductCategories = false;
            extMenu.skipNomenclature = false;
            extMenu.skipCookingPlaceTypes = false;
            Set<PersistedEntity> allEntites = Sets.newHashSet();

            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            for (Product product : em.getAllNotDeletedCopy(Product.class)) {
                // A rejected entity ends that branch of the walk, so its parents and modifiers are
                // not reached through it. A non-modifier product is also rejected when its cooking
                // place has no key. A cooking place without a key is simply not added, while the
                // product itself may still be kept.
                addEntityToPriceList(product, allEntites, isRKeeper, new ExportFilter() {
                    @Override
                    public boolean includeEntity(PersistedEntity entity) {
                        if (mapping.getExternalKey(entity, ExportNotFoundBehavior.RETURN_NULL) == null) {
                            return false;
                        }
                        if (entity instanceof Product) {
                            final Product product = (Product)entity;
                            // Также пропускаем блюда (не модификаторы), у места приготовления которых нет external-key.
                            if (product.getType() != ProductType.MODIFIER) {
                                return mapping.getExternalKey(product.getPlaceType(), ExportNotFoundBehavior.RETURN_NULL) != null;
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean includeCookingPlaceType(CookingPlaceType cookingPlaceType) {
                        return mapping.getExternalKey(cookingPlaceType, ExportNotFoundBehavior.RETURN_NULL) != null;
                    }
                });
            }
            boolean isTaxCategoryFromPriceListLicensed = LicenseService.isModulePresent(
                    ModuleId.TAXCATEGORY_IN_PRICECHANGEORDER.getValue());
            putEntitiesToMenu(allEntites, extMenu, mapping, null, isTaxCategoryFromPriceListLicensed);

            // After conversion, every modifier item is marked as not included in the menu,
            // whatever the product said.
            for (ExternalMenuItem item : extMenu.menuItems) {
                if (item.getType() == EXTERNAL_MENU_ITEM_TYPE_MODIFIER.getId()) {
                    item.setIncludedInMenu(false);
                }
            }
        }

        fillExtraMenuValues(menuInfo, extMenu, mapping);
        extMenu.validate();
        return extMenu;
    }

    /**
     * Each section follows the same pattern: mark it skipped, then clear the mark only if the
     * request's flag is not TRUE. The fill helpers clear their own flag. A null menuInfo would
     * fail on the first read.
     */
    private static void fillExtraMenuValues(ExternalMenu menuInfo, ExternalMenu extMenu, ExportContext mapping) {
        extMenu.skipPaymentTypes = true;
        if (!TRUE.equals(menuInfo.skipPaymentTypes)) {
            fillPaymentTypes(mapping, extMenu, false);
        }
        extMenu.skipRemovalTypes = true;
        if (!TRUE.equals(menuInfo.skipRemovalTypes)) {
            fillRemovalTypes(mapping, extMenu, false);
        }
        extMenu.skipFastMenu = true;
        if (!TRUE.equals(menuInfo.skipFastMenu)) {
            extMenu.skipFastMenu = false;
            // In the chain edition no department is resolved, so ExternalFastMenuPage.toExternal
            // receives null quick labels.
            QuickLabels quickLabels = null;
            if (!EditionManager.INSTANCE.current().isChain()) {
                final DepartmentEntity department = RestoServiceLocator.get(EntityManager.class)
                                                                       .getSingleton(ServerInstance.class)
                                                                       .getCurrentNode()
                                                                       .getRmsDepartment();
                quickLabels = QuickLabels.getInstance(department, null, false);
            }
            extMenu.fastMenuPages = ExternalFastMenuPage.toExternal(quickLabels, mapping);
        }
        extMenu.skipDiscountInfo = true;
        if (!TRUE.equals(menuInfo.skipDiscountInfo)) {
            extMenu.skipDiscountInfo = false;
            extMenu.discountInfo = ExternalDiscountInfo.toExternal(mapping);
        }
    }

    /**
     * With includeDeleted false, only non-deleted removal types are read. Every caller in this
     * class passes false, and elements whose conversion returns null are dropped.
     */
    private static void fillRemovalTypes(ExportContext mapping, ExternalMenu extMenu, boolean includeDeleted) {
        extMenu.skipRemovalTypes = false;
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Collection<RemovalType> types = includeDeleted ? em.getAll(RemovalType.class)
                : em.getAllNotDeletedCopy(RemovalType.class);
        for (final RemovalType removalType : types) {
            ExternalRemovalType e = ExternalRemovalType.toExternal(removalType, mapping);
            if (e != null) {
                extMenu.removalTypes.add(e);
            }
        }
    }

    /**
     * Mirrors fillRemovalTypes for payment types, including clearing the skip flag before any
     * element is added.
     */
    private static void fillPaymentTypes(ExportContext mapping, ExternalMenu extMenu, boolean includeDeleted) {
        extMenu.skipPaymentTypes = false;
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Collection<PaymentType> types = includeDeleted ? em.getAll(PaymentType.class)
                : em.getAllNotDeletedCopy(PaymentType.class);
        for (final PaymentType paymentType : types) {
            ExternalPaymentType e = ExternalPaymentType.toExternal(paymentType, mapping);
            if (e != null) {
                extMenu.paymentTypes.add(e);
            }
        }
    }

    /**
     * Chain-only export of the price lists valid between the two dates for the given departments.
     * The department id is taken from the first department in the list and stays null for an empty
     * list. Payment and removal types are always filled, the fast menu is always skipped, and
     * discount info is left untouched, so its flag stays null.
     */
    @UsesDB
    public static ExternalMenu getPriceListForDepartments(ExportContext mapping, Date dateFrom, Date dateTo,
            List<DepartmentEntity> departments) {
        ExternalMenu extMenu = new ExternalMenu();
        extMenu.setDateFrom(dateFrom);

        // dateFrom is already stored on the local instance before this check, but the exception
        // means that instance is never returned.
        if (!EditionManager.INSTANCE.current().isChain()) {
            throw Exceptions.illegalState("Method should be called only in Chain edition");
        }
        if (!departments.isEmpty()) {
            extMenu.departmentId = departments.get(0).getDepartmentId();
        }
        extMenu.skipFastMenu = true;
        fillPaymentTypes(mapping, extMenu, false);
        fillRemovalTypes(mapping, extMenu, false);

        final Set<PersistedEntity> allEntites = new HashSet<>();

        // При обходе дерева продуктов надо иметь быстрый доступ цены к каждому продукту.
        final Map<Product, PriceListItem> productToPriceList = newHashMap();
        Map<PriceListItemKey, List<PriceListItem>> items = ProductsService.getPriceListItems(dateFrom, dateTo,
                departments, false);
        final boolean isRKeeper = mapping.isRKeeper();
        // A product listed by several price-list items ends up mapped to whichever item is
        // iterated last, so only that item's price and flags reach the menu item. The walk itself
        // is called once per item, but the set makes the repeats no-ops.
        for (Entry<PriceListItemKey, List<PriceListItem>> item : items.entrySet()) {
            for (PriceListItem priceListItem : item.getValue()) {
                Product product = priceListItem.getProduct();
                productToPriceList.put(product, priceListItem);
                addEntityToPriceList(product, allEntites, isRKeeper, null);
            }
        }

        extMenu.skipProductCategories = true;
        extMenu.skipCookingPlaceTypes = true;
        boolean isTaxCategoryFromPriceListLicensed = LicenseService.isModulePresent(
                ModuleId.TAXCATEGORY_IN_PRICECHANGEORDER.getValue());
        putEntitiesToMenu(allEntites, extMenu, mapping, productToPriceList, isTaxCategoryFromPriceListLicensed);

        extMenu.validate();
        return extMenu;
    }

    /**
     * Converts the gathered set by runtime type; the iteration order is whatever the HashSet
     * yields. Categories that fail to convert are dropped, and a cooking place that fails always
     * throws. A group or product that fails throws unless the client is the keys client. Any other
     * entity type throws UnknownTypeForExport.
     */
    @UsesDB
    private static void putEntitiesToMenu(Set<PersistedEntity> allEntites, ExternalMenu extMenu, ExportContext mapping,
            @Nullable Map<Product, PriceListItem> productToPriceListItem, boolean isTaxCategoryFromPriceListLicensed) {
        final boolean allowNullKeys = R_KEEPER_EXPORT_MENU_WITH_KEYS_CLIENT.getName().equals(extMenu.clientType);
        final boolean isRKeeper = mapping.isRKeeper();
        for (PersistedEntity entity : allEntites) {
            if (entity instanceof ProductCategory) {
                ExternalProductCategory c = ExternalProductCategory.toExternal((ProductCategory)entity, mapping);
                if (c != null) {
                    extMenu.productCategories.add(c);
                }
            } else if (entity instanceof CookingPlaceType) {
                ExternalCookingPlace cp = ExternalCookingPlace.toExternal((CookingPlaceType)entity, mapping);
                if (cp == null) {
                    throw new DisplayableException(
                            String.format(getMessage(NoKeySpecifiedObject), entity));
                }
                extMenu.cookingPlaces.add(cp);
            } else if (entity instanceof ProductGroup) {
                ExternalMenuGroup e = ExternalMenuGroup.toExternal((ProductGroup)entity, mapping);
                if (e != null) {
                    // Для R-Keeper'а надо обрезать родителей у групп модификаторов.
                    if (isRKeeper && e.getType() == EXTERNAL_MENU_GROUP_TYPE_MODIFIER.getId()) {
                        e.setParentId(null);
                    }
                    extMenu.menuGroups.add(e);
                } else if (!allowNullKeys) {
                    throw new DisplayableException(
                            String.format(getMessage(NoKeySpecifiedObject), entity));
                }
            } else if (entity instanceof Product) {
                Product product = (Product)entity;
                ExternalMenuItem menuItem = ExternalMenuItem.toExternal(product, mapping,
                        isTaxCategoryFromPriceListLicensed);
                if (menuItem != null) {
                    // Overrides apply only when a price map was passed
                    // (getPriceListForDepartments) and it holds this product. A null price keeps
                    // the product's own price, while the three flags are always copied.
                    if (productToPriceListItem != null) {
                        PriceListItem priceItem = productToPriceListItem.get(product);
                        if (priceItem != null) {
                            // Если цена в прайс-листе не указана, остается цена блюда.
                            if (priceItem.getPrice() != null) {
                                menuItem.setPrice(priceItem.getPrice());
                            }
                            menuItem.setIncludedInMenu(priceItem.isIncluded());
                            menuItem.setDishOfDay(priceItem.isDishOfDay());
                            menuItem.setFlyerProgram(priceItem.isFlyerProgram());
                        }
                    }
                    extMenu.menuItems.add(menuItem);
                } else if (!allowNullKeys) {
                    throw new DisplayableException(
                            String.format(getMessage(NoKeySpecifiedObject), entity));
                }
            } else {
                throw new DisplayableException(String.format(getMessage(UnknownTypeForExport), entity.getClass()
                        .getName()));
            }
        }
    }

    /**
     * @param entity    Заливаемое блюдо или группа.
     * @param allEntites Текущий список.
     */
    public static void addEntityToPriceList(ProductTreeEntity entity, Set<PersistedEntity> allEntites,
            boolean isRKeeper, @Nullable ExportFilter exportFilter) {
        // Добавляем без повторений, учитываем фильтрацию.
        if (entity == null) {
            return;
        }
        // Рекурсивно перебирать дальше не нужно, если продукт уже был обнаружен,
        // пользовательский фильтр предотвращает рекурсию,
        // из экспорта исключаем корневую группу.
        if (allEntites.contains(entity)) {
            // Checking the set before adding both removes duplicates and ends the recursion, so a
            // modifier that leads back to a product already visited does not loop.
            return;
        }
        // The chain root group is neither exported nor walked past, so the climb up from any
        // entity stops just below it.
        if (entity instanceof ProductGroup && ((ProductGroup)entity).isChainRoot()) {
            return;
        }
        if (exportFilter != null && !exportFilter.includeEntity(entity)) {
            return;
        }
        // The entity is added before recursing, so re-entrant calls reaching it again through
        // parents or modifiers return at the contains check.
        allEntites.add(entity);

        // Parents are added recursively. With isRKeeper true, a MODIFIERS group does not pull in
        // its parent: for a modifier group under a dish group, only the modifier group and its
        // contents are added.
        if (entity.getParent() != null) {
            // Для RKeeper'а надо обрезать родителя группы модификаторов.
            if (!isRKeeper || !(entity instanceof ProductGroup) ||
                    ((ProductGroup)entity).getType() != ProductGroupType.MODIFIERS) {
                addEntityToPriceList(entity.getParent(), allEntites, isRKeeper, exportFilter);
            }
        }

        // Only products add categories, cooking places and modifiers; groups contribute nothing
        // beyond their parent chain.
        if (!(entity instanceof ProductGroup) && (entity instanceof Product)) {
            Product product = (Product)entity;
            if (product.getCategory() != null) {
                // для модификаторов R-Keeper-а не нужна
                if ((product.getType() != ProductType.MODIFIER) || !isRKeeper) {
                    // The category goes straight into the set, with no filter check and no
                    // recursion, and only for non-modifiers when isRKeeper is true.
                    allEntites.add(product.getCategory());
                }
            }
            // The cooking place needs three things: it must be set, the product must not be a
            // modifier unless isRKeeper is false, and any filter must accept the cooking place
            // type.
            if ((product.getPlaceType() != null) && (product.getType() != ProductType.MODIFIER || !isRKeeper) &&
                    (exportFilter == null || exportFilter.includeCookingPlaceType(product.getPlaceType()))) {
                allEntites.add(product.getPlaceType());
            }
            // The parent group's stored type is rewritten: MODIFIERS under a modifier product,
            // PRODUCTS under any other product. This means the export writes to persisted groups,
            // through changeGroupType's transaction rule.
            if (product.getParent() != null) {
                changeGroupType(product.getParent(),
                        (product.getType() == ProductType.MODIFIER) ? ProductGroupType.MODIFIERS
                                : ProductGroupType.PRODUCTS);
            }

            // For a group modifier, the group is retyped as MODIFIERS and its direct child
            // products are walked. Its direct child groups are retyped and walked too, but walking
            // a group only climbs to its parent, so their own contents are not reached here. The
            // final call adds the modifier itself, whether it is a group or a product.
            if ((product.getAllModifiers() != null) && !product.getAllModifiers().isEmpty()) {
                for (ChoiceBinding choice : product.getAllModifiers()) {
                    if (choice.isGroupModifier()) {
                        // The cast assumes that a group modifier binding always holds a
                        // ProductGroup; any other type would raise a ClassCastException.
                        ProductGroup modifierGroup = (ProductGroup)choice.getModifier();
                        changeGroupType(modifierGroup, ProductGroupType.MODIFIERS);
                        for (Product mod : modifierGroup.getChildProducts()) {
                            addEntityToPriceList(mod, allEntites, isRKeeper, exportFilter);
                        }
                        for (ProductGroup gr : modifierGroup.getChildGroups()) {
                            changeGroupType(gr, ProductGroupType.MODIFIERS);
                            addEntityToPriceList(gr, allEntites, isRKeeper, exportFilter);
                        }
                    }
                    addEntityToPriceList(choice.getModifier(), allEntites, isRKeeper, exportFilter);
                }
            }
        }
    }

    /**
     * Writes only when the type differs, so repeated calls for the same group cost nothing.
     * Outside a transaction it opens its own; inside one the change joins the caller's
     * transaction.
     */
    private static void changeGroupType(final ProductGroup group, final ProductGroupType type) {
        if (group.getType() != type) {
            if (!RestoServiceLocator.get(EntityManager.class).isInsideTransaction()) {
                RestoServiceLocator.get(EntityManager.class).runTransacted(() -> group.setType(type));
            } else {
                group.setType(type);
            }
        }
    }

    public void setSkipNomenclature(Boolean skipNomenclature) {
        this.skipNomenclature = skipNomenclature;
    }

    @org.jetbrains.annotations.NotNull
    public List<CookingPlaceType> updateCookingPlaces(ImportResolvingStrategy resolvingStrategy) {
        List<CookingPlaceType> cookingPlaceUpdateList = Lists.newArrayList();
        CookingPlaceType cookingPlaceType;
        for (ExternalCookingPlace extCookingPlace : getCookingPlaces()) {
            cookingPlaceType = extCookingPlace.toInternal(resolvingStrategy);
            cookingPlaceUpdateList.add(cookingPlaceType);
        }
        return cookingPlaceUpdateList;
    }

    @org.jetbrains.annotations.NotNull
    public List<ProductCategory> updateProductCategories(ImportResolvingStrategy resolvingStrategy) {
        List<ProductCategory> categoryUpdateList = Lists.newArrayList();
        ProductCategory productCategory;
        for (ExternalProductCategory category : getProductCategories()) {
            productCategory = category.toInternal(resolvingStrategy);
            categoryUpdateList.add(productCategory);
        }
        return categoryUpdateList;
    }

    @org.jetbrains.annotations.NotNull
    public List<Product> updateMenuItems(ImportResolvingStrategy resolvingStrategy) {
        List<Product> productUpdateList = Lists.newArrayList();
        Product product;
        for (ExternalMenuItem menuItem : getMenuItems()) {
            product = menuItem.toInternal(resolvingStrategy);
            productUpdateList.add(product);
        }
        return productUpdateList;
    }

    @org.jetbrains.annotations.NotNull
    public List<ProductGroup> updateMenuGroups(ImportResolvingStrategy resolvingStrategy) {
        List<ProductGroup> productGroupUpdateList = Lists.newArrayList();
        ProductGroup productGroup;
        for (ExternalMenuGroup menuGroup : getMenuGroups()) {
            // Groups, payment types and removal types go through static toInternal helpers, while
            // cooking places, categories and items call toInternal on the element.
            productGroup = ExternalMenuGroup.toInternal(menuGroup, resolvingStrategy);
            productGroupUpdateList.add(productGroup);
        }
        return productGroupUpdateList;
    }

    @org.jetbrains.annotations.NotNull
    public List<PaymentType> updatePaymentTypes(ImportResolvingStrategy resolvingStrategy) {
        List<PaymentType> paymentUpdateList = Lists.newArrayList();
        for (ExternalPaymentType extPaymentType : getPaymentTypes()) {
            PaymentType type = ExternalPaymentType.toInternal(extPaymentType, resolvingStrategy);
            paymentUpdateList.add(type);
        }
        return paymentUpdateList;
    }


    /**
     * Returns nothing; the result consists only of what ExternalMenuItem.setModifiers does for
     * each item, so the items' modifiers must be resolvable through the strategy when it runs.
     */
    public void updateModifiers(ImportResolvingStrategy resolvingStrategy) {
        for (ExternalMenuItem menuItem : getMenuItems()) {
            ExternalMenuItem.setModifiers(menuItem, resolvingStrategy);
        }
    }

    /**
     * The list is local and never returned, so only what ExternalFastMenuPage.toInternal does
     * itself takes effect, and that happens only when the fast menu is not skipped.
     */
    public void updateFastMenu(ImportResolvingStrategy resolvingStrategy) {
        List<QuickLabels> quickLabelUpdateList = Lists.newArrayList();
        if (!shouldSkipFastMenu()) {
            quickLabelUpdateList.add(ExternalFastMenuPage.toInternal(getFastMenuPages(), resolvingStrategy));
        }
    }

    public List<RemovalType> updateRemovalTypes(ImportResolvingStrategy resolvingStrategy) {
        List<RemovalType> removalUpdateList = Lists.newArrayList();
        for (ExternalRemovalType remType : getRemovalTypes()) {
            removalUpdateList.add(ExternalRemovalType.toInternal(remType, resolvingStrategy));
        }
        return removalUpdateList;
    }

    /**
     * Works on deep clones of the non-deleted settings that have a related type and returns those
     * clones without saving them. For each external payment type, a non-null fiscal flag removes
     * the resolved type from every settings object that lists it, and a null flag adds it where it
     * is missing. For example, a payment type with fiscal TRUE is removed from every settings
     * object that has it.
     */
    public Collection<IikoNetSettings> updateIikoNetSettings(ImportResolvingStrategy resolvingStrategy) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Collection<IikoNetSettings> iikoNetSettingsList = em.getAllNotDeletedCopy(IikoNetSettings.class).stream()
                .filter(settings -> settings.getRelatedType() != null)
                .map(settings -> EntityUtil.deepClone(settings))
                .collect(Collectors.toList());

        for (ExternalPaymentType externalPaymentType : getPaymentTypes()) {
            Boolean isFiscal = externalPaymentType.getFiscal();
            // The resolver is asked for the payment type by the decimal string of the external id,
            // so an id of 12 is looked up as "12".
            String key = String.valueOf(externalPaymentType.getId());
            PaymentType paymentType = resolvingStrategy.tryGetEntity(PaymentType.class, key);

            for (IikoNetSettings iikoNetSettings : iikoNetSettingsList) {
                if (isFiscal != null && iikoNetSettings.getApplicablePaymentTypes().contains(paymentType)) {
                    iikoNetSettings.removeApplicablePaymentType(paymentType);
                } else if (isFiscal == null && !iikoNetSettings.getApplicablePaymentTypes().contains(paymentType)) {
                    iikoNetSettings.addApplicablePaymentType(paymentType);
                }
            }
        }
        return iikoNetSettingsList;
    }

    /**
     * Lists only identifying fields and flags, not the collections, so the info log in toExternal
     * stays one short line.
     */
    @Override
    public String toString() {
        return "ExternalMenu"
                + ", departmentId: " + departmentId
                + ", clientType: " + clientType
                + ", conception: " + conceptionCode
                + ", idAsExternalKey: " + idAsExternalKey
                + ", skipNomenclature: " + skipNomenclature
                + ", skipCookingPlaceTypes: " + skipCookingPlaceTypes
                + ", skipPaymentTypes: " + skipPaymentTypes
                + ", skipRemovalTypes: " + skipRemovalTypes
                + ", skipProductCategories: " + skipProductCategories
                + ", skipFastMenu: " + skipFastMenu
                + ", skipDiscountInfo: " + skipDiscountInfo;
    }

    /**
     * Runs only for client types that MappingExportContext.isRKeeper accepts. Groups and items of
     * one kind share a single key map, so a dish group and a dish with the same id collide. For
     * example, group 5 and dish 5 fail as a duplicate. An item's group must be a group of the same
     * kind, so a dish placed in a modifier group fails the parent check.
     */
    public void validate() {
        if (!MappingExportContext.isRKeeper(clientType)) {
            return;
        }
        Map<Integer, ExternalMenuGroup> dishGroups = Maps.newHashMap();
        Map<Integer, ExternalMenuGroup> modifierGroups = Maps.newHashMap();
        Map<Integer, String> dishes = Maps.newHashMap();
        Map<Integer, String> modifiers = Maps.newHashMap();

        // Фиксиуруем ключи, и смотрим, имеют ли ключи родителей.
        for (ExternalMenuGroup item : getMenuGroups()) {
            if (item.getType() == EXTERNAL_MENU_GROUP_TYPE_MODIFIER.getId()) {
                putKey(modifiers, item.getId(), item.getName(), item.getParentId(), MappingConst.R_KEEPER_MODIFIER.getName());
                modifierGroups.put(item.getId(), item);
            } else {
                putKey(dishes, item.getId(), item.getName(), item.getParentId(), MappingConst.R_KEEPER_DISH.getName());
                dishGroups.put(item.getId(), item);
            }
        }
        for (ExternalMenuItem item : getMenuItems()) {
            if (item.getType() == EXTERNAL_MENU_ITEM_TYPE_MODIFIER.getId()) {
                putKey(modifiers, item.getId(), item.getName(), item.getGroupId(), MappingConst.R_KEEPER_MODIFIER.getName());
                checkParent(modifierGroups, item.getId(), item.getName(), item.getGroupId(), MappingConst.R_KEEPER_MODIFIER.getName());
            } else {
                putKey(dishes, item.getId(), item.getName(), item.getGroupId(), MappingConst.R_KEEPER_DISH.getName());
                checkParent(dishGroups, item.getId(), item.getName(), item.getGroupId(), MappingConst.R_KEEPER_DISH.getName());
            }
        }

        // проверяем на зацикливание
        for (ExternalMenuGroup item : getMenuGroups()) {
            if (item.getType() == EXTERNAL_MENU_GROUP_TYPE_MODIFIER.getId()) {
                validateObsession(item, modifierGroups);
            } else {
                validateObsession(item, dishGroups);
            }
        }
    }

    /**
     * A null parent id counts as top level and passes. Otherwise the parent must be among the
     * groups of the same kind collected earlier in validate.
     */
    private static void checkParent(@org.jetbrains.annotations.NotNull Map<Integer, ExternalMenuGroup> groups,
            int key,
            @Nullable String name,
            Integer parentId,
            @org.jetbrains.annotations.NotNull String tableName) {
        if (parentId == null) {
            return;
        }
        ExternalMenuGroup group = groups.get(parentId);
        if (group == null) {
            LOG.error.format("Not found parent for table: %s, key: %d", tableName, key);
            throw error(NotFoundParentForTable, tableName, key, name, parentId);
        }
    }

    /**
     * A duplicate is detected through the previous name returned by Map.put. A key equal to its
     * own parent id is rejected as well; for example, key 7 with parent 7 throws HaveSameParent.
     */
    private static void putKey(
            @org.jetbrains.annotations.NotNull Map<Integer, String> keys,
            int key,
            @Nullable String name,
            Integer parentId,
            @org.jetbrains.annotations.NotNull String tableName) {
        String oldName = keys.put(key, name);
        if (oldName != null) {
            LOG.error.format("Found key duplication for table: %s, key: %d", tableName, key);
            throw error(FoundKeyDuplicationForTable, tableName, key, name, oldName);
        }
        if (parentId != null && key == parentId) {
            LOG.error.format("Item: %d, name: %s have same parent", key, name);
            throw error(HaveSameParent, key, name);
        }
    }

    /**
     * Climbs the parent chain and throws when a parent is missing from the map, when the chain
     * returns to the starting group, or when it reaches a group already seen. For A→B→C→B, B and C
     * are recorded, and the second arrival at B throws. Without the visited set, that loop would
     * never end because it does not pass through A.
     */
    private static void validateObsession(@org.jetbrains.annotations.NotNull final ExternalMenuGroup item,
            @org.jetbrains.annotations.NotNull final Map<Integer, ExternalMenuGroup> groups) {

        // пройденные группы, чтобы не зависнуть на цикле, не проходящем через item
        Set<Integer> visited = new HashSet<>();
        ExternalMenuGroup group = item;
        while (group.getParentId() != null) {
            ExternalMenuGroup parentGroup = groups.get(group.getParentId());
            if (parentGroup == null) {
                LOG.error.format("Failed find parent for group: %d, name: %s", group.getId(), group.getName());
                throw error(FailedFindParentForGroup, group.getId(), group.getName());
            }
            if (parentGroup.getId() == item.getId() || !visited.add(parentGroup.getId())) {
                LOG.error.format("Find obsession for group: %d, name: %s", group.getId(), group.getName());
                throw error(FindObsessionForGroup, group.getId(), group.getName());
            }
            group = parentGroup;
        }
    }

    @org.jetbrains.annotations.NotNull
    public static PaymentSystem getPlastekPaymentSystem() {
        return PLASTEK_PAYMENT_SYSTEM;
    }

    @org.jetbrains.annotations.NotNull
    public static PaymentSystem getIikoNetPaymentSystem() {
        return IIKO_NET_PAYMENT_SYSTEM;
    }

    /**
     * Платежный тип iikoNet
     *
     * @return null, если такой платежный тип не найден
     */
    @Nullable
    public static NonCashPaymentType getIikoNetPaymentType() {
        // Returns the first non-deleted non-cash type whose payment system equals the one cached
        // at class load, in the order the entity manager yields them. Objects.equal handles a null
        // payment system without throwing.
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (NonCashPaymentType nonCashPaymentType : em.getAllNotDeletedCopy(NonCashPaymentType.class)) {
            if (Objects.equal(nonCashPaymentType.getPaymentSystem(), getIikoNetPaymentSystem())) {
                return nonCashPaymentType;
            }
        }
        return null;
    }
}
