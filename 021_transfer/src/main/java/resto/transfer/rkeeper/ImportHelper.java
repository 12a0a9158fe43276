/*
 * Imports an R-Keeper menu into the store's product tree. Categories, dish groups, dishes,
 * modifier groups and modifiers become ProductCategory, ProductGroup and Product entities, each
 * tied to its R-Keeper id by a MappingElement. importMenu reads settings, resolves defaults and
 * loads existing mappings. It then walks either only the items sold in the given sessions,
 * together with their parent groups and modifier groups, or the whole menu. The process methods
 * share per-run state: productsMap and modifiersMap stop an id being processed twice, the mapping
 * tables grow through addMappingKey, and changed entities collect in enitiesToImport. Nothing is
 * saved until importUpdates, which sets parents, saves entities and new mappings, and removes
 * conflicted mappings.
 */
package resto.transfer.rkeeper;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.store.AccountingCategory;
import resto.back.store.AssemblyChart;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductGroupType;
import resto.back.store.ProductTreeEntity;
import resto.back.store.ProductType;
import resto.back.store.dao.AssemblyChartDao;
import resto.caller.TerminalSessionImpl;
import resto.config.Conception;
import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.ChoiceBinding;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.transfer.ExternalCafeSession;
import resto.transfer.ExternalOrder;
import resto.transfer.ExternalOrderItem;
import resto.transfer.MappingConst;
import resto.transfer.MappingElement;
import resto.transfer.dao.TransferDao;
import resto.transfer.settings.MappingConfig;
import resto.transfer.settings.RkeeperIntegrationConfig;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Transformation data from RKeeper to store group
 */
public class ImportHelper {

    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * constant interval dates from beginning of the time
     */
    final private static IntervalCriteria<Date> ALL_DATES = IntervalCriteria.all();

    /**
     * Assigned by importMenu before any other method reads it; every lookup by R-Keeper id (sifr)
     * goes through its active, deleted, modifier and category maps.
     */
    @NotNull
    private RKeeperMenu menu;

    /**
     * Conception in which create import objects
     */
    @Nullable
    private Conception conception;

    /**
     * Default store place for products
     */
    @Nullable
    private ProductGroup conceptionGroup;

    /**
     * Default cooking place type for products
     */
    @Nullable
    private CookingPlaceType defaultCookingPlaceType;

    /**
     * Default for accounting category
     */
    @NotNull
    private AccountingCategory defaultAccountingCategory;

    /**
     * Standard unit of measurement
     */
    private MeasureUnit measureUnitPortion;

    /**
     * Existing mappings by guide to rkeeper item
     */
    private final Map<Guid, MappingElement> mappingToGuid = Maps.newHashMap();

    /**
     * Existing mappings by table name and rkeeper id
     */
    private final Map<String, Map<Integer, MappingElement>> mappings = Maps.newHashMap();

    /**
     * Simple referent to mapped dishes
     */
    private Map<Integer, MappingElement> dishesElements;

    /**
     * Conflict existing mappings
     */
    private final Collection<MappingElement> conflictedMappings = Sets.newHashSet();

    /**
     * Entities to create or update in store
     */
    private final Map<Guid, PersistedEntity> enitiesToImport = Maps.newHashMap();

    /**
     * Entities to create mapping
     */
    private final List<MappingElement> newMappings = Lists.newArrayList();

    /**
     * Elements map by remote ID
     */
    private final Map<Integer, ProductTreeEntity> productsMap = Maps.newHashMap();
    /**
     * Modifier groups and modifiers already handled in this run, keyed by R-Keeper id; like
     * productsMap it short-circuits repeated processing and later drives the modifier pass of
     * makeMenuItemsHierarhy.
     */
    private final Map<Integer, ProductTreeEntity> modifiersMap = Maps.newHashMap();

    /**
     * List items which replace removed existing once.
     */
    private final Map<Integer, Set<Integer>> replacesMap = Maps.newHashMap();

    /**
     * Taken from the service locator at the start of importMenu; every entity lookup by native id
     * goes through it.
     */
    private EntityManager em;

    /**
     * Read from the mapping settings on each import; it decides category renaming, menu inclusion
     * and cooking place reassignment.
     */
    private RkeeperIntegrationConfig config;

    /**
     * Load menu to store
     * @param rkMenu input menu from rkeeper
     * @param sessions current session to filter import items, may be <b>null</b>
     */
    public void importMenu(@NotNull RKeeperMenu rkMenu, @Nullable List<ExternalCafeSession> sessions) {
        // The settings are reloaded on every import, so config always reflects their current state
        // when the process methods consult it.
        MappingConfig.INSTANCE.load();
        config = MappingConfig.INSTANCE.getRkeeperIntegrationConfig();
        em = RestoServiceLocator.get(EntityManager.class);
        menu = rkMenu;
        // initImport must come before initMappings, because the mapping query is filtered by the
        // conception that initImport resolves; initImport also fills replacesMap, which
        // processProduct reads.
        initImport();
        initMappings();
        // With sessions, only sold items and their dependencies are imported, but
        // processDeletedAndReplaces still runs over the whole deleted list. Without sessions,
        // modifiers are loaded before products so modifier groups are already registered when
        // addModifiers looks them up; loadProducts ends with processDeletedAndReplaces itself.
        if (sessions != null) {
            loadFromSessions(sessions);
            processDeletedAndReplaces();
        } else {
            loadCategories();
            loadModifiers();
            loadProducts();
        }
        // Both branches only gather changes in memory; this call is where they are written.
        importUpdates();
    }

    /**
     * makeMenuItemsHierarhy runs before the save loop because reparenting can add more entities to
     * enitiesToImport; saving first would leave those parent changes unsaved.
     */
    private void importUpdates() {
        LOG.info("Created/updated: " + enitiesToImport.size());
        makeMenuItemsHierarhy();

        // Store to database
        final Date currentDate = new Date();
        // One user and one timestamp are stamped on every entity saved in this run.
        final User currentUser = TerminalSessionImpl.getUserSafe();
        for (PersistedEntity entity : enitiesToImport.values()) {
            // Only product tree entities carry a modifying user; other entities such as categories
            // get just the modified date.
            if (entity instanceof ProductTreeEntity)
                ((ProductTreeEntity) entity).setUserModified(currentUser);
            entity.setModified(currentDate);
            entity.mergeSaveOrUpdate();
        }
        LOG.info("created external keys: " + newMappings.size());
        // Mappings are saved after the entities, since each one refers to an entity by its native
        // id.
        for (MappingElement element : newMappings) {
            element.mergeSaveOrUpdate();
        }
        // Conflicted mappings are those that lost their key to another mapping, either in
        // initMappings or in addMappingKey.
        if (!conflictedMappings.isEmpty()) {
            LOG.warn.format("Find conflicted mappings: %s", conflictedMappings.size());
            for (MappingElement element : conflictedMappings) {
                // The entity's name is prefixed while its mapping still points at it; the mapping
                // row is then reloaded by id and deleted, so the entity is no longer linked to
                // R-Keeper.
                markNameAsConflicted(element);
                em.delete(em.getStrict(MappingElement.class, element.getId()));
            }
        }
        LOG.info("Import finished");
    }

    /**
     * Load information only about items included in session
     * @param sessions sessions with sold items
     */
    private void loadFromSessions(@NotNull List<ExternalCafeSession> sessions) {
        // Sold ids are split into dish ids and modifier ids; an item counts as a modifier when
        // flagged so or when it was sold attached to another item.
        Set<Integer> modifiersInSales = Sets.newHashSet();
        Set<Integer> dishesInSales = Sets.newHashSet();
        for (ExternalCafeSession session : sessions) {
            for (ExternalOrder order : session.getOrders()) {
                for (ExternalOrderItem item : order.getItems()) {
                    if (item.isModifier() || item.getSoldWithItemNumber() != null) {
                        modifiersInSales.add(item.getDishId());
                    } else {
                        dishesInSales.add(item.getDishId());
                    }
                }
            }
        }
        Set<Integer> dishesNotExist = Sets.newHashSet();
        Set<Integer> modifiersNotExist = Sets.newHashSet();
        // A sold dish that is missing from the active items, or is a group there, is looked up
        // among deleted items. If found, it is imported as deleted together with its group chain;
        // otherwise it is only counted as missing.
        for (int dish : dishesInSales) {
            RKeeperItem item = menu.getMenuItems().get(dish);
            if (item == null || item.isGroup()) {
                item = menu.getMenuItemsDeleted().get(dish);
                if (item != null) {
                    processDeletedProductDeep(item);
                } else
                    dishesNotExist.add(dish);
            }
            else
                processProductDeep(item);
        }
        // Modifiers are looked up only among active modifiers. An id that is a modifier group, or
        // is absent, is counted as missing.
        for (int modifier : modifiersInSales) {
            RKeeperItem item = menu.getModifiers().get(modifier);
            if (item == null || item.isModifierGroup())
                modifiersNotExist.add(modifier);
            else
                processModifierDeep(item);
        }
        // Missing items are only logged by count; the import still goes on with everything that
        // was found.
        if (!dishesNotExist.isEmpty() || !modifiersNotExist.isEmpty())
            LOG.error.format("Munu not full: dishesNotExist=%d, modifiersNotExist=%d", dishesNotExist.size(), modifiersNotExist.size());
    }

    /**
     * Load categories for products in store
     */
    private void loadCategories() {
        // Deleted categories are skipped unless the menu asks for deleted items to be loaded.
        for (RKeeperItem category : menu.getCategories().values()) {
            if (!menu.isLoadDeleted() && category.isDeleted())
                continue;
            processCategory(category);
        }
    }

    /**
     * Transform rkeeper category to store
     * @param category from rkeeper
     * @return new of existed category
     */
    private ProductCategory processCategory(@NotNull RKeeperItem category) {
        // The existing category is found through its R-Keeper mapping. A new one copies the name
        // and deleted flag. An existing one is queued when its deleted flag differs, or when
        // renaming is enabled and its name differs. For example, with renaming off, a changed name
        // and an equal deleted flag leave the category untouched and unqueued.
        ProductCategory productCategory = findElement(ProductCategory.class, category.getSifr(), false);
        if (productCategory == null) {
            productCategory = new ProductCategory(Guid.next(), category.getName());
            productCategory.setDeleted(category.isDeleted());
            addToImport(productCategory, category.getSifr());
        } else if ((config.isRenameProductCategory() &&
                !Objects.equal(productCategory.getName(), category.getName())) ||
                   productCategory.isDeleted() != category.isDeleted()) {
            if (config.isRenameProductCategory())
                productCategory.setNameLocal(category.getName());
            productCategory.setDeleted(category.isDeleted());
            addToImport(productCategory, category.getSifr());
        }
        return productCategory;
    }

    /**
     * Load modifiers from rkeeper menu
     */
    private void loadModifiers() {
        for (RKeeperItem item : menu.getModifiers().values()) {
            // An item is processed when it is active, or when deleted items are to be loaded; the
            // modifier-group flag decides between group and modifier handling.
            if (!item.isDeleted() || menu.isLoadDeleted()) {
                if (item.isModifierGroup())
                    processModifierGroup(item);
                else
                    processModifier(item);
            }
        }
    }

    /**
     * Transform rkeeper modifier group to store
     * @param item from rkeeper
     * @return new or existed group
     */
    private ProductGroup processModifierGroup(@NotNull RKeeperItem item) {
        // Groups and modifiers share modifiersMap; only a cached ProductGroup short-circuits here,
        // and an entry of another type for this id is processed anew and overwritten.
        ProductTreeEntity productTreeEntity = modifiersMap.get(item.getSifr());
        if (productTreeEntity != null && productTreeEntity instanceof ProductGroup)
            return (ProductGroup) productTreeEntity;

        // The group number is the group prefix, the conception code, an underscore and the id; for
        // example, conception code C1 and id 15 give the prefix followed by C1_15.
        String num = getModifierGroupPrefix(item.getSifr());

        // isModifier true selects the modifier mapping table, so a modifier group never resolves
        // through a dish group mapping with the same id.
        ProductGroup group = findElement(ProductGroup.class, item.getSifr(), true);
        if (group == null) {
            // A new group starts under conceptionGroup; its real parent is assigned later by
            // makeMenuItemsHierarhy from the R-Keeper parent id.
            group = new ProductGroup(conceptionGroup, item.getName(), null, false);
            group.setUserCreated(TerminalSessionImpl.getUserSafe());
            group.setNum(num);
            group.setType(ProductGroupType.MODIFIERS);
            group.setLocalId(item.getSifr());
            group.setDeleted(item.isDeleted());
            addToImport(group, item.getSifr());
        }
        else if (!Objects.equal(group.getName(), item.getName()) ||
                 !Objects.equal(group.getNum(), num) ||
                  group.isDeleted() != item.isDeleted() ||
                  group.getType() != ProductGroupType.MODIFIERS) {
            // An existing group is rewritten and queued when any of name, number, deleted flag or
            // type differs; otherwise it is only cached.
            group.setDeleted(item.isDeleted());
            group.setNameLocal(item.getName());
            group.setNum(num);
            group.setType(ProductGroupType.MODIFIERS);
            addToImport(group, item.getSifr());
        }
        // Cached whether or not it changed, so later addModifiers and loadModifierGroup calls
        // reuse this object.
        modifiersMap.put(item.getSifr(), group);
        return group;
    }

    /**
     * Transform rkeeper modifier to store
     * @param item from rkeeper
     * @return new or existed modifier
     */
    @NotNull
    private Product processModifier(@NotNull RKeeperItem item) {
        ProductTreeEntity productTreeEntity = modifiersMap.get(item.getSifr());
        if (productTreeEntity != null && productTreeEntity instanceof Product) {
            return (Product) productTreeEntity;
        }

        // The modifier prefix gives modifiers their own number space, apart from dishes and groups
        // with the same id.
        String num = getModifierPrefix(item.getSifr());

        Product product = findElement(Product.class, item.getSifr(), true);
        if (product == null) {
            product = new Product(Guid.next(),
                    ProductType.MODIFIER, item.getName(),
                    measureUnitPortion, num);
            product.setUserCreated(TerminalSessionImpl.getUserSafe());
            product.setParent(conceptionGroup);
            // Modifiers take the real price from the item, while dishes use the plain price.
            product.setDefaultSalePrice(item.getRealPrice());
            // Modifiers are kept out of the menu by default; an existing modifier with menu
            // inclusion switched on is reset by the update branch below.
            product.setDefaultIncludedInMenu(false);
            product.setLocalId(item.getSifr());
            product.setDeleted(item.isDeleted());
            product.setAccountingCategory(defaultAccountingCategory);
            addToImport(product, item.getSifr());
        } else if (!Objects.equal(product.getName(), item.getName()) ||
              !Objects.equal(product.getNum(), num) ||
              product.isDeleted() != item.isDeleted() ||
              !DecimalUtils.areEqual(product.getDefaultSalePrice(), item.getRealPrice()) ||
              product.isDefaultIncludedInMenu() ||
              product.getType() != ProductType.MODIFIER ||
              product.getAccountingCategory() == null)
        {
            // All tracked fields are overwritten, but the accounting category is filled only when
            // empty, so a category chosen in the store is kept.
            product.setDeleted(item.isDeleted());
            product.setNameLocal(item.getName());
            product.setNum(num);
            product.setDefaultSalePrice(item.getRealPrice());
            product.setDefaultIncludedInMenu(false);
            product.setType(ProductType.MODIFIER);
            if (product.getAccountingCategory() == null)
                product.setAccountingCategory(defaultAccountingCategory);
            addToImport(product, item.getSifr());
        }
        modifiersMap.put(item.getSifr(), product);
        return product;
    }

    /**
     * Load products from menu, load deleted items if required
     */
    private void loadProducts() {
        // Active items are split by their group flag. Deleted items are classified separately,
        // because their own data may not tell whether they were groups.
        for (RKeeperItem item : menu.getMenuItems().values()) {
            if (item.isGroup())
                processProductGroup(item);
            else
                processProduct(item);
        }
        if (menu.isLoadDeleted()) {
            for (RKeeperItem item : menu.getMenuItemsDeleted().values()) {
                if (isDeletedMenuItemIsGroup(item))
                    processProductGroup(item);
                else
                    processDeletedProduct(item);
            }
        }
        // Runs after all products are processed, so replacement mappings are redirected only once
        // every live dish has its mapping key.
        processDeletedAndReplaces();
    }

    /**
     * Deleted item could be a group.
     * @param item deleted mode from menu
     * @return <b>true</b> if the deleted item is a group
     */
    private boolean isDeletedMenuItemIsGroup(@NotNull RKeeperItem item) {
        // With no category and no replacement, a deleted item is taken for a group, unless an
        // existing dish mapping says otherwise. For example, categ 0 with a mapping to a Product
        // gives false. A mapping whose entity no longer exists also gives false.
        boolean isGroup = item.getCateg() == 0 && item.getReplace() == null; //no category -> item could not be a product
        MappingElement mappingElement = dishesElements.get(item.getSifr());
        if (mappingElement != null) {
            PersistedEntity entity = em.get(PersistedEntity.class, mappingElement.getNativeElementId());
            isGroup = entity instanceof ProductGroup;
        }
        return isGroup;
    }

    /**
     * Try mark items which deleted in rkeeper as deleted. Set mapping to replaced items if required and name would be
     * marked as conflicted
     */
    private void processDeletedAndReplaces() {
        // Dish-group mappings are consulted only when no dish mapping exists for a deleted id.
        Map<Integer, MappingElement> groups = mappings.get(MappingConst.R_KEEPER_DISH_GROUP.getName());
        for (RKeeperItem item : menu.getMenuItemsDeleted().values()) {
            MappingElement mappingElement = dishesElements.get(item.getSifr());
            // A deleted item with no replacement marks its mapped entity as deleted, trying the
            // dish mapping first and the dish-group mapping second.
            if (item.getReplace() == null) {
                checkDeleted(ProductTreeEntity.class, mappingElement);
                if (mappingElement == null && groups != null) {
                    checkDeleted(ProductGroup.class, groups.get(item.getSifr()));
                }
                continue;
            }
            // When a deleted item and its live replacement map to different entities, the
            // replacement's mapping is moved onto the deleted item's entity. The entity it used to
            // point at gets the deleted prefix. Replacements that are themselves deleted are left
            // alone.
            MappingElement replaceMappingElement = dishesElements.get(item.getReplace());
            if (replaceMappingElement != null && mappingElement != null &&
                  !Objects.equal(replaceMappingElement.getNativeElementId(),
                          mappingElement.getNativeElementId()) &&
                    !menu.getMenuItemsDeleted().containsKey(item.getReplace())) {
                LOG.error.format("Deleted menu item %d map to %s with replace %d map to another product %s",
                        item.getSifr(),
                        em.get(ProductTreeEntity.class, mappingElement.getNativeElementId()),
                        item.getReplace(),
                        em.get(ProductTreeEntity.class, replaceMappingElement.getNativeElementId()));
                markNameAsConflicted(replaceMappingElement);
                replaceMappingElement.setNativeElementId(mappingElement.getNativeElementId());
                // Saved at once rather than through newMappings; the same object sits in
                // dishesElements, so later lookups in this run see the new target.
                replaceMappingElement.mergeSaveOrUpdate();
            }
        }
    }

    /**
     * Only an existing entity that is not yet deleted is flagged and queued. It goes straight into
     * enitiesToImport without a mapping key, because it was found through an existing mapping.
     */
    private <T extends ProductTreeEntity> void checkDeleted(@NotNull Class<T> cls, @Nullable MappingElement mappingElement) {
        if (mappingElement == null)
            return;
        T product = em.get(cls, mappingElement.getNativeElementId());
        if (product != null && !product.isDeleted()) {
            product.setDeleted(true);
            enitiesToImport.put(product.getId(), product);
        }
    }

    /**
     * Transform rkeeper group to store group
     * @param item from rkeeper
     * @return new or existed group
     */
    @NotNull
    private ProductGroup processProductGroup(@NotNull RKeeperItem item) {
        // Any ProductGroup already cached for this id is returned unchanged, which also stops
        // repeated parent walks from reprocessing shared groups.
        ProductTreeEntity productTreeEntity = productsMap.get(item.getSifr());
        if (productTreeEntity instanceof ProductGroup) {
            return (ProductGroup) productTreeEntity;
        }
        // A group counts as deleted when its id appears in the deleted map, whatever its own flag
        // says.
        RKeeperItem itemDeleted = menu.getMenuItemsDeleted().get(item.getSifr());
        boolean isDeleted = itemDeleted != null;

        // Dish groups and modifier groups use the same group prefix; they are kept apart only by
        // their mapping tables.
        String num = getDishGroupPrefix(item.getSifr());

        // isModifier false selects the dish-group mapping table.
        ProductGroup group = findElement(ProductGroup.class, item.getSifr(), false);
        if (group == null) {
            group = new ProductGroup(conceptionGroup, item.getName(), null, false);
            group.setUserCreated(TerminalSessionImpl.getUserSafe());
            group.setNum(num);
            group.setCode(item.getCode());
            group.setType(ProductGroupType.PRODUCTS);
            group.setLocalId(item.getSifr());
            group.setDeleted(isDeleted);
            addToImport(group, item.getSifr());
        }
        else if (!Objects.equal(group.getName(), item.getName()) ||
                 !Objects.equal(group.getNum(), num) ||
                 !Objects.equal(group.getCode(), item.getCode()) ||
                 group.getType() != ProductGroupType.PRODUCTS ||
                 group.isDeleted() != isDeleted) {
            group.setNameLocal(item.getName());
            group.setNum(num);
            group.setCode(item.getCode());
            group.setType(ProductGroupType.PRODUCTS);
            group.setDeleted(isDeleted);
            addToImport(group, item.getSifr());
        }
        productsMap.put(item.getSifr(), group);
        return group;
    }

    /**
     * Transform rkeeper item to store with all dependence: groups and modifiers.
     * May be one modifiers group set only
     * @param item product
     * @return new or exited product
     */
    @NotNull
    private Product processProductDeep(@NotNull RKeeperItem item) {
        // Each loadGroup call processes one ancestor and returns its parent id, so the loop
        // creates the whole group chain up to the root (0). It stops early when an ancestor can't
        // be found.
        int key = item.getParent();
        while (key != 0) {
            key = loadGroup(key);
        }
        // The modifier group is processed up front so that addModifiers can find it. A link with
        // no matching modifier is skipped here.
        RKeeperItem modifierGroupItem = item.getLink() != 0 ? menu.getModifiers().get(item.getLink()) : null;
        if (modifierGroupItem != null)
            processModifierGroup(modifierGroupItem);
        return processProduct(item);
    }

    /**
     * Same <b>processProductDeep</b> for deleted product
     * @param item product
     * @return new or exited product
     * @see #processProductDeep(resto.transfer.rkeeper.RKeeperItem)
     */
    @NotNull
    private Product processDeletedProductDeep(@NotNull RKeeperItem item) {
        // Same ancestor walk as for active dishes; deleted dishes get no modifier group processing
        // here.
        int key = item.getParent();
        while (key != 0) {
            key = loadGroup(key);
        }
        return processDeletedProduct(item);
    }

    /**
     * Process modifier and all his dependencies
     * @param item modifier
     * @return new or existed modifier
     */
    @NotNull
    private Product processModifierDeep(@NotNull RKeeperItem item) {
        // Modifier ancestors are walked through loadModifierGroup, which searches active modifiers
        // only.
        int key = item.getParent();
        while (key != 0) {
            key = loadModifierGroup(key);
        }
        return processModifier(item);
    }

    /**
     * Load one product group
     * @param key parent key
     * @return parent of parent or 0
     */
    private int loadGroup(int key) {
        // An active group is preferred. Otherwise a deleted item with that id is processed as a
        // group whatever its flags; if neither exists, a warning is logged and 0 ends the caller's
        // walk.
        RKeeperItem item = menu.getMenuItems().get(key);
        if (item != null && item.isGroup()) {
            processProductGroup(item);
            return item.getParent();
        }
        item = menu.getMenuItemsDeleted().get(key);
        if (item != null) {
            processProductGroup(item);
            return item.getParent();
        }
        LOG.warn.format("Failed find group: %s", key);
        return 0;
    }

    /**
     * Load one modifier group
     * @param key parent key
     * @return parent of parent or 0
     */
    private int loadModifierGroup(int key) {
        // There is no deleted-modifier fallback; an id that is not an active modifier group ends
        // the walk with 0.
        RKeeperItem item = menu.getModifiers().get(key);
        if (item != null && item.isModifierGroup()) {
            processModifierGroup(item);
            return item.getParent();
        }
        LOG.warn.format("Failed find modifier group: %s", key);
        return 0;
    }

    /**
     * Checks duplicated existed products and get id with linked assembly chart if it possible.
     * @param product in store
     * @param dish current id from rkeeper
     * @param deletedDish last deleted id from rkeeper
     * @return native or duplicated
     */
    @NotNull
    private Product checkDuplicated(@NotNull Product product, int dish, int deletedDish) {
        // This applies only when the live dish id and a deleted id it replaces map to different
        // entities. The product comes from the deleted mapping, the candidate duplicate from the
        // live mapping.
        MappingElement mappingDeleted, mappingPresent;
        mappingPresent = dishesElements.get(dish);
        mappingDeleted = dishesElements.get(deletedDish);
        if (mappingDeleted != null && mappingPresent != null &&
           !Objects.equal(mappingPresent.getNativeElementId(), mappingDeleted.getNativeElementId())) {
            PersistedEntity duplicatedEntity = em.get(PersistedEntity.class, mappingPresent.getNativeElementId());
            if (duplicatedEntity != null && duplicatedEntity instanceof Product) {
                LOG.error.format("Find duplicated %s, id1=%s, id2=%s, key=%d", product, product.getId(), duplicatedEntity.getId(), dish);
                // If exactly one of the two is deleted, the live one wins. For example, product
                // deleted and duplicate active returns the duplicate.
                if (!product.isDeleted() && duplicatedEntity.isDeleted() ||
                    product.isDeleted() && !duplicatedEntity.isDeleted()) {
                    return !product.isDeleted() ? product : (Product)duplicatedEntity;
                } else {
                    //Search chart.
                    AssemblyChartDao assemblyChartDao = RestoServiceLocator.get(AssemblyChartDao.class);
                    Product duplicatedProduct = (Product) duplicatedEntity;
                    // When both have the same deleted state, assembly charts decide. The duplicate
                    // wins only if some chart over all dates contains it and none contains the
                    // product; in every other case the product is kept.
                    Collection<AssemblyChart> chartsInDuplicated = assemblyChartDao.searchByContainedProduct(ALL_DATES, duplicatedProduct);
                    Collection<AssemblyChart> charts = assemblyChartDao.searchByContainedProduct(ALL_DATES, product);
                    if (!chartsInDuplicated.isEmpty() && charts.isEmpty()) {
                        LOG.error.format("Set duplicated dishes with AssemblyChart: %s, id=%s", duplicatedProduct, duplicatedProduct.getId());
                        LOG.error.format("Without AssemblyChart %s, id=%s", product, product.getId());
                        return duplicatedProduct;
                    }
                }
            }
        }
        return product;
    }

    /**
     * Create or update product in store
     * @param item product to try store
     * @return new or existed product
     */
    @NotNull
    private Product processProduct(@NotNull RKeeperItem item) {
        // Any Product already cached for this id, including one stored under a replaced deleted
        // id, is returned at once.
        ProductTreeEntity productTreeEntity = productsMap.get(item.getSifr());
        if (productTreeEntity != null && productTreeEntity instanceof Product) {
            return (Product) productTreeEntity;
        }
        Product product = null;

        // replacesMap holds the deleted ids whose replacement chain ends at this dish. The first
        // one with an existing product is used and checked for a duplicate. The set is a HashSet,
        // so which id is tried first is not fixed.
        Set<Integer> deletes = replacesMap.get(item.getSifr());
        if (deletes != null) {
            for (int sifr : deletes) {
                product = findElement(Product.class, sifr, false);
                if (product != null) {
                    product = checkDuplicated(product, item.getSifr(), sifr);
                    break;
                }
            }
        }

        // Without a usable replaced product, the dish's own mapping is tried.
        if (product == null) {
            product = findElement(Product.class, item.getSifr(), false);
        }

        // With loading from the menu, the cooking place is resolved from the item's stream id
        // through its mapping; otherwise the default is used. Stream 0 means none and also falls
        // back to the default.
        CookingPlaceType cookingPlaceType = menu.isLoadCookingPlaceFromMenu() ?
                findElement(CookingPlaceType.class, item.getStream(), false) :
                defaultCookingPlaceType;
        if (cookingPlaceType == null && item.getStream() == 0)
            cookingPlaceType = defaultCookingPlaceType;

        String num = getDishPrefix(item.getSifr());
        // The category comes from its mapping, or is created on demand from the menu's categories;
        // an id found in neither leaves the dish without a category.
        ProductCategory category = findElement(ProductCategory.class, item.getCateg(), false);
        if (category == null && menu.getCategories().containsKey(item.getCateg()))
            category = processCategory(menu.getCategories().get(item.getCateg()));

        // A nonzero stream with no mapped cooking place aborts the import with a displayable
        // error. This happens before importUpdates, so nothing gathered in enitiesToImport is
        // saved.
        if (cookingPlaceType == null && item.getStream() != 0 && menu.isLoadCookingPlaceFromMenu())
            throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.FoundAPlacePrint),
                    item.getStream()));

        if (product == null) {
            product = new Product(Guid.next(), ProductType.DISH, item.getName(), measureUnitPortion, num);
            product.setUserCreated(TerminalSessionImpl.getUserSafe());
            product.setParent(conceptionGroup);
            product.setPlaceType(cookingPlaceType);
            product.setCode(item.getCode());
            product.setFullName(item.getAltName());
            product.setDefaultSalePrice(item.getPrice());
            // Menu inclusion is copied only when the settings allow it; otherwise the new product
            // keeps the Product default.
            if (config.isImportIncludedInMenu())
                product.setDefaultIncludedInMenu(item.isIncludedInMenu());
            product.setCategory(category);
            product.setLocalId(item.getSifr());
            // On a new product this only attaches the linked modifier group; the return value
            // doesn't matter here.
            addModifiers(product, item);
            product.setAccountingCategory(defaultAccountingCategory);
            addToImport(product, item.getSifr());
        } else if (!Objects.equal(product.getName(), item.getName()) ||
              !Objects.equal(product.getNum(), num) ||
              !Objects.equal(product.getFullName(), item.getAltName()) ||
              (config.isImportIncludedInMenu() && product.isDefaultIncludedInMenu() != item.isIncludedInMenu()) ||
              !DecimalUtils.areEqual(product.getDefaultSalePrice(), item.getPrice()) ||
              !Objects.equal(product.getCode(), item.getCode()) ||
              addModifiers(product, item) ||
              product.getType() != ProductType.DISH ||
             ((config.isReAssignCookingPlace() && menu.isLoadCookingPlaceFromMenu() || product.getPlaceType() == null) &&
                !Objects.equal(product.getPlaceType(), cookingPlaceType)) ||
              !Objects.equal(product.getCategory(), category) ||
              product.isDeleted() ||
              product.getAccountingCategory() == null
                )
        {
            // addModifiers inside the condition changes bindings as it is tested, but
            // short-circuiting skips it when an earlier test is already true. The second call
            // below handles that case, and returns false when the first call already applied the
            // change. A deleted product found here is revived, since this method handles live
            // dishes.
            product.setNameLocal(item.getName());
            product.setNum(num);
            product.setFullName(item.getAltName());
            if (config.isImportIncludedInMenu())
                product.setDefaultIncludedInMenu(item.isIncludedInMenu());
            product.setDefaultSalePrice(item.getPrice());
            product.setCode(item.getCode());
            product.setType(ProductType.DISH);
            product.setCategory(category);
            product.setDeleted(false);
            addModifiers(product, item);
            // The cooking place is replaced only when reassignment and menu loading are both
            // enabled, or when the product has none; a null resolved place never clears an
            // existing one.
            if ((config.isReAssignCookingPlace() && menu.isLoadCookingPlaceFromMenu() || product.getPlaceType() == null) &&
                cookingPlaceType != null)
                product.setPlaceType(cookingPlaceType);
            // As for modifiers, an accounting category chosen in the store is kept; only an empty
            // one gets the default.
            if (product.getAccountingCategory() == null)
                product.setAccountingCategory(defaultAccountingCategory);
            addToImport(product, item.getSifr());
        }
        // The product is cached and its mapping key ensured even when nothing changed, so a
        // product found through a replaced id gets a mapping for the live id too.
        productsMap.put(item.getSifr(), product);
        addMappingKey(product, item.getSifr());
        // Every deleted id in the replacement chain is pointed at the same product, both in the
        // cache and in the mapping tables, so sales or lookups by old ids resolve to it.
        if (deletes != null) {
            for (int sifr : deletes) {
                productsMap.put(sifr, product);
                addMappingKey(product, sifr);
            }
        }
        return product;
    }

    /**
     * Create or update deleted product
     * @param item deleted product from rkeeper
     * @return new or existed
     */
    @NotNull
    private Product processDeletedProduct(@NotNull RKeeperItem item) {
        ProductTreeEntity productTreeEntity = productsMap.get(item.getSifr());
        if (productTreeEntity != null && productTreeEntity instanceof Product) {
            return (Product) productTreeEntity;
        }

        // replaces collects the ids that will share the final product: this item and each deleted
        // item reached after the first replacement step.
        Set<Integer> replaces = Sets.newHashSet();

        if (item.getReplace() != null) {
            replaces.add(item.getSifr());
            // The chain is followed through deleted items. For example, 5 replaced by 7, 7 deleted
            // and replaced by 9, 9 active: sifr ends at 9, so item 9 is handled as a live dish. If
            // 7 were deleted with no replacement, item 7 would be processed instead and 5 mapped
            // to its product.
            int sifr = item.getReplace();
            RKeeperItem deleted = menu.getMenuItemsDeleted().get(item.getReplace());
            while (deleted != null && deleted.getReplace() != null) {
                sifr = deleted.getReplace();
                deleted = menu.getMenuItemsDeleted().get(deleted.getReplace());
                if (deleted != null)
                    replaces.add(deleted.getSifr());
            }
            if (menu.getMenuItems().containsKey(sifr))
                return processProduct(menu.getMenuItems().get(sifr));
            if (deleted != null) {
                item = deleted;
            } else {
                // The chain leaves the menu here, so the original item is processed as an ordinary
                // deleted dish and the error is only logged.
                LOG.error.format("deleted item=%d contain replace=%d", item.getSifr(), item.getReplace());
            }
        }
        String num = getDishPrefix(item.getSifr());
        ProductCategory category = findElement(ProductCategory.class, item.getCateg(), false);
        if (category == null && menu.getCategories().containsKey(item.getCateg()))
            category = processCategory(menu.getCategories().get(item.getCateg()));

        // Looked up by the id of the item actually processed, which may be the end of the
        // replacement chain rather than the requested id.
        Product product = findElement(Product.class, item.getSifr(), false);

        if (product == null) {
            product = new Product(Guid.next(), ProductType.DISH, item.getName(), measureUnitPortion, num);
            product.setUserCreated(TerminalSessionImpl.getUserSafe());
            product.setParent(conceptionGroup);
            product.setCode(item.getCode());
            product.setCategory(category);
            product.setDeleted(true);
            product.setLocalId(item.getSifr());
            // Price and default cooking place are set only on creation; the update branch below
            // never compares or rewrites the price.
            product.setDefaultSalePrice(item.getPrice());
            product.setPlaceType(defaultCookingPlaceType);
            addToImport(product, item.getSifr());
        } else if (!Objects.equal(product.getName(), item.getName()) ||
              !Objects.equal(product.getNum(), num) ||
              !Objects.equal(product.getCode(), item.getCode()) ||
              product.getType() != ProductType.DISH ||
              !Objects.equal(product.getCategory(), category) ||
              ((product.getPlaceType() == null && defaultCookingPlaceType != null) ||
               !product.isDeleted())
                )
        {
            // A product found here is forced to deleted, and a missing cooking place is filled
            // from the default.
            product.setNameLocal(item.getName());
            product.setNum(num);
            product.setCode(item.getCode());
            product.setType(ProductType.DISH);
            product.setCategory(category);
            product.setDeleted(true);
            if (product.getPlaceType() == null)
                product.setPlaceType(defaultCookingPlaceType);
            addToImport(product, item.getSifr());
        }
        // Both the processed item's id and each id on the replacement chain resolve to this
        // product in later lookups.
        productsMap.put(item.getSifr(), product);
        for (int sifr : replaces) {
            productsMap.put(sifr, product);
            addMappingKey(product, sifr);
        }
        return product;
    }

    private void makeMenuItemsHierarhy() {
        // Products reached from an active id get their parent from that item. Deleted ids mapped
        // to the same product are skipped in the second pass, so the active parent wins.
        Set<ProductTreeEntity> notDeletedProducts = Sets.newHashSet();
        for (Map.Entry<Integer, ProductTreeEntity> p : productsMap.entrySet()) {
            RKeeperItem item = menu.getMenuItems().get(p.getKey());
            if (item != null) {
                setParent(p.getKey(), item.getParent(), p.getValue(), productsMap);
                notDeletedProducts.add(p.getValue());
            }
        }
        // Products known only through deleted ids take their parent from the deleted item.
        for (Map.Entry<Integer, ProductTreeEntity> p : productsMap.entrySet()) {
            RKeeperItem item = menu.getMenuItemsDeleted().get(p.getKey());
            if (item != null) {
                if (!notDeletedProducts.contains(p.getValue())) {
                    setParent(p.getKey(), item.getParent(), p.getValue(), productsMap);
                }
            }
        }
        // Modifiers and modifier groups resolve parents only within modifiersMap, keeping the
        // modifier tree apart from the dish tree.
        for (Map.Entry<Integer, ProductTreeEntity> p : modifiersMap.entrySet()) {
            RKeeperItem item = menu.getModifiers().get(p.getKey());
            setParent(p.getKey(), item.getParent(), p.getValue(), modifiersMap);
        }
    }

    /**
     * The parent is looked up among entities processed in this run; a missing id or a non-group
     * entry becomes null.
     */
    private void setParent(int key, int parentKey, @NotNull ProductTreeEntity persistedItem, Map<Integer, ProductTreeEntity> itemsMap) {
        ProductTreeEntity group = null;
        if (parentKey != 0)
            group = itemsMap.get(parentKey);
        setParent(key, parentKey, persistedItem, group instanceof ProductGroup ? (ProductGroup) group : null);
    }

    /**
     * Parent id 0 means the item belongs directly under conceptionGroup. A nonzero parent that
     * wasn't processed leaves the item's current parent untouched.
     */
    private void setParent(int key, int parentKey, @NotNull ProductTreeEntity persistedItem, @Nullable ProductGroup parentGroup) {
        ProductGroup parent = conceptionGroup;
        if (parentKey != 0) {
            parent = parentGroup;
            if (parent == null)
                return;
        }
        // Only a real change is queued, and addToImport also makes sure the mapping key exists for
        // this id.
        if (!Objects.equal(persistedItem.getParent(), parent)) {
            persistedItem.setParent(parent);
            addToImport(persistedItem, key);
        }
    }

    /**
     * Returns true when the bindings were changed. Only a positive link is handled; a link whose
     * group can be neither found nor processed leaves the bindings alone.
     */
    private boolean addModifiers(@NotNull ProductTreeEntity product, @NotNull RKeeperItem menuItem) {
        if (menuItem.getLink() > 0) {
            ProductGroup modifierGroup = findElement(ProductGroup.class, menuItem.getLink(), true);
            if (modifierGroup == null) {
                RKeeperItem modifierGroupItem = menu.getModifiers().get(menuItem.getLink());
                if (modifierGroupItem != null)
                    modifierGroup = processModifierGroup(modifierGroupItem);
            }
            if (modifierGroup == null)
                return false;
            // Skip process if map not changed
            List<ChoiceBinding> toDelete = Lists.newArrayList();
            // Only bindings to modifiers that have R-Keeper mappings are candidates for removal;
            // bindings added in the store without a mapping are kept.
            for (ChoiceBinding choiceBinding : product.getModifiers()) {
                if (mappingToGuid.containsKey(choiceBinding.getModifier().getId()))
                    toDelete.add(choiceBinding);
            }
            // For example, one mapped binding already pointing at the linked group means no
            // change. Two mapped bindings, or one to another group, are all removed and replaced
            // by a single binding to the linked group with the item's required flag.
            if (toDelete.size() == 1 && Objects.equal(toDelete.get(0).getModifier(), modifierGroup))
                return false;

            product.removeModifiers(toDelete);
            product.addModifiers(Arrays.asList(new ChoiceBinding(modifierGroup, menuItem.isRequiredModirier())));
            return true;
        }
        return false;
    }

    private void initImport() {
        // Without a conception code, conception and conceptionGroup stay null: numbers then carry
        // no code, and new entities get no parent group.
        final String conceptionCode = menu.getConception();
        if (conceptionCode != null) {
            for (Conception c : em.getAllNotDeletedCopy(Conception.class)) {
                if (conceptionCode.equals(c.getCode())) {
                    conception = c;
                    break;
                }
            }
            if (conception == null) {
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.FoundConcept), menu.getConception()));
            }
            // New entities are placed under the conception's first product group; a conception
            // without groups leaves conceptionGroup null.
            List<ProductGroup> groups = conception.getProductGroups();
            if (!groups.isEmpty())
                conceptionGroup = groups.get(0);
        }
        final String defaultCookingPlaceName = menu.getDefaultCookingPlaceTypeName();
        if (defaultCookingPlaceName != null)
            for (CookingPlaceType c : em.getAllNotDeletedCopy(CookingPlaceType.class)) {
                if (defaultCookingPlaceName.equals(c.getName())) {
                    defaultCookingPlaceType = c;
                    break;
                }
            }

        // When cooking places don't come from the menu, every dish relies on the default, so a
        // missing default stops the import before anything is processed.
        if (!menu.isLoadCookingPlaceFromMenu() && defaultCookingPlaceType == null)
            throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.FoundBeenWrittenOff),
                            defaultCookingPlaceName));
        // The loop keeps the last unit unless one whose name equals the literal below comes first;
        // with no units at all, measureUnitPortion stays null.
        for (MeasureUnit measureUnit : em.getAll(MeasureUnit.class)) {
            measureUnitPortion = measureUnit;
            if ("порц".equals(measureUnit.getName()))
                break;
        }
        if (measureUnitPortion == null) //на всякий случай
            LOG.error.format("Не определена единица измерений для порций");
        // The first system category is taken; if none is a system category, the last one iterated
        // is used, and with none at all the field stays null.
        for (AccountingCategory item : em.getAllNotDeletedCopy(AccountingCategory.class)) {
            defaultAccountingCategory = item;
            if (item.isSystem())
                break;
        }
        // For each deleted item with a replacement, the chain is followed to its end. The end id
        // becomes the key and every deleted id on the path the value. For example, 5 replaced by
        // 7, 7 deleted and replaced by 9, 9 not deleted gives key 9 with {5, 7}.
        for (RKeeperItem item : menu.getMenuItemsDeleted().values()) {
            if (item.getReplace() != null) {
                int sifr = item.getReplace();
                Set<Integer> deletes = Sets.newHashSet(item.getSifr());
                RKeeperItem deleted = menu.getMenuItemsDeleted().get(item.getReplace());
                while (deleted != null) {
                    deletes.add(deleted.getSifr());
                    if (deleted.getReplace() == null)
                        break;
                    sifr = deleted.getReplace();
                    deleted = menu.getMenuItemsDeleted().get(deleted.getReplace());
                }
                // Chains that share an end are merged; in the example, item 7 alone would give {7}
                // for key 9, which joins the existing set.
                Set<Integer> old = replacesMap.put(sifr, deletes);
                if (old != null) {
                    deletes.addAll(old);
                    replacesMap.put(sifr, deletes);
                }
            }
        }
    }


    private void initMappings() {
        // Only R-Keeper mappings of the current conception are loaded; mappingToGuid is keyed by
        // native id, so a later mapping for the same entity replaces an earlier one there.
        for (MappingElement element : RestoServiceLocator.get(TransferDao.class).getMappingElements(
                                    MappingConst.R_KEEPER_TRANSFER_TYPE.getName(), null, Collections.singleton(conception))) {
            mappingToGuid.put(element.getNativeElementId(), element);
            Map<Integer, MappingElement> map;
            String tableName = MappingConst.getRKeeperTableName(element.getElementType());
            map = mappings.get(tableName);
            if (map == null) {
                map = Maps.newHashMap();
                mappings.put(tableName, map);
            }
            // External ids are parsed as integers, so a non-numeric id makes Integer.valueOf throw
            // and stops the import.
            int key = Integer.valueOf(element.getExternalElementId());
            // The first mapping for a table and key keeps the slot; any later one goes through
            // conflict resolution.
            if (!map.containsKey(key))
                map.put(key, element);
            else
                addToConflicted(element, map, false);
        }
        // dishesElements is the same map object as the dish table, so dish mappings added later by
        // addMappingKey show up here too. It is created empty when no dish mappings exist, so
        // lookups need no null check.
        dishesElements = mappings.get(MappingConst.R_KEEPER_DISH.getName());
        if (dishesElements == null) {
            dishesElements = Maps.newHashMap();
            mappings.put(MappingConst.R_KEEPER_DISH.getName(), dishesElements);
        }
    }

    private void addToConflicted(@NotNull MappingElement element, @NotNull Map<Integer, MappingElement> dicMain, boolean created) {
        // The element already holding the key is compared with the newcomer by the entities they
        // point to.
        int key = Integer.valueOf(element.getExternalElementId());
        MappingElement oldElement = dicMain.get(key);
        PersistedEntity oldEntity = em.get(PersistedEntity.class, oldElement.getNativeElementId());
        PersistedEntity entity = em.get(PersistedEntity.class,element.getNativeElementId());

        // If the existing mapping points at a Product and the new one at a ProductGroup, the group
        // takes the slot and the product mapping becomes the conflicted one; created is reset so
        // it is always recorded.
        if (oldEntity instanceof Product && entity instanceof ProductGroup) {
            //the primacy of the group over the product
            MappingElement e = oldElement;
            oldElement = element;
            element = e;
            dicMain.put(key, oldElement);
            created = false;
        }
        if (created)
            return;
        //Repeat
        if (element.getId().equals(oldElement.getId()))
            return;
        LOG.warn.format("Conflict found:");
        LOG.warn.format("Entity 1: %s, %s", oldElement, oldEntity);
        LOG.warn.format("Entity 2: %s, %s", entity, element);
        // Recorded for removal in importUpdates; the entity it points at keeps its data, but if it
        // is a Product it gets the deleted prefix.
        conflictedMappings.add(element);
    }

    /**
     * Try find entity in import first, mapping second otherwise null
     * @param sifr remote id, actually existed mapping
     * @param <T> class type of entity
     * @return Native or <b>null</b> entity or <b>null</b>
     */
    @Nullable
    private <T extends PersistedEntity> T findElement(@NotNull Class<T> cls, int sifr, boolean isModifier) {
        // The mapping table is chosen from the entity class and the modifier flag, so dish and
        // modifier entities with the same id never share a table.
        String tableName = MappingConst.getRKeeperTableName(cls, isModifier);

        final Map<Integer, MappingElement> dic = mappings.get(tableName);
        if (dic == null)
            return null;
        final MappingElement element = dic.get(sifr);
        if (element == null)
            return null;
        // Entities already changed in this run are preferred, so later steps see earlier edits
        // rather than a fresh copy; a pending entity of another class is logged and treated as not
        // found.
        final PersistedEntity imported = enitiesToImport.get(element.getNativeElementId());
        if (imported != null) {
            if (imported.getClass() != cls) {
                LOG.error.format("Request type: %s, find type: %s, id: %s, name: %s",
                        cls.getName(), imported.getClass(), imported.getId(), imported);
                return null;
            } else
                return (T) imported;
        }
        // An existing entity of a different exact class, subclasses included, also yields null.
        // The caller then creates a new entity, and addMappingKey, finding the key bound to
        // another native id, moves the old mapping to conflictedMappings.
        PersistedEntity entity = em.get(PersistedEntity.class, element.getNativeElementId());
        if (entity == null)
            return null;
        if (entity.getClass() == cls)
            return (T) entity;
        addToConflicted(element, dic, false);
        return null;
    }

    /**
     * Marks as modified entity
     * @param entity to store to database
     * @param key remote ID
     */
    private void addToImport(@NotNull PersistedEntity entity, int key) {
        // Keyed by entity id, so queueing the same entity again has no further effect.
        enitiesToImport.put(entity.getId(), entity);
        addMappingKey(entity, key);
    }

    /**
     * Add key mapping to import
     * @param entity native entity
     * @param key remote ID
     */
    private void addMappingKey(@NotNull PersistedEntity entity, int key) {
        // Add new mapping
        String tableName = MappingConst.getRKeeperTableName(entity);
        // A missing key gets a new mapping. An existing key mapped to another type or entity is
        // replaced by a new mapping, and the old one is recorded as conflicted. A matching key is
        // left as is. mappingToGuid is updated so addModifiers recognises newly mapped modifier
        // groups.
        String elementType = MappingConst.getTypeName(entity, MappingConst.R_KEEPER_TRANSFER_TYPE.getName());
        Map<Integer, MappingElement> map = mappings.get(tableName);
        if (map == null) {
            map = Maps.newHashMap();
            mappings.put(tableName, map);
        }
        if (!map.containsKey(key)) {
            MappingElement mappingElement = new MappingElement(Guid.next(), MappingConst.R_KEEPER_TRANSFER_TYPE.getName(),
                    elementType, entity.getId(), String.valueOf(key), conception);
            map.put(key, mappingElement);
            newMappings.add(mappingElement);
            mappingToGuid.put(entity.getId(), mappingElement);
        }
        else {
            MappingElement element = map.get(key);
            if (!element.getElementType().equals(elementType) ||
                 !element.getNativeElementId().equals(entity.getId())) {
                MappingElement mappingElement = new MappingElement(Guid.next(), MappingConst.R_KEEPER_TRANSFER_TYPE.getName(),
                        elementType, entity.getId(), String.valueOf(key), conception);
                LOG.error.format("Find conflicted: %s", element);
                LOG.error.format("Map to %s, id=%s", entity, entity.getId());
                conflictedMappings.add(element);
                map.put(key, mappingElement);
                newMappings.add(mappingElement);
                mappingToGuid.put(entity.getId(), mappingElement);
            }
        }
    }

    /**
     * Mark product name as conflicted
     * @param element simple mapping
     */
    private void markNameAsConflicted(@NotNull MappingElement element) {
        // Only products are renamed. The prefix is added once, checked with startsWith, and saved
        // immediately rather than through enitiesToImport.
        PersistedEntity conflictedEntity = em.get(PersistedEntity.class, element.getNativeElementId());
        if (conflictedEntity != null && conflictedEntity instanceof Product) {
            Product conflictedProduct = (Product)conflictedEntity;
            if (!conflictedProduct.getName().startsWith(LocalizationUtil.getMessage(RestoServerErrors.DELETED_PREFIX))) {
                conflictedProduct.setNameLocal(LocalizationUtil.getMessage(RestoServerErrors.DELETED_PREFIX) + " " +
                        conflictedProduct.getName());
                conflictedProduct.mergeSaveOrUpdate();
            }
        }
    }

    @NotNull
    public String getDishPrefix(int id) {
        return getEntityPrefix(LocalizationUtil.getMessage(RestoServerResources.DishPrefix), id);
    }

    @NotNull
    public String getDishGroupPrefix(int id) {
        return getEntityPrefix(LocalizationUtil.getMessage(RestoServerResources.GroupPrefix), id);
    }

    @NotNull
    public String getModifierPrefix(int id) {
        return getEntityPrefix(LocalizationUtil.getMessage(RestoServerResources.ModifierPrefix), id);
    }

    /**
     * Modifier groups share the dish group prefix; the two are kept apart only by their mapping
     * tables.
     */
    @NotNull
    public String getModifierGroupPrefix(int id) {
        return getEntityPrefix(LocalizationUtil.getMessage(RestoServerResources.GroupPrefix), id);
    }

    @NotNull
    private String getEntityPrefix(@NotNull String prefix, int id) {
        // With conception code C1 and id 15 the result is the prefix followed by C1_15. Without a
        // conception the code is simply left out, giving the prefix followed by _15.
        return conception != null ? prefix + conception.getCode() + "_" + id :
                prefix + "_" + id;
    }
}
