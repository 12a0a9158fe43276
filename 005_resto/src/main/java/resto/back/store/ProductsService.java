/*
 * Runs the remote "products" operations as static methods. They save and delete nomenclature
 * (products, groups, categories, tax and accounting categories, scales, tags, allergens, quick
 * labels), number products, and answer price-list, top-ingredient and expired-stock queries. Most
 * writes take ByValue wrappers and save or update them through EntityUtil. They then stamp the
 * session user as modifier and fire BackEvents. Bulk updates save categories first, then groups
 * ordered by depth, then products relinked to those saved instances. A modifier product placed in
 * a group is kept in sync with the dishes that bind that group when it is created, updated, moved,
 * deleted or undeleted. Nutrition values are recomputed from an assembly chart valid at the
 * operation date, summed per department and size, divided by total weight and merged into the
 * product's list.
 */
package resto.back.store;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Interval;

import resto.DisplayableException;
import resto.RestApiException;
import resto.RestoException;
import resto.RestoProperties;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.documents.DocumentsDao;
import resto.back.documents.numbering.DocumentNumberManager;
import resto.back.reports.DateDetalization;
import resto.back.reports.StoreProductPair;
import resto.back.store.balance.StoresProductsBalance;
import resto.back.store.pricelist.IncomingPriceListServiceHelper;
import resto.back.store.pricelist.IndependentPriceList;
import resto.back.store.pricelist.SupplierPriceList;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.back.timetable.TimeTableItem;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.DepartmentFilter;
import resto.chain.menu.PriceListItem;
import resto.chain.menu.PriceListItemKey;
import resto.chain.menu.TreeMenuChangeDocument;
import resto.chain.menu.TreeMenuChangeDocumentItem;
import resto.chain.menu.dao.PriceListItemDao;
import resto.chain.menu.dao.PriceListTable;
import resto.chain.menu.dto.PriceListDto;
import resto.chain.menu.dto.PriceListItemDto;
import resto.chain.menu.dto.PriceListItemKeyDto;
import resto.chain.production.ProductionOrderBlank;
import resto.config.CookingPlaceType;
import resto.core.EntityUtil;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.ByValue;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.PersistedEntity;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.HibernateUtil;
import resto.event.BackEvents;
import resto.front.CafeSetup;
import resto.front.ChoiceBinding;
import resto.front.ChoiceBindingRedefinition;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.front.setup.QuickLabels;
import resto.front.setup.dao.LoadedQuickLabelsDao;
import resto.index.IntervalCriteria;
import resto.localization.generated.RestoServerErrors;
import resto.monitoring.activity.ActivityManager;
import resto.monitoring.activity.RequestInfo;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.protocol.RestApiError;
import resto.protocol.RestApiV3ErrorInfo;
import resto.rpc.ApiVisibleMethod;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.ExceptionTestUtil;
import resto.utils.Pair;
import resto.utils.ProductHelper;
import resto.utils.log4j.RestoLogger;
import resto.utils.time.PeriodScheduleInfo;
import resto.validate.SimpleValidationInfo;
import resto.validate.ValidationInfo;
import resto.validate.ValidationInfoUtils;

import static com.google.common.collect.Iterators.transform;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;
import static java.lang.String.format;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static resto.db.hibernate.HibernateUtil.and;
import static resto.db.hibernate.PropertyUtil.split1;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.localization.generated.RestoServerErrors.ContainerUsedByIndependentPriceList;
import static resto.localization.generated.RestoServerErrors.ContainerUsedByProductBlank;
import static resto.localization.generated.RestoServerErrors.ContainerUsedBySupplierPriceList;
import static resto.localization.generated.RestoServerErrors.ProductItemCategory_system_cant_be_deleted;
import static resto.utils.DecimalUtils.DEFAULT_DECIMAL_STRATEGY;
import static resto.utils.DecimalUtils.MATH_AMOUNT_STRATEGY;
import static resto.utils.DecimalUtils.areEqual;
import static resto.utils.DecimalUtils.guardNulls;

/**
 * Every member is static and holds no state between calls. Each operation reaches storage through
 * RestoServiceLocator, mostly via EntityManager, so calls only work where that locator is set up.
 */
@RemoteService(name = "products")
public class ProductsService {
    /**
     * Used only to warn when incoming quick labels replace existing ones.
     */
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Each incoming quick-label set goes through the same steps: note whether it is new, retire
     * other active sets for the same department and section, save or update it, then fire one
     * event. A set marked deleted fires the deleted event. Otherwise it fires created or changed,
     * depending on whether its id was stored before the call.
     */
    @ApiVisibleMethod
    @Op
    public static void saveOrUpdateQuickLabels(@Arg("labels")Collection<ByValue<QuickLabels>> labels) {
        for (ByValue<QuickLabels> quickLabels : labels) {
            //Сould be the case that we delete duplicates quick labels and add new one with unique combination
            //e.g. add new combination to delete duplicate(s)
            boolean created =RestoServiceLocator.get(EntityManager.class).get(QuickLabels.class, quickLabels.value().getId()) == null;

            deleteDuplicatesIfExist(quickLabels.value());

            //deleted Duplicates and create or edit quick label
            QuickLabels labelsNew = EntityUtil.saveOrUpdateEntity(quickLabels);

            // The deleted flag is applied to the saved entity inside its own updating()/update()
            // pair, after the general save.
            if(quickLabels.value().isDeleted()) {
                labelsNew.updating();
                labelsNew.setDeleted(true);
                labelsNew.update();

                BackEvents.fireFastMenuDeleted(labelsNew.getSection());
            } else {
                if(created) {
                    BackEvents.fireFastMenuCreated(labelsNew.getSection());
                } else {
                    BackEvents.fireFastMenuChanged(labelsNew.getSection());
                }
            }

        }
    }

    /**
     * Keeps at most one active quick-label set per department and section by marking all other
     * active ones deleted. A set that arrives already deleted returns at once, so deleting one set
     * never retires the others.
     */
    private static void deleteDuplicatesIfExist(QuickLabels quickLabels) {
        if(quickLabels.isDeleted()) {
            return;
        }

        LoadedQuickLabelsDao dao = RestoServiceLocator.get(LoadedQuickLabelsDao.class);
        // The incoming id is filtered out, so re-saving an existing set does not mark that same
        // set deleted.
        List<QuickLabels> quickLabelsList = dao.getQuickLabels(quickLabels.getDepartment(), quickLabels.getSection())
                .stream()
                .filter(q -> !q.isDeleted())
                .filter(q -> !q.getId().equals(quickLabels.getId()))
                .collect(toList());

        if(!quickLabelsList.isEmpty()) {
            LOG.warn.format("Deleting existing QuickLabels in favor of incoming. Existing: %s, incoming: %s",
                    newArrayList(transform(quickLabelsList.iterator(), Entity::getId)), quickLabels.getId());
            // Each duplicate is changed inside its own updating()/update() pair before the
            // incoming set is saved by the caller.
            quickLabelsList.stream()
                    .forEach(q -> {
                        q.updating();
                        q.setDeleted(true);
                        q.update();
                    });
        }
    }

    /**
     * Assigns 1-based positions in list order and touches only entities whose position differs.
     * Example: A at 1, B at 5, C with none gives A unchanged, B set to 2 and C set to 3. Only B
     * and C get the session user as modifier.
     */
    @Op
    public static void updateProductsPositions(@Arg("list") List<ProductTreeEntity> products) {

        int i = 0;
        for(ProductTreeEntity product : products) {

            int newPosition = ++i;
            if(product.getPosition() == null || product.getPosition() != newPosition) {
                product.setPosition(newPosition);
                product.setUserModified(TerminalSessionImpl.getUserSafe());
            }
        }
    }

    /**
     * Applies a whole batch of nomenclature changes in a fixed order: categories, then groups
     * parents-first, then products, then the delete and undelete lists, then local ids. Any list
     * may be null and is then skipped. Each saved entity takes its deleted flag from the incoming
     * value.
     */
    @Op
    public static void updateProductsAndGroups(@Arg("categoriesToCreateOrUpdate") List<ByValue<ProductCategory>> categoriesToCreateOrUpdate,
            @Arg("categoriesToDelete") List<ProductCategory> categoriesToDelete,
            @Arg("categoriesToUnDelete") List<ProductCategory> categoriesToUnDelete,
            @Arg("productsToCreateOrUpdate") List<ByValue<Product>> productsToCreateOrUpdate,
            @Arg("productsToDelete") List<Product> productsToDelete,
            @Arg("productsToUnDelete") List<Product> productsToUnDelete,
            @Arg("groupsToCreateOrUpdate") List<ByValue<ProductGroup>> groupsToCreateOrUpdate,
            @Arg("groupsToDelete") List<ProductGroup> groupsToDelete,
            @Arg("groupsToUnDelete") List<ProductGroup> groupsToUnDelete) {

        // The import event fires once, before any entity in the batch is written.
        BackEvents.fireProductsImportedFromRKeeper();

        // These maps hold the instances saved in this call. Later steps link groups and products
        // to them rather than to the detached copies they arrived with.
        Map<Guid, ProductCategory> categoryById = newHashMap();
        Map<Guid, ProductGroup> groupsById = newHashMap();

        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        if(categoriesToCreateOrUpdate != null) {
            for(ByValue<ProductCategory> category : categoriesToCreateOrUpdate) {
                ProductCategory entityProductCategory = EntityUtil.saveOrUpdateEntity(category);
                if(entityProductCategory != null) {
                    entityProductCategory.setDeleted(category.value().isDeleted());
                    categoryById.put(entityProductCategory.getId(), entityProductCategory);
                }
            }
        }

        if(groupsToCreateOrUpdate != null) {
            // Depth is counted along the incoming parent chain. Example: a root group gets 0, its
            // child 1, a grandchild 2.
            Map<Guid, Integer> parentsCount = newHashMap();
            for(ByValue<ProductGroup> group : groupsToCreateOrUpdate) {
                int parentCount = 0;
                ProductGroup parent = group.value().getParent();
                while(parent != null) {
                    parentCount++;
                    parent = parent.getParent();
                }
                parentsCount.put(group.value().getId(), parentCount);
            }

            // Sorting by ascending depth saves a parent before any of its children, so
            // getGroupById below finds the freshly saved parent in groupsById. The caller's list
            // is reordered in place.
            groupsToCreateOrUpdate.sort(Comparator.comparingInt(o -> parentsCount.get(o.value().getId())));

            for(ByValue<ProductGroup> group : groupsToCreateOrUpdate) {

                if(group.value().getParent() != null) {

                    // The parent reference is replaced by the saved or stored instance. If neither
                    // exists, the incoming reference is left as it was.
                    ProductGroup productGroup = getGroupById(group.value().getParent().getId(), groupsById, em);
                    if(productGroup != null) {
                        group.value().setParent(productGroup);
                    }
                }
                group.value().setTaxCategory(group.value().getTaxCategory());
                ProductGroup entityGroup = EntityUtil.saveOrUpdateEntity(group);
                // Whether the group keeps a department filter is decided by
                // updateVisibilityFilter, which drops it for nested groups.
                updateVisibilityFilter(entityGroup, group.value().getVisibilityFilter());
                if(entityGroup != null) {
                    entityGroup.setDeleted(group.value().isDeleted());
                    groupsById.put(entityGroup.getId(), entityGroup);
                }
            }
        }

        // The fallback accounting category is picked lazily, at most once per call, from all
        // non-deleted categories loaded here.
        AccountingCategory systemAccountingCategory = null;
        List<AccountingCategory> accountingCategoryList = null;
        accountingCategoryList = em.getAllNotDeletedCopy(AccountingCategory.class);

        if(productsToCreateOrUpdate != null) {

            for(ByValue<Product> product : productsToCreateOrUpdate) {

                // A product's parent is resolved the same way as a group's, so products can point
                // at groups saved earlier in this call.
                if(product.value().getParent() != null) {
                    ProductGroup productGroup = getGroupById(product.value().getParent().getId(), groupsById, em);
                    if(productGroup != null) {
                        product.value().setParent(productGroup);
                    }
                }

                if(product.value().getAllModifiers() != null) {
                    for(ChoiceBinding cb : product.value().getAllModifiers()) {
                        // A group modifier binding is relinked to the group of its own id, saved here
                        // or stored; a single modifier binding stays unchanged.
                        if(cb.isGroupModifier()) {
                            ProductGroup origEntity = getGroupById(cb.getModifier().getId(), groupsById, em);
                            if(origEntity != null) {
                                cb.setModifier(origEntity);
                            }
                        }
                    }
                }

                // A category saved in this call wins over the stored one with the same id.
                if(product.value().getCategory() != null) {
                    Guid categoryId = product.value().getCategory().getId();
                    ProductCategory category = categoryById.get(categoryId);
                    //noinspection ConstantConditions
                    product.value().setCategory(category != null ? category : em.get(ProductCategory.class, categoryId));
                }
                product.value().setTaxCategory(product.value().getTaxCategory());
                // Containers missing from the incoming product are merged back, and missing
                // factors are restored from the stored original, before the product is saved.
                restoreContainers(product);
                ProductHelper.restoreMissingFactors(product.value(), EntityUtil.getOriginalEntity(product));
                Product entityProduct = EntityUtil.saveOrUpdateEntity(product);

                if(entityProduct != null) {
                    entityProduct.setDeleted(product.value().isDeleted());
                    if(entityProduct.getAccountingCategory() == null) {
                        // The loop leaves the first system category found. If none is flagged
                        // system, it leaves the last one in the list. If the list is empty the
                        // value stays null and the product keeps no accounting category.
                        if(systemAccountingCategory == null) {
                            for(AccountingCategory ac : accountingCategoryList) {
                                systemAccountingCategory = ac;
                                if(systemAccountingCategory.isSystem()) {
                                    break;
                                }
                            }
                        }
                        //noinspection ConstantConditions
                        if(systemAccountingCategory != null) {
                            entityProduct.setAccountingCategory(systemAccountingCategory);
                        }
                    }
                }
            }
        }

        // Deletions run after all saves, so an entity both updated and listed for deletion ends up
        // deleted.
        markAllDeleted(productsToDelete, productsToUnDelete);

        markAllDeleted(groupsToDelete, groupsToUnDelete);

        markAllDeleted(categoriesToDelete, categoriesToUnDelete);

        // Local ids are copied last, from each incoming value onto its stored entity, once every
        // save above has finished.
        copyLocalIds(categoriesToCreateOrUpdate);
        copyLocalIds(groupsToCreateOrUpdate);
        copyLocalIds(productsToCreateOrUpdate);
    }

    /** Return {@code null} only if group with specified id not found already. */
    @Nullable
    private static ProductGroup getGroupById(@NotNull Guid groupId, @NotNull Map<Guid, ProductGroup> groupsById, @NotNull EntityManager em) {
        // A group saved in this call takes precedence. Otherwise the stored group with that id is
        // used.
        ProductGroup productGroup = groupsById.get(groupId);
        return productGroup != null ? productGroup : em.get(ProductGroup.class, groupId);
    }

    /**
     * Copies local ids for every wrapper in the collection. A null collection does nothing.
     */
    private static void copyLocalIds(Collection<? extends ByValue<? extends PersistedEntity>> sourceValues) {
        if(sourceValues != null) {
            for (ByValue<? extends PersistedEntity> value : sourceValues) {
                copyLocalId(value);
            }
        }
    }

    /**
     * Needs the stored original to exist, which holds after the saves done by the caller.
     */
    private static void copyLocalId(ByValue<? extends PersistedEntity> value) {
        EntityUtil.getOriginalEntity(value).setLocalId(value.value().getLocalId());
    }

    /**
     * Builds the product's container list as a union keyed by id. Stored containers come first in
     * their order, an incoming container replaces the stored one with the same id, and new ones
     * are appended. Example: stored [a, b], incoming [b', c] gives [a, b', c]. A container cannot
     * be dropped just by leaving it out. A product with no stored original is left untouched.
     */
    private static void restoreContainers(ByValue<Product> value) {
        Product newProduct = value.value();
        Product origProduct = EntityUtil.getOriginalEntity(value);

        if (origProduct == null) {
            return;
        }

        // A LinkedHashMap keeps the first insertion position of each id when a later put
        // overwrites it, which gives the order described above.
        LinkedHashMap<Guid, Container> containers = new LinkedHashMap<>();
        origProduct.getContainers().forEach(c -> {Container container = containers.put(c.getId(), c);});
        newProduct.getContainers().forEach(c -> {Container container = containers.put(c.getId(), c);});

        newProduct.setContainers(new ArrayList<>(containers.values()));
    }

    /**
     * Removes this modifier from every dish whose modifier tree, at any nesting level, refers to
     * it.
     */
    private static void removeChildModifierFromAllProducts(@NotNull ProductTreeEntity modifier) {
        List<Product> productsWithChildModifier = getProductsWithChildModifier(modifier);

        productsWithChildModifier.forEach(p -> p.removeChildModifier(modifier));
    }

    /**
     * Scans every stored product with getAll and keeps dishes only. The match uses the full nested
     * set of modifier ids.
     */
    private static @NotNull List<Product> getProductsWithChildModifier(@NotNull ProductTreeEntity modifier) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

        return entityManager.getAll(Product.class).stream()
                .filter(p -> p.getType() == ProductType.DISH)
                .filter(p -> getAllModifierIds(p).contains(modifier.getId()))
                .collect(Collectors.toList());
    }

    /**
     * Returns the ids of all modifiers bound to the entity, including child modifiers at any
     * depth.
     */
    private static @NotNull Set<Guid> getAllModifierIds(@NotNull ProductTreeEntity entity) {
        Set<Guid> allModifierIds = new HashSet<>();
        collectAllModifierIds(entity.getModifiers(), allModifierIds);

        return allModifierIds;
    }

    /**
     * Recurses into each binding's child modifiers. A null list ends that branch.
     */
    private static void collectAllModifierIds(@Nullable List<ChoiceBinding> choiceBindings, @NotNull Set<Guid> ids) {
        if (choiceBindings != null) {
            for (ChoiceBinding cb : choiceBindings) {
                ids.add(cb.getModifier().getId());
                collectAllModifierIds(cb.getChildModifiers(), ids);
            }
        }
    }

    /**
     * Adds the modifier as a child under the group binding in every dish that binds the group with
     * id parentGuid.
     */
    private static void addChildModifierToGroupModifiers(@NotNull ProductTreeEntity modifier, @NotNull Guid parentGuid) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

        List<Product> productsWithGroupModifier = getProductsWithGroupModifier(entityManager, parentGuid);

        productsWithGroupModifier.forEach(product -> product.addChildModifier(modifier, parentGuid));
    }

    /**
     * Unlike the removal search, only top-level bindings are matched here, by the id of the bound
     * modifier.
     */
    private static @NotNull List<Product> getProductsWithGroupModifier(@NotNull EntityManager entityManager, @NotNull Guid modifierParentId) {
        return entityManager.getAll(Product.class).stream()
                .filter(p -> p.getType() == ProductType.DISH)
                .filter(product -> product.getModifiers().stream()
                        .map(cb -> cb.getModifier().getId())
                        .anyMatch(id -> id.equals(modifierParentId)))
                .collect(Collectors.toList());
    }

    /**
     * Помечает сущности из первого списка удалёнными, а из второго — восстановленными
     */
    private static void markAllDeleted(@Nullable List<? extends PersistedEntity> entitiesToDelete, @Nullable List<? extends PersistedEntity> entitiesToUnDelete) {
        // Each entity is reloaded by id with getStrict and only its flag is changed. Undeletes run
        // after deletes, so an entity in both lists ends not deleted.
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

        if(entitiesToDelete != null) {
            for (PersistedEntity entity : entitiesToDelete) {
                PersistedEntity persistedEntity = entityManager.getStrict(PersistedEntity.class, entity.getId());
                //noinspection ConstantConditions
                persistedEntity.setDeleted(true);
            }
        }
        if(entitiesToUnDelete != null) {
            for (PersistedEntity entity : entitiesToUnDelete) {
                PersistedEntity persistedEntity = entityManager.getStrict(PersistedEntity.class, entity.getId());
                //noinspection ConstantConditions
                persistedEntity.setDeleted(false);
            }
        }
    }

    /**
     * Saves or updates each supplier info independently, in list order.
     */
    @Op
    public static void updateSupplierInfos(@Arg("supplierInfoList") List<ByValue<SupplierInfo>> supplierInfoList) {
        @SuppressWarnings("unused")
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        for (ByValue<SupplierInfo> supplierInfo : supplierInfoList) {
            EntityUtil.saveOrUpdateEntity(supplierInfo);
        }
    }

    @Op
    public static void updateSupplierProduct(@Arg("supplierProduct") ByValue<Product> supplierProduct) {
        EntityUtil.saveOrUpdateEntity(supplierProduct);
    }

    /**
     * Creates or updates, deletes and undeletes tax categories in that order. Any of the three
     * collections may be null. Each change fires its own tax-category event.
     */
    @Op
    public static void updateTaxCategoryList(@Arg("taxCategoriesToCreateOrUpdate") @Nullable Collection<ByValue<TaxCategory>> taxCategoriesToCreateOrUpdate,
            @Arg("taxCategoriesToDelete") @Nullable Collection<TaxCategory> taxCategoriesToDelete,
            @Arg("taxCategoriesToUnDelete") @Nullable Collection<TaxCategory> taxCategoriesToUnDelete) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        if(taxCategoriesToCreateOrUpdate != null) {
            for(ByValue<TaxCategory> taxCategory : taxCategoriesToCreateOrUpdate) {
                // Whether the id is already stored decides between save with a created event and
                // update with an updated event.
                TaxCategory existingTaxCategory = em.get(TaxCategory.class, taxCategory.value().getId());
                if(existingTaxCategory == null) {
                    EntityUtil.saveEntity(taxCategory);
                    BackEvents.fireTaxCategoryCreated(taxCategory.value());
                } else {
                    EntityUtil.updateEntity(taxCategory);
                    BackEvents.fireTaxCategoryUpdated(taxCategory.value());
                    // After an update, the stored category is passed to
                    // ProductHelper.bumpProductsRevision.
                    ProductHelper.bumpProductsRevision(existingTaxCategory);
                }
            }
        }

        if(taxCategoriesToDelete != null) {
            for(TaxCategory entity : taxCategoriesToDelete) {
                // A category used as the cafe's prepay tax category makes the whole call fail
                // before its flag is set.
                checkUsage(entity);
                TaxCategory existingTaxCategory = em.getStrict(TaxCategory.class, entity.getId());
                existingTaxCategory.setDeleted(true);
                BackEvents.fireTaxCategoryDeleted(existingTaxCategory);
            }
        }

        if(taxCategoriesToUnDelete != null) {
            for(TaxCategory entity : taxCategoriesToUnDelete) {
                TaxCategory existingTaxCategory = em.getStrict(TaxCategory.class, entity.getId());
                existingTaxCategory.setDeleted(false);
                BackEvents.fireTaxCategoryDeleted(existingTaxCategory);
            }
        }
    }

    /**
     * Compares by id with the cafe setup's prepay tax category and throws a displayable error
     * naming the category on a match. A cafe without one passes.
     */
    private static void checkUsage(TaxCategory entity) {
        CafeSetup cafe = CafeSetup.getCafe();
        TaxCategory prepayNds = cafe.getPrepayTaxCategory();
        if(prepayNds != null && prepayNds.getId().equals(entity.getId()))
            throw DisplayableException.error(RestoServerErrors.TaxCategoryIsUsedForCafeSetupPrepayNds, entity.getName());

    }

    /**
     * Updates run first and force deleted to false, then deletions, then one new category per
     * name. Each creation runs the permission check in createProductCategory.
     */
    @Op
    public static void updateProductCategoryList(@Arg("listCreate") List<String> names, @Arg("listUpdate") List<ByValue<ProductCategory>> listUpdate, @Arg("listDelete") List<ProductCategory> listDelete) {
        for(ByValue<ProductCategory> pc : listUpdate) {
            EntityUtil.<ProductCategory>updateEntity(pc).setDeleted(false);
        }
        for(ProductCategory pc : listDelete) {
            pc.markDeleted();
        }
        for(String name : names) {
            ProductsService.createProductCategory(name);
        }
    }

    /**
     * Fails on the permission check before anything is built. Otherwise it saves a new category
     * under a fresh Guid.
     */
    @Op
    public static ProductCategory createProductCategory(@Arg("name") String name) {
        PermissionHelper.checkPermission(Permission.CAN_CREATE_PRODUCT_CATEGORY);

        ProductCategory pc = new ProductCategory(Guid.next(), name);
        pc.save();

        return pc;
    }

    /**
     * Checks price lists against any stored original, saves the product, and generates codes when
     * asked. It then stamps creator and modifier and fires the created event. A modifier placed in
     * a group is also attached to every dish that binds that group.
     */
    @Op
    public static Product createProduct(@Arg("product") ByValue<Product> product, @Arg("overrideFastCode") boolean overrideFastCode, @Arg("overrideCode") boolean overrideCode) {

        Product originalProduct = EntityUtil.getOriginalEntity(product);
        IncomingPriceListServiceHelper.checkPriceListsOnProductUpdate(product.value(), originalProduct);

        Product p = EntityUtil.saveEntity(product);

        // Codes are generated after the save and written with update() together with the user
        // stamps.
        setProductTreeEntityCodes(p, overrideCode, overrideFastCode);

        p.setUserCreated(TerminalSessionImpl.getUserSafe());
        p.setUserModified(TerminalSessionImpl.getUserSafe());
        p.update();

        BackEvents.fireProductCreated(p);

        if (p.getType() == ProductType.MODIFIER && p.getParent() != null) {
            addChildModifierToGroupModifiers(p, p.getParent().getId());
        }

        return p;
    }

    /**
     * Создать продукт. Пример использования нового апи валидации.
     */
    @IgnoreUsageCheck("RMS-47646 API v3: пример использования нового апи валидации")
    @Op
    public static Product createProductApiV3(@Arg("product") ByValue<Product> productByValue,
            @Arg("overrideFastCode") boolean overrideFastCode, @Arg("overrideCode") boolean overrideCode) {
        // Collects errors and warnings under the "/product" path. Nothing is saved unless the
        // error list stays empty.
        RestApiV3ErrorInfo factory = RestApiV3ErrorInfo.instance("/product");

        Product product = productByValue.value();
        if(product.getId() == null) {
            // Each check reports under its own sub-path and does not stop the others, so one
            // response can carry several errors.
            factory.error("id", s -> RestApiError.back(s).format("empty id"));
        }
        ProductGroup productGroup = product.getParent();
        if(productGroup != null && productGroup.isDeleted()) {
            factory.error("productGroup", s -> RestApiError.back(s).format("productGroup is deleted: %s", productGroup));
        }
        validateModifiers(product, factory);
        TaxCategory taxCategory = product.getTaxCategory();
        if(taxCategory != null && taxCategory.isDeleted()) {
            factory.error("taxCategory", s -> RestApiError.back(s).format("taxCategory is deleted: %s", taxCategory));
        }

        factory.warn(null, s -> RestApiError.backWarn(s).format("test warning"));

        ProductCategory category = product.getCategory();
        if(category != null && category.isDeleted()) {
            factory.error("productCategory", s -> RestApiError.back(s).format("productCategory is deleted: %s", category));
        }

        // On any error nothing is saved: the warnings are attached to the request and the call
        // fails with the errors.
        if (!factory.getErrors().isEmpty()) {
            RequestInfo info = RestoServiceLocator.get(ActivityManager.class).getRequestInfoById();
            info.addAllWarnings(factory.getWarnings());
            throw new RestApiException("product is not valid", factory.getErrors());
        }

        // A valid call needs request info to attach warnings to and fails fast if it is missing.
        RequestInfo info = Objects.requireNonNull(RestoServiceLocator.get(ActivityManager.class).getRequestInfoById(), "RequestInfo for Rest API v3 call not set");
        Product result = createProduct(productByValue, overrideFastCode, overrideCode);
        info.addWarning(RestApiError.backWarn(factory.getxPath()).format("test warning"));

        return result;
    }

    /**
     * Checks each top-level binding according to the kind of entity it binds. Each is reported
     * under "modifiers" with its index. A null list is accepted.
     */
    private static void validateModifiers(Product product, @NotNull RestApiV3ErrorInfo factory) {
        List<ChoiceBinding> modifiers = product.getModifiers();
        if(modifiers == null) {
            return;
        }

        //проверка для простых модификаторов
        if(!modifiers.isEmpty() && product.getType() == ProductType.MODIFIER) {
            // The return skips the per-binding checks, since a modifier-type product may have no
            // bindings at all.
            factory.error("modifiers", p -> RestApiError.back(p).format("product with type MODIFIER could not contains modifiers"));
            return;
        }
        int i = 0;
        for(ChoiceBinding modifier: modifiers) {
            RestApiV3ErrorInfo f = factory.array("modifiers", i++);
            ProductTreeEntity productTreeEntity = modifier.getModifier();
            if(productTreeEntity instanceof Product) {
                validateModifierAsProduct(modifier, null, f);
            } else if(productTreeEntity instanceof ProductGroup) {
                validateModifierAsProductGroup(modifier, f);
            } else {
                // An entity that is neither a product nor a group is not reported as a validation
                // error; it aborts the whole call.
                throw RestoException.format("Nomenclature type %s not supported, expected: Product, ProductGroup.",
                    productTreeEntity.getClass().getSimpleName());
            }
        }
    }

    /**
     * Checks a group binding's amounts: min ≤ max, min ≤ default ≤ max, free ≤ max, and min ≥ 1
     * when required or exactly 0 when optional. After that each child binding is checked as a
     * product inside this group.
     */
    private static void validateModifierAsProductGroup(@NotNull ChoiceBinding parent, @NotNull RestApiV3ErrorInfo info) {
        ProductGroup productGroup = (ProductGroup) parent.getModifier();

        if(productGroup.isDeleted()) {
            info.error("modifier/deleted", s -> RestApiError.back(s).format("productGroup is deleted: %s", productGroup));
            return;
        }

        // This return is needed because Guava's Range.closed rejects a lower bound above the upper
        // bound and would throw on the next check.
        if(parent.getMinimumAmount() > parent.getMaximumAmount()) {
            info.error("minimumAmount", s -> RestApiError.back(s).format("minimumAmount is greater than maximumAmount: min:%d, max:%d",
                parent.getMinimumAmount(), parent.getMaximumAmount()));
            return;
        }
        // Example: min 1, max 3, default 4 is reported. Default 1, 2 or 3 passes.
        if(!Range.closed(parent.getMinimumAmount(), parent.getMaximumAmount()).contains(parent.getDefaultAmount())) {
            info.error("defaultAmount", s -> RestApiError.back(s).format("defaultAmount:%s out of range: min:%d, max:%d",
                parent.getDefaultAmount(), parent.getMinimumAmount(), parent.getMaximumAmount()));
        }
        if(parent.getFreeOfChargeAmount() > parent.getMaximumAmount()) {
            info.error("freeOfChargeAmount", s -> RestApiError.back(s).format("freeOfChargeAmount:%d greater than maximumAmount:%d",
                parent.getFreeOfChargeAmount(), parent.getMaximumAmount()));
        }
        // Example: required with min 0, or optional with min 2, is reported. Required with min 1,
        // or optional with min 0, passes.
        if((parent.isRequired() && parent.getMinimumAmount() < 1) ||
            (!parent.isRequired() && parent.getMinimumAmount() != 0)) {
            info.error("minimumAmount", s -> RestApiError.back(s).format("for required modifiers minimumAmount should >= 1, " +
                    "for not required minimumAmount = 0:required:%s, minimumAmount:%d ",
                parent.isRequired(), parent.getMinimumAmount()));
        }
        if(parent.getChildModifiers() == null) {
            return;
        }
        int i = 0;
        for(ChoiceBinding child : parent.getChildModifiers()) {
            validateModifierAsProduct(child, parent, info.array("modifiers", i++));
        }
    }

    /**
     * Checks one product binding. For a child binding it first confirms the product belongs to the
     * group, and stops there if not. It then reports a deleted product, a non-modifier type or
     * nested child bindings, and finally delegates parameter checks to the binding with its
     * parent.
     */
    private static void validateModifierAsProduct(@NotNull ChoiceBinding modifier, @Nullable ChoiceBinding parent, @NotNull RestApiV3ErrorInfo factory) {
        if(!isBelongToGroup(parent, modifier)) {
            factory.error(null, s -> RestApiError.back(s).format("modifier[%s, %s] is not belong to modifiers group[%s, %s]",
                modifier.getModifier().getId(), modifier.getModifier().getName(),
                parent.getModifier().getId(), parent.getModifier().getName()));
            return;
        }
        Product product = (Product) modifier.getModifier();
        if(product.isDeleted()) {
            factory.error("modifier/deleted", s -> RestApiError.back(s).format("product is deleted: %s", product));
        }
        if(product.getType() != ProductType.MODIFIER) {
            factory.error("modifier/type", s -> RestApiError.back(s).format("product passed as modifier not a modifier: %s", product));
        }
        if(modifier.getChildModifiers() != null && !modifier.getChildModifiers().isEmpty()) {
            factory.error("modifier/chilModifiers", s -> RestApiError.back(s).format("childModifiers not allowed in other modifiers"));
        } else {
            // An empty child list is normalized to null, so accepted simple modifiers carry no
            // child list at all.
            modifier.setChildModifiers(null);
        }
        modifier.validateParams(factory, parent);
    }

    /**
     * A top-level binding (no parent) always passes. Otherwise the modifier must be one of the
     * group's direct child products of type MODIFIER.
     */
    private static boolean isBelongToGroup(@Nullable ChoiceBinding parent, @NotNull ChoiceBinding modifier) {
        if(parent == null) {
            return true;
        }
        ProductGroup productGroup = (ProductGroup)parent.getModifier();

        Set<ProductTreeEntity> childModifiers = productGroup.getChildProducts().stream()
            .filter(p -> p.getType() == ProductType.MODIFIER)
            .collect(Collectors.toSet());

        // Не рекурсивно проверяем (пока)
        return childModifiers.contains(modifier.getModifier());
    }

    /**
     * Generates a new nomenclature number and/or fast code as the flags ask. Both are derived from
     * the stored, non-deleted entities.
     */
    public static void setProductTreeEntityCodes(@NotNull ProductTreeEntity productTreeEntity,
            final boolean overrideNomenclatureCode,
            final boolean overrideFastCode) {

        if (overrideNomenclatureCode) {
            createNextProductNum(productTreeEntity);
        }
        if (overrideFastCode) {
            createNextProductCode(productTreeEntity);
        }
    }

    /**
     * Sets the next free number as one more than the largest all-digit number among non-deleted
     * entities of the same kind. Kind means product or group, and for products, outer or not.
     * Example: products numbered "00007", "00012" and "A1" give 13, written "00013".
     */
    public static void createNextProductNum(@NotNull ProductTreeEntity productTreeEntity) {
        // Учитываются только неудалённые элементы номенклатуры
        Collection<ProductTreeEntity> oldProductTreeEntities =
                RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(ProductTreeEntity.class);
        BigInteger nextNomenclatureCode = oldProductTreeEntities.stream()
                .filter(entity -> isOuter(productTreeEntity) == isOuter(entity)
                        && productTreeEntity.isProduct() == entity.isProduct())
                .filter(entity -> entity.getNum() != null && NUMBER_PATTERN.matcher(entity.getNum()).matches())
                .map(entity -> new BigInteger(Objects.requireNonNull(entity.getNum())))
                .max(BigInteger::compareTo)
                .orElse(BigInteger.ZERO)
                .add(BigInteger.ONE);
        // Products are padded to five digits and groups to four. Example: 13 gives "0013" for a
        // group. Larger values are not cut, so 123456 stays "123456".
        productTreeEntity.setNum(format(productTreeEntity.isProduct() ? "%05d" : "%04d", nextNomenclatureCode));
    }

    /**
     * Sets the next fast code as one more than the largest all-digit code among non-deleted
     * entities with the same outer flag. Products and groups share this sequence.
     */
    public static void createNextProductCode(@NotNull ProductTreeEntity productTreeEntity) {
        Collection<ProductTreeEntity> oldProductTreeEntities =
                RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(ProductTreeEntity.class);

        BigInteger nextFastCode = oldProductTreeEntities.stream()
                .filter(entity -> isOuter(productTreeEntity) == isOuter(entity))
                .filter(entity -> NUMBER_PATTERN.matcher(entity.getCode()).matches())
                .map(entity -> new BigInteger(entity.getCode()))
                .max(BigInteger::compareTo)
                .orElse(BigInteger.ZERO.subtract(BigInteger.ONE))
                .add(BigInteger.ONE);

        productTreeEntity.setCode(format("%d", nextFastCode));
    }

    /**
     * Groups are never outer. A product is outer only if its own flag says so.
     */
    private static boolean isOuter(@NotNull ProductTreeEntity productTreeEntity) {
        return productTreeEntity.isProduct() && ((Product) productTreeEntity).isOuter();
    }

    /**
     * Matches strings made only of digits. For example "0042" counts as 42, while "42a" or "" is
     * ignored.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");

    /**
     * Updates a stored product. In order it merges containers, throws if no original exists,
     * adjusts dish bindings when the product enters or leaves a modifier group, and validates
     * price lists, deleted containers and container numbers. It then restores factors, writes the
     * update, regenerates codes if asked and fires events.
     */
    @Op
    public static Product updateProduct(@Arg("product") ByValue<Product> product, @Arg("overrideFastCode") boolean overrideFastCode, @Arg("overrideCode") boolean overrideCode) {

        Product productToUpdate = product.value();
        productToUpdate.setTaxCategory(productToUpdate.getTaxCategory());

        restoreContainers(product);
        Product originalProduct = EntityUtil.getOriginalEntity(product);
        if(originalProduct == null) {
            throw RestoException.format("Cannot update product: not found by id: %s", product);
        }

        // Only when test exceptions are allowed, the product name is passed to ExceptionTestUtil.
        if (RestoServiceLocator.get(RestoProperties.class).isAllowTestExceptions()) {
            ExceptionTestUtil.assertNewTestException(product.value().getName());
        }

        // Removal happens when a stored modifier inside a group stops being a modifier, loses its
        // parent or moves to another group. Example: a modifier moved from group G1 to G2 is
        // removed from dishes here and added for G2 below.
        if (originalProduct.getParent() != null && originalProduct.getType() == ProductType.MODIFIER &&
                (productToUpdate.getType() != ProductType.MODIFIER || productToUpdate.getParent() == null ||
                        !originalProduct.getParent().getId().equals(productToUpdate.getParent().getId()))) {
            removeChildModifierFromAllProducts(productToUpdate);
        }

        if (productToUpdate.getParent() != null && productToUpdate.getType() == ProductType.MODIFIER &&
                (originalProduct.getType() != ProductType.MODIFIER || originalProduct.getParent() == null ||
                        !originalProduct.getParent().getId().equals(productToUpdate.getParent().getId()))) {
            // The stored original is the instance attached to the dishes, so that is the one
            // passed here, not the incoming copy.
            addChildModifierToGroupModifiers(originalProduct, productToUpdate.getParent().getId());
        }

        // These checks run after the binding changes above and before restoreMissingFactors and
        // updateEntity.
        IncomingPriceListServiceHelper.checkPriceListsOnProductUpdate(productToUpdate, originalProduct);
        checkDeletedContainers(productToUpdate, originalProduct);
        validateContainerNums(productToUpdate);

        ProductHelper.restoreMissingFactors(product.value(), originalProduct);
        // The old price is read before updateEntity so it can be compared with the price after the
        // update.
        BigDecimal defaultSalePriceOld = originalProduct.getDefaultSalePrice();
        Product p = EntityUtil.updateEntity(product);
        setProductTreeEntityCodes(p, overrideCode, overrideFastCode);

        p.setUserModified(TerminalSessionImpl.getUserSafe());

        BackEvents.fireProductUpdated(p);

        // compareTo ignores scale, so 10.0 versus 10.00 fires no price-change event.
        if (p.getDefaultSalePrice().compareTo(defaultSalePriceOld) != 0) {
            BackEvents.fireDefaultSalePriceChanged(p, defaultSalePriceOld);
        }

        return p;
    }

    /**
     * Updates each product in turn without regenerating codes. A null list does nothing.
     */
    @Op
    public static void updateProducts(@Arg("products") @Nullable List<ByValue<Product>> products) {
        if (products != null) {
            for (ByValue<Product> product : products) {
                updateProduct(product, false, false);
            }
        }
    }

    /**
     * Sets the cooking place type on each product. A null or empty set returns at once.
     */
    @Op
    public static void updateProductsCookingPlaceType(@Arg("productSet") Set<Product> productSet, @Arg("type") CookingPlaceType type) {
        if (productSet == null || productSet.isEmpty()) {
            return;
        }
        for (Product p : productSet) {
            p.setPlaceType(type);
            p.setUserModified(TerminalSessionImpl.getUserSafe());
        }
    }


    /**
     * Moves products and groups under the target group, which may be null for the root. Product
     * events fire before the parent changes.
     */
    @Op
    public static void moveProductsAndGroups(@Arg("products") List<Product> products, @Arg("groups") List<ProductGroup> groups, @Arg("group") ProductGroup group) {
        if(products != null) {
            for(Product product : products) {

                // A modifier is detached from dishes of its old group and attached to dishes of
                // the new one. Moving to the root only detaches.
                if (product.getType() == ProductType.MODIFIER) {
                    if (product.getParent() != null) {
                        removeChildModifierFromAllProducts(product);
                    }
                    if (group != null) {
                        addChildModifierToGroupModifiers(product, group.getId());
                    }
                }

                BackEvents.fireProductUpdated(product);

                product.setParent(group);

                product.setUserModified(TerminalSessionImpl.getUserSafe());
            }
        }
        if(groups != null) {
            for(ProductGroup g : groups) {
                BackEvents.fireProductGroupUpdated(g);
                g.setParent(group);
                g.setUserModified(TerminalSessionImpl.getUserSafe());
                // The filter is re-evaluated because only root groups keep a department filter, so
                // moving a group under a parent clears it.
                updateVisibilityFilter(g, g.getVisibilityFilter());
            }
        }
    }

    /**
     * Создание группы номенклатуры
     * @param productGroup группа продуктов
     * @return сохраненная группа продуктов
     */
    @Op
    public static ProductGroup createProductGroup(@Arg("productGroup") ByValue<ProductGroup> productGroup) {
        // The created event receives the incoming value, before it is saved.
        BackEvents.fireProductGroupCreated(productGroup.value());
        ProductGroup entity = EntityUtil.saveEntity(productGroup);
        entity.setParent(entity.getParent());
        entity.setUserCreated(TerminalSessionImpl.getUserSafe());
        entity.setUserModified(TerminalSessionImpl.getUserSafe());

        updateVisibilityFilter(entity, productGroup.value().getVisibilityFilter());
        return entity;
    }

    /**
     * <p>Фильтр по подразделениям сохраняется только у корневых групп, у внутренних групп он сбрасывается.</p>
     * <p>В торговой сети фильтр, пропускающий все неудалённые подразделения, также сбрасывается.</p>
     */
    public static void updateVisibilityFilter(ProductGroup group, @Nullable DepartmentFilter newVisibilityFilter) {
        // Loads all non-deleted departments to test whether the new filter admits every one of
        // them. The change is written within an updating()/update() pair.
        group.updating();
        List<Department> allNotDeletedCopy = RestoServiceLocator.get(EntityManager.class)
                .getAllNotDeletedCopy(Department.class);
        // Example: a root group in a chain whose filter admits every non-deleted department gets
        // null. Outside a chain, a root group keeps any non-null filter.
        if (group.getParent() == null && newVisibilityFilter != null &&
                (!(EditionManager.INSTANCE.current().isChain()) ||
                        !Iterables.all(allNotDeletedCopy, newVisibilityFilter))) {
            group.setVisibilityFilter(newVisibilityFilter); // редактировался фильтр, и группа верхнего уровня
        } else {
            group.setVisibilityFilter(null);
        }
        group.update();
    }

    /**
     * Fires the updated event with the incoming value, updates the stored group, stamps the
     * modifier and re-applies the visibility filter rules.
     */
    @Op
    public static ProductGroup updateProductGroup(@Arg("productGroup") ByValue<ProductGroup> productGroup) {
        final ProductGroup productParam = productGroup.value();
        BackEvents.fireProductGroupUpdated(productParam);
        final ProductGroup group = EntityUtil.updateEntity(productGroup);
        group.setParent(group.getParent());
        group.setUserModified(TerminalSessionImpl.getUserSafe());

        updateVisibilityFilter(group, productParam.getVisibilityFilter());
        return group;
    }

    /**
     * Deletes the listed products, then the groups with their whole subtrees, then detaches
     * deleted modifiers in groups from all dishes. Both lists must be non-null.
     */
    @Op
    public static void deleteProductsAndGroups(@Arg("products") List<Product> products, @Arg("groups") List<ProductGroup> groups) {
        setDeleted(products, true);
        setDeletedRecursively(groups, true, true);

        products.stream()
                .filter(product -> product.getType() == ProductType.MODIFIER)
                .filter(product -> product.getParent() != null)
                .forEach(ProductsService::removeChildModifierFromAllProducts);
    }


    @Op
    public static void deleteProducts(@Arg("products") List<Product> products) {
        setDeleted(products, true);
    }

    /**
     * Iterates a snapshot of the collection, so the loop is not disturbed if the source collection
     * changes while flags are set.
     */
    private static void setDeleted(Collection<Product> products, boolean deletedFlag) {
        for(Product product : new ArrayList<>(products)) {
            setDeleted(product, deletedFlag);
        }
    }

    /**
     * Fires the delete event with the requested flag before the flag is set, then stamps the
     * modifier.
     */
    public static void setDeleted(Product product, boolean deletedFlag) {
        BackEvents.fireProductDeleted(product, deletedFlag);
        product.setDeleted(deletedFlag);
        product.setUserModified(TerminalSessionImpl.getUserSafe());
    }

    /**
     * Groups already in the requested state are skipped, together with their subtrees. When
     * recursive, each changed group's products and subgroups are set too. Example: deleting group
     * G with product P and subgroup S marks G, P, S and everything under S.
     */
    private static void setDeletedRecursively(Collection<ProductGroup> groups, boolean deletedFlag, boolean recursively) {
        for(ProductGroup group : new ArrayList<>(groups)) {
            if(group.isDeleted() != deletedFlag) {
                setDeleted(group, deletedFlag);
                if (recursively) {
                    setDeleted(group.getChildProducts(), deletedFlag);
                    setDeletedRecursively(group.getChildGroups(), deletedFlag, true);
                }
            }
        }
    }

    /**
     * Fires the group delete event before the flag is set, then stamps the modifier.
     */
    public static void setDeleted(ProductGroup group, boolean deletedFlag) {
        BackEvents.fireProductGroupDeleted(group, deletedFlag);
        group.setDeleted(deletedFlag);
        group.setUserModified(TerminalSessionImpl.getUserSafe());
    }

    /**
     * Restores products and groups, optionally with subtrees, then re-attaches each restored
     * modifier in a group to the dishes that bind it.
     */
    @Op
    public static void undeleteProductsAndGroups(@Arg("products") List<Product> products, @Arg("groups") List<ProductGroup> groups, @Arg("recursively") boolean recursively) {
        setDeleted(products, false);
        setDeletedRecursively(groups, false, recursively);

        products.forEach(product -> {
            if (product.getType() == ProductType.MODIFIER && product.getParent() != null) {
                addChildModifierToGroupModifiers(product, product.getParent().getId());
            }
        });
    }

    /**
     * Replaces each product's full set of modifier bindings with the given list and stamps the
     * modifier.
     */
    @Op
    public static void setChoicesForProducts(@Arg("product") Map<Product, List<ChoiceBinding>> products) {
        for(Entry<Product, List<ChoiceBinding>> entry : products.entrySet()) {
            entry.getKey().removeModifiers(entry.getKey().getAllModifiers());
            entry.getKey().addModifiers(entry.getValue());
            entry.getKey().setUserModified(TerminalSessionImpl.getUserSafe());
        }
    }

    /**
     * Sets the modifier schema redefinitions of each product to the given list.
     */
    @Op
    public static void setModifierSchemaRedefinitionsForProducts(@Arg("schemaRedefinitions") Map<Product, List<ChoiceBindingRedefinition>> schemaRedefinitions) {
        for(Entry<Product, List<ChoiceBindingRedefinition>> entry : schemaRedefinitions.entrySet()) {
            entry.getKey().setModifierSchemaRedefinitions(entry.getValue());
            entry.getKey().setUserModified(TerminalSessionImpl.getUserSafe());
        }
    }

    private static <T extends LocalizableNamePersistedEntity> Map<Integer, T> importNamedEntities(
            List<ByValue<T>> entities,
            Class<T> entityClass) {
        if (entities == null || entities.isEmpty()) return Collections.emptyMap();
        // localId-> entity
        Map<Integer, T> entityByLocalId = new HashMap<>();
        // entityName-> entity
        Map<String, T> entityByName = new HashMap<>();
        for (T entity : RestoServiceLocator.get(EntityManager.class).getAll(entityClass)) {
            entityByLocalId.put(entity.getLocalId(), entity);
            entityByName.put(entity.getName(), entity);
        }
        for (ByValue<T> value : entities) {
            T entity = value.value();
            int localId = entity.getLocalId();
            if (entityByLocalId.containsKey(localId)) {
                entity.setId(entityByLocalId.get(localId).getId());
                entity.mergeSaveOrUpdate();
            } else {
                if (entityByName.containsKey(entity.getName())) {
                    T oldEntity = entityByName.get(entity.getName());
                    entity.setId(oldEntity.getId());
                    localId = oldEntity.getLocalId();
                    entity.mergeSaveOrUpdate();
                } else {
                    entity.mergeSaveOrUpdate();
                }
            }
            entityByLocalId.put(localId, RestoServiceLocator.get(EntityManager.class).get(entityClass, entity.getId()));
        }
        return entityByLocalId;
    }

    /**
     * Saves or updates the unit, then sets its deleted flag from the separate argument rather than
     * from the value.
     */
    @Op
    public static void createOrUpdateMeasureUnit(final @Arg("unit") ByValue<MeasureUnit> unit,
                                                 final @Arg("deleted") boolean deleted) {

        final MeasureUnit measureUnit = EntityUtil.saveOrUpdateEntity(unit);
        measureUnit.setDeleted(deleted);
    }

    /**
     * Saves or updates the category, sets the deleted flag from the argument, and returns true
     * when no exception is thrown.
     */
    @Op
    public static Boolean createOrUpdateAccountingCategory(final @Arg("category") ByValue<AccountingCategory> category, final @Arg("deleted") boolean deleted) {
        final AccountingCategory accountingCategory = EntityUtil.saveOrUpdateEntity(category);
        accountingCategory.setDeleted(deleted);
        return true;
    }

    /**
     * Returns price-list items overlapping the period for the given departments, grouped by item
     * key.
     */
    @Op @UsesDB @ApiVisibleMethod
    public static Map<PriceListItemKey, List<PriceListItem>> getPriceListItems(
            @Arg("dateFrom") final Date dateFrom,
            @Arg("dateTo") final Date dateTo,
            @Arg("departments") final List<DepartmentEntity> departments,
            @Arg("includeItemsWithSchedules") final boolean includeItemsWithSchedules) {
        return getPriceListItemsInternal(dateFrom, dateTo, departments, includeItemsWithSchedules);
    }

    /**
     * An empty or null department list returns an empty map without querying.
     */
    private static Map<PriceListItemKey, List<PriceListItem>> getPriceListItemsInternal(
            Date dateFrom, Date dateTo, List<DepartmentEntity> departments, boolean includeItemsWithSchedules) {
        final Map<PriceListItemKey, List<PriceListItem>> items = new HashMap<>();
        if (departments == null || departments.isEmpty())
            return items;

        final ComparableProperty<Date> dateFromProperty = TimeTableItem.getDateFromProperty(PriceListItem.class);

        // An item overlaps when its start is on or before dateTo and its end is after dateFrom.
        // Departments are passed to split1 so that each query gets one part of the list.
        Collection<PriceListItem> priceListItems = split1(departments, departmentsPart ->
                HibernateUtil.fetchAll(PriceListItem.class,
                        and(dateFromProperty.lessOrEquals(dateTo), PriceListItem.DATE_TO.greaterThan(dateFrom),
                            PriceListItem.DEPARTMENT.isIn(departmentsPart)),
                        dateFromProperty, true));
        // Scheduled items are dropped unless asked for. The others are copied without deleted
        // categories before grouping.
        priceListItems = excludeDeletedCategories(priceListItems, includeItemsWithSchedules);
        for (PriceListItem item: priceListItems) {
            PriceListItemKey priceListItemKey = item.getKey();
            // Items under one key stay in the order the query returned them, which is ordered by
            // the date-from property.
            List<PriceListItem> listItems = items.get(priceListItemKey);
            if(listItems == null) {
                listItems = new ArrayList<>();
                items.put(priceListItemKey, listItems);
            }
            listItems.add(item);
        }

        return items;
    }

    /**
     * Возвращает номенклатуру топовых ингредиентов для блюд, указанных в dishes
     */
    @Op @UsesDB
    public static Set<Product> getTopIngredients(@Arg("dishes") @NotNull Set<Product> dishes,
                                                 @Arg("dateFrom") Date dateFrom,
                                                 @Arg("dateTo") Date dateTo) {
        return getTopIngredientsInternal(dishes, dateFrom, dateTo);
    }

    /**
     * Возвращает номенклатуру топовых ингредиентов для блюд, указанных в dishes
     * и минимальные остатки для складов
     */
    @IgnoreUsageCheck("Used in iikoExpert")
    @Op @UsesDB
    public static Collection<TopIngredientDto> getTopIngredientsWithLevels(@Arg("dishes") @NotNull Set<Product> dishes,
                                                                           @Arg("dateFrom") Date dateFrom,
                                                                           @Arg("dateTo") Date dateTo) {
        // Finds the top ingredients, reads store balances at the end of dateTo, and reports each
        // store and ingredient whose balance is below the ingredient's minimal level for that
        // store. Ingredients with no level for a store are skipped.
        Set<Product> topIngredients = getTopIngredientsInternal(dishes, dateFrom, dateTo);

        Date balanceDate = DateUtils.toEndOfTheDay(dateTo);
        StoresProductsBalance balance = StoreService.getStoresProductsBalanceForStoresProducts(balanceDate, null, topIngredients);
        List<TopIngredientDto> result = Lists.newArrayList();
        for (Store store : balance.getStores()) {
            StoreBalance storeBalance = Objects.requireNonNull(balance.getBalance(store));
            for (Product ingredient : topIngredients) {
                BigDecimal minimumLevel = ingredient.getMinimalStoreBalanceLevelForStore(store);
                if (minimumLevel == null) {
                    continue;
                }
                BigDecimal currentLevel = storeBalance.getAmount(ingredient);
                if (currentLevel.compareTo(minimumLevel) < 0) {
                    result.add(new TopIngredientDto(ingredient, store, currentLevel, minimumLevel));
                }
            }
        }

        return result;
    }

    /**
     * For each dish it picks one assembly chart and groups its items by size. Within each size,
     * ingredients whose weight share is at least 12% count as top. Ingredients that may have
     * charts themselves are not rated; they are expanded recursively in one call for all of them.
     */
    private static Set<Product> getTopIngredientsInternal(@NotNull Set<Product> dishes,
                                                          Date dateFrom,
                                                          Date dateTo) {
        BigDecimal preferredAmountPercent = BigDecimal.valueOf(.12);
        Map<Product, Collection<AssemblyChart>> assemblyCharts = ProductsAssemblyChartService.getAllAssemblyChartsForProducts(dateFrom, new ArrayList<>(dishes));
        Set<Product> topIngredients = new HashSet<>();
        Set<Product> ingredientsWithAc = new HashSet<>();
        for (Entry<Product, Collection<AssemblyChart>> entry : assemblyCharts.entrySet()) {
            AssemblyChart mainChart;
            // With one chart it is used as is. Otherwise the chart whose range contains dateTo and
            // that ends latest wins. If none contains dateTo the dish is skipped.
            if (entry.getValue().size() == 1) {
                mainChart = entry.getValue().iterator().next();
            } else {
                mainChart = entry.getValue().stream()
                        .filter(chart -> dateTo.compareTo(chart.getDateTo()) <= 0 && dateTo.compareTo(chart.getDateFrom()) >= 0)
                        .sorted((chart1, chart2) -> chart2.getDateTo().compareTo(chart1.getDateTo()))
                        .findFirst()
                        .orElse(null);
            }
            if (mainChart == null) {
                continue;
            }

            // Создаём заглушку, к которой приведём все тех. размеры чтобы использовать её при группировке по тех. размерам
            ProductSize noSize = new ProductSize();
            // Сгруппировать по размерам
            Map<ProductSize, List<AssemblyChartItem>> groupedItems =
                    mainChart.getItems().stream().collect(Collectors.groupingBy((item) -> item.getProductSizeSpecification() == null ? noSize : item.getProductSizeSpecification()));

            for (Entry<ProductSize, List<AssemblyChartItem>> itemEntry : groupedItems.entrySet()) {
                // Shares are taken within one size group, so each size is rated separately.
                BigDecimal totalAmount = itemEntry.getValue().stream()
                        .map(AssemblyChartItem::getAmountInWeight)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                for (AssemblyChartItem item : itemEntry.getValue()) {
                    if (item.getProduct().mayHaveAssemblyCharts()) {
                        ingredientsWithAc.add(item.getProduct());
                        continue;
                    }
                    // Example: items of 300, 50 and 650 g give shares 0.30, 0.05 and 0.65, so the
                    // first and third qualify. A group whose weights sum to zero yields no top
                    // ingredients.
                    BigDecimal amountPercent = areEqual(totalAmount, BigDecimal.ZERO) ? BigDecimal.ZERO : DEFAULT_DECIMAL_STRATEGY.divide(item.getAmountInWeight(), totalAmount);
                    if (amountPercent.compareTo(preferredAmountPercent) >= 0) {
                        topIngredients.add(item.getProduct());
                    }
                }
            }
        }
        // The recursive call covers all semi-finished ingredients at once, and its top ingredients
        // join the result.
        if (!ingredientsWithAc.isEmpty()) {
            Set<Product> ingredients = getTopIngredientsInternal(ingredientsWithAc, dateFrom, dateTo);
            topIngredients.addAll(ingredients);
        }

        return topIngredients;
    }

    /**
     * Maps each product to its non-scheduled item for the department on the date, using only items
     * without a size or with the scale's default size. A later entry for the same product
     * overwrites an earlier one.
     */
    @UsesDB
    @Deprecated
    public static Map<Product, PriceListItem> getPriceListItemsByDepartmentBase(@Arg("date") final Date date, @Arg("department") final DepartmentEntity department) {
        final Map<Product, PriceListItem> result = new HashMap<>();
        PriceListTable.getInstance().processAllByDate(date, (priceListItemMap) -> {
            for(final Entry<PriceListItemKey, PriceListItem> entry : priceListItemMap.entrySet()) {
                if(entry.getKey().getDepartment().equals(department) &&
                        !entry.getValue().isScheduled() &&
                        (entry.getKey().getProductSize() == null ||
                                Objects.equals(entry.getKey().getProductSize().getProductScale().getDefaultProductSize(), entry.getKey().getProductSize())))
                    result.put(entry.getKey().getProduct(), entry.getValue());
            }
        });
        return result;
    }
    
    /**
     * Maps product-and-size keys to the non-scheduled item for the department on the date.
     */
    @Op @UsesDB
    public static Map<ProductSizeKey, PriceListItem> getPriceListItemsByDepartment(@Arg("date") final Date date, @Arg("department") final DepartmentEntity department) {
        final Map<ProductSizeKey, PriceListItem> result = new HashMap<>();
        PriceListTable.getInstance().processAllByDate(date, (priceListItemMap) -> {
            for(final Entry<PriceListItemKey, PriceListItem> entry : priceListItemMap.entrySet()) {
                if(entry.getKey().getDepartment().equals(department) &&
                        !entry.getValue().isScheduled())
                    result.put(entry.getKey().getProductSizeKey(), entry.getValue());
            }
        });
        return result;
    }


    /**
     * Gathers the department's items valid on the date, keeping products hidden for that
     * department only when asked. It then groups them into one price list per menu-change
     * document.
     */
    protected static List<PriceListDto> getPriceList(final Date date,
                                             final DepartmentEntity department, @Nullable Set<Guid> schedules,
                                             boolean includeNonVisibleProductsForDepartment) {
        final List<PriceListItem> data = Lists.newArrayList();
        RestoServiceLocator.get(PriceListItemDao.class).processAllByDate(date, priceListMap -> {
            for(final PriceListItem priceListItem : priceListMap.values()) {
                if(Objects.equals(priceListItem.getDepartment(), department) &&
                        (includeNonVisibleProductsForDepartment || priceListItem.getProduct().isVisibleFor(department)))
                    data.add(priceListItem);
            }
        });

        return convertToPriceListDtos(data, schedules, false);
    }
    
    /**
     * Groups items by their source menu-change document, in first-seen order, into one list entry
     * per document. Documents are loaded once and cached per call. An item whose document cannot
     * be found fails the call.
     */
    @NotNull
    public static List<PriceListDto> convertToPriceListDtos(@NotNull Collection<PriceListItem> items,
                                                            @Nullable Set<Guid> schedules,
                                                            boolean includeDeletedCategories) {

        final DocumentsDao dao = RestoServiceLocator.get(DocumentsDao.class);
        Map<Guid, TreeMenuChangeDocument> documents = Maps.newLinkedHashMap();
        Map<Guid, PriceListDto> prices = Maps.newLinkedHashMap();
        for (PriceListItem item : items) {
            item = includeDeletedCategories ? item : item.copyWithoutDeletedCategories();
            Guid documentId = item.getDocumentId();
            PriceListDto priceListDto = prices.get(documentId);
            if (priceListDto == null) {
                PeriodScheduleInfo schedule = item.getSchedule();
                // A null set admits every item. Otherwise unscheduled items need Guid.EMPTY in the
                // set, and scheduled ones need their schedule's id. Example: {S1} keeps only items
                // on schedule S1.
                if (schedules == null ||
                        schedule == null && schedules.contains(Guid.EMPTY) ||
                        schedule != null && schedules.contains(schedule.getId())) {
                    final TreeMenuChangeDocument document = documents.computeIfAbsent(item.getDocumentId(), id -> dao.getDocument(TreeMenuChangeDocument.class, id));
                    Objects.requireNonNull(document, String.format("Document not found: %s for item %s", item.getDocumentId(), item));
                    priceListDto = new PriceListDto(document);
                    prices.put(documentId, priceListDto);
                }
            }
            // The filter is decided by the first item of each document. Later items of a rejected
            // document are skipped because no entry was made for it.
            if (priceListDto == null) {
                continue;
            }
            priceListDto.getItems().put(new PriceListItemKeyDto(item.getKey()), new PriceListItemDto(item));
        }
        return newArrayList(prices.values());
    }


    /**
     * Widens the requested dates to business-day bounds before asking the price-list table for
     * prices per period.
     */
    @Op @UsesDB
    public static Map<Date, Set<PriceListItem>> getSalePricesByPeriod(@Arg("dateFrom") Date dateFrom,
                                                                      @Arg("dateTo") Date dateTo,
                                                                      @Arg("detalization") DateDetalization detalization,
                                                                      @Arg("department") DepartmentEntity department) {
        IntervalCriteria<Date> dateCriteria = DateUtils.getBizDaysCriteria(dateFrom, dateTo);

        return PriceListTable.getInstance().getProductsPriceByPeriod(dateCriteria.getFrom(), dateCriteria.getTo(), detalization, department);
    }

    /**
     * Делает модификаторы неактивными в продаже для всех заведений.
     * Добавляет документ для установки исключения модификаторов из меню.
     */
    @Op
    public static void setModificatorsUnSaleableByChangeDocuments() {
        //Удаляем модификаторы из недавних проведённых документов изменения меню
        removeModifiersFromMenuChangeDocuments();
        // A document number is reserved even if no items are found and the document is never
        // saved.
        DocumentNumberManager manager = RestoServiceLocator.get(DocumentNumberManager.class);
        List<String> newNumber = manager.generateNew(DocumentType.MENU_CHANGE, 1);
        Date now = new Date();
        TreeMenuChangeDocument doc = new TreeMenuChangeDocument(newNumber.get(0), now);

        int itemsNum = 0;
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Each modifier loses its default menu inclusion. One item excluding it is added for the
        // non-deleted departments where it was still included.
        for (Product product: em.getAllNotDeletedCopy(Product.class)) {
            if (product.getType() == ProductType.MODIFIER) {
                product.setDefaultIncludedInMenu(false);
                Set<DepartmentEntity> departments = em.getAllNotDeletedCopy(Department.class).stream()
                        .filter(product::isIncludedInMenu)
                        .collect(Collectors.toSet());
                if (!departments.isEmpty()) {
                    TreeMenuChangeDocumentItem item = new TreeMenuChangeDocumentItem(doc, itemsNum, departments, product,
                            ProductSizeConstants.DEFAULT_PRODUCT_SIZE);
                    item.setIncluding(false);
                    doc.addItem(item);
                    itemsNum++;
                }
            }
        }
        // The document is saved and processed only when it holds at least one item.
        if (itemsNum > 0) {
            doc.saveAndProcess(null, now);
        }
    }

    /**
     * Strips modifier items from processed menu-change documents dated from one day ago onward,
     * and re-processes each changed document with its original user and incoming date.
     */
    private static void removeModifiersFromMenuChangeDocuments() {
        DocumentsDao documentsDao = RestoServiceLocator.get(DocumentsDao.class);
        Collection<TreeMenuChangeDocument> documents = documentsDao.getDocumentsCopy(TreeMenuChangeDocument.class,
                IntervalCriteria.greaterOrEqualsThan(new DateTime(new Date()).plusDays(-1).toDate()));

        for (TreeMenuChangeDocument document : documents) {
            if (document.getStatus() != DocumentStatus.PROCESSED) {
                continue;
            }
            boolean changed = false;
            // The loop runs over a copy because items are removed from the document inside it.
            for (TreeMenuChangeDocumentItem item : newArrayList(document.getItems())) {
                if (item.getProduct().getType() == ProductType.MODIFIER) {
                    document.removeItem(item);
                    changed = true;
                }
            }
            if (changed) {
                document.saveAndProcess(document.getUserModified(), document.getDateIncoming());
            }
        }
    }

    /**
     * Copies the chosen values from the group to every product and group beneath it at any depth,
     * but not to the group itself. Existing values are kept unless replaceValues is set or the
     * target's value is null.
     */
    @Op
    public static void fillProductGroupChildrenRecursive(@Arg("group") ProductGroup group,
            @Arg("dataFillInfos") Set<ProductGroupChildrenFillInfo> dataFillInfos, @Arg("replaceValues") boolean replaceValues) {

        Set<ProductTreeEntity> childrenSet = new HashSet<>();
        Set<ProductGroup> currentLevelGroups = new HashSet<>();
        currentLevelGroups.add(group);
        Set<ProductGroup> nextLevelGroups = new HashSet<>();

        // The tree is walked level by level. Sets collect each node once, even if it turns up more
        // than once.
        while(!currentLevelGroups.isEmpty()) {
            for (ProductGroup currentLevelGroup : currentLevelGroups) {
                childrenSet.addAll(currentLevelGroup.getChildProducts());
                Collection<ProductGroup> subGroups = currentLevelGroup.getChildGroups();
                childrenSet.addAll(subGroups);
                nextLevelGroups.addAll(subGroups);
            }
            currentLevelGroups.clear();
            currentLevelGroups.addAll(nextLevelGroups);
            nextLevelGroups.clear();
        }

        for (ProductTreeEntity productTreeEntity : childrenSet) {
            boolean modified = false;
            boolean inUpdating = false;
            for (ProductGroupChildrenFillInfo dataFillInfo : dataFillInfos) {
                // The flag tells copyValue whether the entity is inside updating(); copyValue
                // returns whether it still is afterwards, so updating() and update() stay paired.
                inUpdating = copyValue(group, productTreeEntity, dataFillInfo, replaceValues, inUpdating);
                modified |= inUpdating;
            }
            if(modified) {
                // update() is called here only when copying left the entity inside an open
                // updating(). The user stamp is set for any change.
                if (inUpdating) productTreeEntity.update();
                productTreeEntity.setUserModified(TerminalSessionImpl.getUserSafe());
            }
        }

    }

    /**
     * Copies one value if allowed and different, managing the entity's update state. A field-based
     * fill opens updating() once. A setter-based fill first closes an open one. Returns whether
     * the entity is left inside updating(). A null source or target changes nothing.
     */
    private static boolean copyValue(ProductTreeEntity src,
            ProductTreeEntity dest, ProductGroupChildrenFillInfo dataFillInfo, boolean replaceValues, boolean inUpdating) {
        boolean modified = inUpdating;
        if(src == null || dest == null) {
            return modified;
        }
        Object srcValue = dataFillInfo.getValue(src);
        Object destValue = dataFillInfo.getValue(dest);

        if(replaceValues || destValue == null) {
            if(destValue == null || !destValue.equals(srcValue)) {
                if(dataFillInfo.isFillByField() && !inUpdating) {
                    dest.updating();
                    modified = true;
                } else if(dataFillInfo.isFillBySetter() && inUpdating) {
                    // Setter-based fills end the open update first and report the entity is no
                    // longer inside updating(), so the update() below is not repeated.
                    dest.update();
                    modified = false;
                }
                dataFillInfo.setValue(dest, srcValue);
            }

        }
        return modified;
    }

    /**
     * Estimates expired stock per store and product at the start of the given day. Any date, store
     * or product filter applies. Products without a shelf life or with no positive balance are
     * left out.
     */
    @Op @UsesDB(requiresSync = false)
    public static @NotNull Map<StoreProductPair, BigDecimal> getExpiredProducts(@Arg("date") @NotNull Date date,
                                                                                @Arg("stores") @Nullable Set<Store> stores,
                                                                                @Arg("products") @Nullable Set<Product> products) {
        DateTime dateTime = new DateTime(date).withTimeAtStartOfDay();
        StoresProductsBalance storesProductsBalance = StoreService.getStoresProductsBalanceForStoresProducts(dateTime.toDate(), stores, products);
        // The longest shelf life among the stocked products sets how far back receipts are read.
        // getExpirationDate is used as a duration in milliseconds, as Joda's plus(long) and
        // minus(long) take.
        long maxExpirationDuration = 0;
        Map<StoreProductPair, BigDecimal> productPositiveBalances = new HashMap<>();
        Map<StoreProductPair, BigDecimal> expiredProducts = new HashMap<>();

        for (final Store store : storesProductsBalance.getStores()) {
            final StoreBalance storeBalance = Objects.requireNonNull(storesProductsBalance.getBalance(store));
            for (final Entry<Product, BigDecimal> productAmountEntry : storeBalance.getAmounts().entrySet()) {
                Product product = productAmountEntry.getKey();
                BigDecimal amount = productAmountEntry.getValue();
                if ((products != null && !products.contains(product)) || product.getExpirationDate() == null || amount.signum() <= 0 ) {
                    continue;
                }
                StoreProductPair storeProductPair = new StoreProductPair(store, product);
                productPositiveBalances.put(storeProductPair, amount);
                maxExpirationDuration = Math.max(maxExpirationDuration, product.getExpirationDate());

            }
        }

        // Stock received before this window start is older than every product's shelf life, so
        // whatever balance the receipts below do not explain ends up counted as expired.
        DateInterval dateInterval = new DateInterval(new Interval(dateTime.minus(maxExpirationDuration), dateTime));

        Collection<IncomingInvoice> incomingInvoices = HibernateUtil.fetchAll(IncomingInvoice.class, IncomingInvoice.DATE_INCOMING.betweenIncludingLower(dateInterval.getDateFrom(), dateInterval.getDateTo()),
                IncomingInvoice.DATE_INCOMING, false);
        for (final IncomingInvoice incomingInvoice : incomingInvoices) {
            Date invoiceDate = DateUtils.truncateToDay(incomingInvoice.getDateIncoming());
            // Only processed receipts dated strictly after the window's first day are used.
            if (incomingInvoice.getStatus() == DocumentStatus.PROCESSED && invoiceDate.compareTo(Objects.requireNonNull(dateInterval.getDateFrom())) > 0) {
                for (final IncomingInvoiceItem invoiceItem : incomingInvoice.getItems()) {
                    Product product = invoiceItem.getProduct();
                    Store store = invoiceItem.getStore();
                    if ((products != null && !products.contains(product)) || (stores != null && !stores.contains(store)))  {
                        continue;
                    }
                    StoreProductPair storeProductPair = new StoreProductPair(store, product);
                    if (productPositiveBalances.containsKey(storeProductPair)) {
                        BigDecimal incomingAmount = invoiceItem.getAmount();
                        BigDecimal balance = productPositiveBalances.get(storeProductPair);
                        // Each receipt is peeled off the remaining balance. When the remainder
                        // reaches zero or below, the pair leaves the map and older receipts no
                        // longer affect it. Example: balance 10, fresh receipt 4, then an expired
                        // receipt 8: the remainder is 6, then the pair is removed, and min(8, 6) =
                        // 6 is expired, so the result is 6.
                        BigDecimal beforeIncomeAmount = balance.subtract(incomingAmount);
                        if (beforeIncomeAmount.signum() <= 0) {
                            productPositiveBalances.remove(storeProductPair);
                        } else {
                            productPositiveBalances.put(storeProductPair, beforeIncomeAmount);
                        }
                        Long productExpirationDuration = product.getExpirationDate();
                        if (productExpirationDuration != null) {
                            DateTime expireDate = new DateTime(invoiceDate).plus(productExpirationDuration);
                            // A receipt counts as expired when its day plus shelf life falls
                            // before the requested day. Only the part of it still in stock, the
                            // balance before it was peeled off, is added.
                            if (expireDate.toDate().compareTo(dateInterval.getDateTo()) < 0) {
                                BigDecimal amount = guardNulls(expiredProducts.get(storeProductPair));
                                expiredProducts.put(storeProductPair, amount.add(incomingAmount.min(balance)));
                            }
                        }
                    }
                }
            }
        }
        // The result per pair is the unexplained remainder plus the expired receipts. Example:
        // balance 10 and only a fresh receipt of 4 leaves 6 predating the window, and 6 is
        // reported.
        for (Entry<StoreProductPair, BigDecimal> pair : expiredProducts.entrySet()) {
            StoreProductPair storeProductPair = pair.getKey();
            BigDecimal amount = guardNulls(productPositiveBalances.get(storeProductPair));
            productPositiveBalances.put(storeProductPair, amount.add(pair.getValue()));
        }
        return productPositiveBalances;
    }

    /**
     * A deleted value is marked with markDeleted. Otherwise the plain flag is set to false.
     */
    @Op
    public static void addOrUpdateSourceNature(final @Arg("sourceNature") ByValue<SourceNature> sourceNature) {
        SourceNature entity = EntityUtil.saveOrUpdateEntity(sourceNature);
        if(sourceNature.value().isDeleted()) {
            entity.markDeleted();
        } else {
            entity.setDeleted(sourceNature.value().isDeleted());
        }
    }

    /**
     * Возвращает актуальные прайс-листы для заданных продуктов на заданную дату и заданный график
     */
    public static Map<ProductSizeKey, Map<DepartmentEntity, PriceListItem>> getPriceListItemsForProducts(
            @NotNull Date date,
            @NotNull Collection<DepartmentEntity> departments,
            @NotNull Set<Product> products,
            @Nullable PeriodScheduleInfo schedule) {
        // Keeps items whose schedule matches the requested one: both absent, or both present with
        // the same id. The result maps each product size key to its items per department.
        Map<PriceListItemKey, PriceListItem> allPriceLists =
                RestoServiceLocator.get(PriceListTable.class).getPriceListItemsBy(date, departments, products, false);
        Map<ProductSizeKey, Map<DepartmentEntity, PriceListItem>> result = Maps.newHashMap();
        for (Entry<PriceListItemKey, PriceListItem> entry : allPriceLists.entrySet()) {
            PriceListItem priceListItem = entry.getValue();
            PeriodScheduleInfo docSchedule = priceListItem.getSchedule();
            if ((docSchedule == null && schedule == null) ||
                    (docSchedule != null && schedule != null && docSchedule.getId().equals(schedule.getId()))) {
                result.computeIfAbsent(priceListItem.getProductSizeKey(), k -> new HashMap<>())
                        .put(priceListItem.getDepartment(), priceListItem);
            }
        }
        return result;
    }

    /**
     * Создает или изменяет категорию справочника товаров. Также в процессе создания/удаления создаются/удаляются
     * категории-значения этой категории.
     */
    @IgnoreUsageCheck("RMS-22966")
    @Op
    public static void saveCustomProductCategories(
            final @Arg("categoryList") ByValue<CustomCategoryList> categoryList,
            final @Arg("categoryValues") Collection<ByValue<CustomCategoryValue>> categoryValues) {
        // Saves the list with its deleted flag, then each value. A value belonging to another list
        // aborts the call. A value with no list is attached to this one.
        CustomCategoryList savedCategoryList = EntityUtil.saveOrUpdateEntity(categoryList);
        savedCategoryList.setDeleted(categoryList.value().isDeleted());
        savedCategoryList.update();
        for (ByValue<CustomCategoryValue> categoryValue : categoryValues) {
            final CustomCategoryValue saved = EntityUtil.saveOrUpdateEntity(categoryValue);
            final CustomCategoryList valueOwner = saved.getCategoryList();
            // The owner is compared by reference with the saved list instance.
            if (valueOwner != savedCategoryList) {
                if (valueOwner != null) {
                    throw RestoException.format("Attempt to change category value owner list was blocked");
                } else {
                    saved.setCategoryList(savedCategoryList);
                }
            }
            saved.setDeleted(categoryValue.value().isDeleted());
            saved.update();
        }
    }

    /**
     * Reads the interval from properties, without a transaction and without sending entity
     * updates.
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @NotTransacted
    public static int getNomenclatureUpdateInterval() {
        return RestoServiceLocator.get(RestoProperties.class).getNomenclatureUpdateInterval();
    }

    /**
     * Исключить объекты PriceListItem со ссылками на удаленные категории номенклатуры.
     */
    private static List<PriceListItem> excludeDeletedCategories(Collection<PriceListItem> priceListItems, boolean includeItemsWithSchedules) {
        // Scheduled items are dropped unless requested. Every kept item is a copy with deleted
        // categories removed.
        List<PriceListItem> result = new ArrayList<>(priceListItems.size());
        for(PriceListItem item : priceListItems) {
            if (!includeItemsWithSchedules && item.isScheduled()) {
                continue;
            }
            result.add(item.copyWithoutDeletedCategories());
        }
        return result;
    }

    /**
     * Пересчитывает пищевую ценность и сохраняет продукт
     *
     * @param product      обновляемый продукт
     * @param cookingType  тип приготовления продукта
     * @param department   если не заданы, то пересчитывается пищевая ценность для всех отделов, иначе
     *                     только для заданного отдела
     * @param productSize  если не заданы, то пересчитывается пищевая ценность для всех крупностей,
     *                     иначе только для заданной крупности
     */
    @Op
    public static void updateFoodValueForProductByCookingType(@Arg("product") @NotNull Product product,
                                                              @Arg("cookingType") @Nullable CookingType cookingType,
                                                              @Arg("department") @Nullable DepartmentEntity department,
                                                              @Arg("productSize") @Nullable ProductSize productSize) {
        // Stores the cooking type and switches the product to automatic nutrition values before
        // recalculating. The optional department and size limit which values are replaced.
        product.setCookingType(cookingType);
        product.setNutritionValueAutoCalculated(true);
        updateNutritionValueRecursiveIfNeeded(product, department, productSize, NutritionValueRecalcStrategy.RECALC_INGREDIENTS);
    }

    /**
     * Пересчитывает пищевую ценность и обновляет продукты
     */
    public static void updateFoodValueForProductCollection(@NotNull List<Product> products,
                                                           NutritionValueRecalcStrategy recalcStrategy) {
        // Every product is switched to automatic values and recalculated for all departments and
        // sizes.
        products.forEach(product -> {
            product.setNutritionValueAutoCalculated(true);
            ProductsService.updateNutritionValueRecursiveIfNeeded(product, null, null, recalcStrategy);
        });
    }

    /**
     * Пересчитывает пищевую ценность и обновляет продукты
     */
    @Op
    public static void updateFoodValueForProductCollection(@Arg("products") @NotNull List<Product> products) {
        // Uses the strategy that first recalculates each product's ingredients.
        updateFoodValueForProductCollection(products, NutritionValueRecalcStrategy.RECALC_INGREDIENTS);
    }

    /**
     * Recomputes the product's nutrition values from its assembly chart. Each ingredient's value
     * per department and size is weighted by the ingredient's amount and adjusted for cooking
     * losses. The sums are divided by total weight and merged into the product's list. Depending
     * on the strategy, ingredients are recalculated first or products using this one are
     * recalculated after.
     */
    public static void updateNutritionValueRecursiveIfNeeded(@NotNull Product product,
                                                             @Nullable DepartmentEntity department,
                                                             @Nullable ProductSize productSize,
                                                             @NotNull NutritionValueRecalcStrategy recalcStrategy) {
        // Products that cannot have charts, or whose values are entered by hand, are left as they
        // are.
        if (!product.mayHaveAssemblyCharts() || !product.isNutritionValueAutoCalculated()) {
            return;
        }

        Date currentDate = TerminalSessionImpl.getOpDate();
        // Only charts valid at the operation date are used, and the first one returned is taken.
        // With none, nothing changes.
        Collection<AssemblyChart> assemblyChartCollection = AssemblyChartTable.getInstance().getAllByIntersection(product, currentDate, currentDate);
        if (CollectionUtils.isEmpty(assemblyChartCollection)) {
            return;
        }

        AssemblyChart chart = assemblyChartCollection.iterator().next();
        // пересчитываем пищевую ценность на все объемы только если нет объемов с позициями в тех. карте
        boolean hasScaleAndAssemblyChartItems = product.getProductScaleActive() != null && chart.getProductSizeAssemblyStrategy() == ProductSizeAssemblyStrategy.SPECIFIC;
        Collection<ProductSize> activeProductSizes = ProductHelper.getActiveProductSizes(product).stream()
                .filter(ps -> Objects.equals(ps.getProductScale(), product.getProductScaleActive()))
                .collect(Collectors.toList());
        CookingType cookingType = product.getCookingType();

        Set<DepartmentEntity> allDepartments = getAllDepartmentsWithAssemblyCharts();
        Map<Pair<DepartmentEntity, ProductSize>, NutritionValue> nutritionValueSums = new HashMap<>();
        Map<Pair<DepartmentEntity, ProductSize>, BigDecimal> weightSums = new HashMap<>();

        Map<Product, List<AssemblyChartItem>> itemsByProduct = chart.getItems().stream()
                .collect(Collectors.groupingBy(AbstractProductChartItem::getProduct));

        itemsByProduct.forEach((itemProduct, assemblyChartItems) -> {
            // With RECALC_INGREDIENTS each ingredient is brought up to date before its values are
            // read.
            if (recalcStrategy == NutritionValueRecalcStrategy.RECALC_INGREDIENTS) {
                updateNutritionValueRecursiveIfNeeded(
                        itemProduct, null, null, NutritionValueRecalcStrategy.RECALC_INGREDIENTS
                );
            }

            ProductCookingExpenses expenses = getProductCookingExpenses(cookingType,
                    itemProduct.getProductTypeForCooking());

            List<NutritionValue> itemNutritionValues = itemProduct.getNutritionValues();
            if (!itemNutritionValues.isEmpty()) {
                assemblyChartItems.forEach(item -> {
                    // A non-default cooking type uses the item's middle amount. Otherwise the
                    // output amount is used.
                    BigDecimal amountOut = (cookingType != null && !cookingType.isDef())
                            ? item.getAmountMiddle()
                            : item.getAmountOut();
                    // The same factor of ten is applied to the weight totals used as divisors
                    // below, so it cancels in the final per-weight values.
                    BigDecimal amount = MATH_AMOUNT_STRATEGY.multiply(
                            MATH_AMOUNT_STRATEGY.multiply(amountOut, itemProduct.getUnitWeight()),
                            BigDecimal.TEN
                    );

                    List<DepartmentEntity> departmentsToAdd = new ArrayList<>();
                    // An item tied to stores adds to each listed department. An inverse predicate
                    // adds every department with assembly charts except those listed, plus the
                    // department-less entry.
                    if (item.getStoreSpecification() == null) {
                        // добавляем комбинацию department:null,size:null - для нее будут по возможности подбираться факторы
                        departmentsToAdd.add(null);
                    } else {
                        SetPredicate<DepartmentEntity> predicate = item.getStoreSpecification().getPredicate();
                        if (predicate.isInverse()) {
                            // инверсный предикат: берём все отделы, кроме перечисленных, и null
                            departmentsToAdd.addAll(allDepartments);
                            departmentsToAdd.removeAll(predicate.getSet());
                            departmentsToAdd.add(null);
                        } else {
                            departmentsToAdd.addAll(predicate.getSet());
                        }
                    }

                    List<ProductSize> productSizesToAdd = new ArrayList<>();
                    // For a scaled product whose chart is not size-specific, each item counts
                    // toward every active size. Otherwise it counts only toward its own size,
                    // which may be null.
                    if (!hasScaleAndAssemblyChartItems && product.getProductScaleActive() != null) {
                        productSizesToAdd.addAll(activeProductSizes);
                    } else {
                        productSizesToAdd.add(item.getProductSizeSpecification());
                    }

                    departmentsToAdd.forEach(departmentEntity ->
                            productSizesToAdd.forEach(itemProductSize -> {
                                NutritionValue nutritionValue = ProductHelper.tryFindNutritionValue(itemProduct,
                                        departmentEntity, itemProductSize);
                                // A department and size pair with no ingredient value contributes
                                // neither value nor weight.
                                if (nutritionValue == null) {
                                    return;
                                }

                                BigDecimal currentAmount = amount;
                                // Without size-specific items, the amount is scaled by the size
                                // factor, so the same ingredient weighs more in a larger size.
                                if (!hasScaleAndAssemblyChartItems) {
                                    BigDecimal factor = ProductHelper.getProductSizeFactor(product, itemProductSize, amount,
                                            format("while processing:%n%s", product));
                                    currentAmount = amount.multiply(factor);
                                }

                                // A missing energy or component value counts as zero through
                                // calculateFoodValueAmount.
                                BigDecimal energyAmount = calculateFoodValueAmount(currentAmount, nutritionValue.getEnergyAmount());

                                Map<NutritionComponent, BigDecimal> adjustedComponents = NutritionComponent.newEmptyComponentsMap();
                                for (Entry<NutritionComponent, BigDecimal> entry : nutritionValue.getNutritionComponents().entrySet()) {
                                    adjustedComponents.put(entry.getKey(), calculateFoodValueAmount(currentAmount, entry.getValue()));
                                }

                                if (expenses != null) {
                                    for (Entry<NutritionComponent, BigDecimal> entry : adjustedComponents.entrySet()) {
                                        BigDecimal expense = expenses.getNutritionComponents().get(entry.getKey());
                                        entry.setValue(calculateFoodValueWithExpenses(entry.getValue(), guardNulls(expense)));
                                    }
                                    // The item's energy share follows its components after the
                                    // cooking losses; the ingredient's own value stays as it is.
                                    energyAmount = calculateCalories(adjustedComponents.get(ProductHelper.getProteinComponent()),
                                            adjustedComponents.get(ProductHelper.getFatComponent()),
                                            adjustedComponents.get(ProductHelper.getCarbohydrateComponent()), energyAmount);
                                }

                                Pair<DepartmentEntity, ProductSize> key = Pair.create(departmentEntity, itemProductSize);

                                Set<DepartmentEntity> departmentsKey = departmentEntity == null ? null : new HashSet<>(Collections.singleton(departmentEntity));
                                NutritionValue sum = nutritionValueSums.computeIfAbsent(key, pair ->
                                        new NutritionValue(departmentsKey, itemProductSize));
                                sum.setEnergyAmount(sum.getEnergyAmount().add(energyAmount));
                                // The item's component map is turned into the running totals and
                                // then stored as the sum's map.
                                for (Map.Entry<NutritionComponent, BigDecimal> entry : adjustedComponents.entrySet()) {
                                    BigDecimal value = sum.getNutritionComponents().get(entry.getKey());
                                    entry.setValue(guardNulls(value).add(entry.getValue()));
                                }
                                sum.setNutritionComponents(adjustedComponents);
                                nutritionValueSums.put(key, sum);

                                // Weight is summed per key so each department and size can be
                                // divided by its own total.
                                BigDecimal weightSum = weightSums.computeIfAbsent(key, pair -> BigDecimal.ZERO);
                                weightSums.put(key, weightSum.add(currentAmount));
                            }));
                });
            }
        });

        // When the chart has no sizes or store-specific items, all keys share this total output
        // weight as divisor.
        BigDecimal sumOutWeight = chart.getFullOutByAssembledAmount().multiply(BigDecimal.TEN);

        List<AssemblyChartItem> versionedItems = chart.getItems().stream()
                .filter(a -> a.getStoreSpecification() != null)
                .collect(Collectors.toList());
        boolean hasChartVersions = product.getProductScaleActive() != null || !versionedItems.isEmpty();

        // A full recalculation starts from an empty list, dropping old values. A filtered one
        // starts from the current values so other departments and sizes survive the merge.
        List<NutritionValue> newNutritionValues = department == null && productSize == null
                ? new ArrayList<>()
                : new ArrayList<>(product.getNutritionValues());

        for (Entry<Pair<DepartmentEntity, ProductSize>, NutritionValue> entry : nutritionValueSums.entrySet()) {

            NutritionValue nutritionValue = entry.getValue();

            DepartmentEntity sumDepartment = entry.getKey().getFirst();
            ProductSize sumProductSize = entry.getKey().getSecond();

            boolean isMatchDepartmentFilter = department == null || department.equals(sumDepartment);
            boolean isMatchProductSizeFilter = productSize == null || productSize.equals(sumProductSize);
            if (!isMatchDepartmentFilter || !isMatchProductSizeFilter) {
                continue;
            }

            // A total of zero or less yields zero energy and zero components instead of dividing.
            BigDecimal totalWeight = hasChartVersions ? weightSums.get(entry.getKey()) : sumOutWeight;
            int compareResult = totalWeight.compareTo(BigDecimal.ZERO);
            if (compareResult <= 0) {
                nutritionValue.setEnergyAmount(BigDecimal.ZERO);
                nutritionValue.setNutritionComponents(NutritionComponent.newCommonComponentsZeroMap());
            } else {
                nutritionValue.setEnergyAmount(MATH_AMOUNT_STRATEGY.divide(nutritionValue.getEnergyAmount(), totalWeight));

                Map<NutritionComponent, BigDecimal> adjustedComponents = NutritionComponent.newEmptyComponentsMap();
                for (Entry<NutritionComponent, BigDecimal> nc : nutritionValue.getNutritionComponents().entrySet()) {
                    adjustedComponents.put(nc.getKey(), MATH_AMOUNT_STRATEGY.divide(nc.getValue(), totalWeight));
                }
                nutritionValue.setNutritionComponents(adjustedComponents);
            }

            if (sumDepartment == null) {
                nutritionValue.setDepartments(null);
            } else {
                nutritionValue.setDepartments(Collections.singleton(sumDepartment));
            }
            nutritionValue.setProductSize(sumProductSize);

            // Each computed value replaces entries for its department and size through
            // mergeNutritionValues.
            newNutritionValues = mergeNutritionValues(newNutritionValues, nutritionValue);
        }

        product.setNutritionValues(newNutritionValues);
        product.setUserModified(TerminalSessionImpl.getUserSafe());

        // RECALC_USAGES walks upward, recalculating every product that uses this one as of the
        // operation date.
        if (recalcStrategy == NutritionValueRecalcStrategy.RECALC_USAGES) {
            Collection<Product> productUsages = StoreService.getProductUsages(currentDate, Collections.singletonList(product), null);
            productUsages.forEach(p -> ProductsService.updateNutritionValueRecursiveIfNeeded(
                    p, null, null, NutritionValueRecalcStrategy.RECALC_USAGES));
        }
    }

    /**
     * Returns non-deleted departments that may use assembly charts. These stand for "all" when an
     * item's store predicate is inverse.
     */
    public static @NotNull Set<DepartmentEntity> getAllDepartmentsWithAssemblyCharts() {
        return RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(DepartmentEntity.class).stream()
                .filter(DepartmentEntity::mayUseAssemblyCharts)
                .collect(Collectors.toSet());
    }

    /**
     * Scales a nutrition amount by the product amount. A null nutrition amount gives zero.
     */
    private static @NotNull BigDecimal calculateFoodValueAmount(@NotNull BigDecimal productAmount, @Nullable BigDecimal nutritionAmount) {
        return nutritionAmount == null
                ? BigDecimal.ZERO
                : MATH_AMOUNT_STRATEGY.multiply(productAmount, nutritionAmount);
    }

    /**
     * Finds losses for the cooking type and the ingredient's product type. Failing that, it tries
     * each default product type. With no cooking type, or no match, it returns null and no losses
     * apply.
     */
    private static @Nullable ProductCookingExpenses getProductCookingExpenses(@Nullable CookingType cookingType, @Nullable ProductTypeForCooking productType) {
        if (cookingType == null) {
            return null;
        }

        List<ProductCookingExpenses> expensesList = RestoServiceLocator.get(EntityManager.class)
                .getAllNotDeletedCopy(ProductCookingExpenses.class);

        if (productType != null) {
            for (ProductCookingExpenses expenses : expensesList) {
                if (cookingType.getId().equals(expenses.getCookingType().getId())
                        && productType.getId().equals(expenses.getProductType().getId())) {
                    return expenses;
                }
            }
        }

        for (ProductTypeForCooking defaultProductType : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(ProductTypeForCooking.class)) {
            if (defaultProductType.isDef()) {
                for (ProductCookingExpenses expenses : expensesList) {
                    if (cookingType.getId().equals(expenses.getCookingType().getId())
                            && defaultProductType.getId().equals(expenses.getProductType().getId())) {
                        return expenses;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Applies a percentage loss. Example: value 20 with expenses 15 gives 20 × 85 / 100 = 17.
     */
    private static BigDecimal calculateFoodValueWithExpenses(BigDecimal value, BigDecimal expenses) {
        return MATH_AMOUNT_STRATEGY.divide(MATH_AMOUNT_STRATEGY.multiply(value, new BigDecimal(100).subtract(expenses)), new BigDecimal(100));
    }

    /**
     * Recomputes energy as 4 per unit of the first argument, 9 of the second and 4 of the third.
     * Example: 10, 5 and 20 give 40 + 45 + 80 = 165. If none is positive, the given default is
     * returned.
     */
    private static BigDecimal calculateCalories(BigDecimal fiber, BigDecimal fat, BigDecimal carbohydrate, BigDecimal defaultCalories) {
        fiber = guardNulls(fiber);
        fat = guardNulls(fat);
        carbohydrate = guardNulls(carbohydrate);

        if (fiber.compareTo(BigDecimal.ZERO) <= 0 && fat.compareTo(BigDecimal.ZERO) <= 0 && carbohydrate.compareTo(BigDecimal.ZERO) <= 0) {
            return defaultCalories;
        }
        BigDecimal fiberCalories = new BigDecimal(4);
        BigDecimal fatCalories = new BigDecimal(9);
        BigDecimal carbohydrateCalories = new BigDecimal(4);
        return MATH_AMOUNT_STRATEGY.multiply(fiber, fiberCalories)
                .add(MATH_AMOUNT_STRATEGY.multiply(fat, fatCalories)
                        .add(MATH_AMOUNT_STRATEGY.multiply(carbohydrate, carbohydrateCalories)));
    }

    /**
     * Inserts a value and then compacts the list. Entries for the same department and size are
     * cleared first. Entries with equal energy, components and size are then joined into one, and
     * their department sets are united. Example: A{D1} and B{D2} with the same numbers and size
     * become one entry {D1, D2}.
     */
    @Op
    public static List<NutritionValue> mergeNutritionValues(@Arg("values") @NotNull List<NutritionValue> valuesList,
                                                            @Arg("value") @NotNull NutritionValue newValue) {
        Set<DepartmentEntity> departments = newValue.getDepartments();
        ProductSize productSize = newValue.getProductSize();
        if (departments == null) {
            // A department-less value replaces only the department-less entry of the same size.
            valuesList.removeIf(value -> value.getDepartments() == null && Objects.equals(value.getProductSize(), productSize));
        } else {
            departments.forEach(department -> {
                List<NutritionValue> sameDepartmentSizeValues = valuesList.stream()
                        .filter(value -> value.getDepartments() != null
                                && value.getDepartments().contains(department)
                                && Objects.equals(productSize, value.getProductSize()))
                        .collect(Collectors.toList());

                // Two entries already covering the same department and size break the list's rule
                // and fail the call. A single one loses that department and is removed if none
                // remain.
                if (sameDepartmentSizeValues.size() > 1) {
                    throw RestoException.format("More than one nutrition values for the same department and size: valuesList=%s", valuesList);
                } else if (!sameDepartmentSizeValues.isEmpty()) {
                    NutritionValue oldValue = sameDepartmentSizeValues.get(0);
                    Set<DepartmentEntity> oldValueDepartments = oldValue.getDepartments();
                    if (oldValueDepartments != null) {
                        Set<DepartmentEntity> departmentsWithoutCurrent = new HashSet<>(oldValueDepartments);
                        departmentsWithoutCurrent.remove(department);
                        if (departmentsWithoutCurrent.isEmpty()) {
                            valuesList.remove(oldValue);
                        } else {
                            oldValue.setDepartments(departmentsWithoutCurrent);
                        }
                    }
                }
            });
        }

        valuesList.add(newValue);

        List<NutritionValue> result = new ArrayList<>();
        Map<Pair<BigDecimal, Map<NutritionComponent, BigDecimal>>, List<NutritionValue>> mapByValues = valuesList.stream()
                .collect(Collectors.groupingBy(v -> new Pair<>(v.getEnergyAmount(), v.getNutritionComponents()), Collectors.toList()));

        for (Entry<Pair<BigDecimal, Map<NutritionComponent, BigDecimal>>, List<NutritionValue>> entry : mapByValues.entrySet()) {
            List<NutritionValue> sameValueList = entry.getValue();
            Map<Optional<ProductSize>, List<NutritionValue>> mapBySize = sameValueList.stream()
                    .collect(Collectors.groupingBy(value -> Optional.ofNullable(value.getProductSize())));
            mapBySize.forEach((sizeOptional, values) -> {
                Set<DepartmentEntity> mergedDepartments = new HashSet<>();
                for (NutritionValue value : values) {
                    // Once any joined entry has no departments, the merged entry has none either.
                    if (value.getDepartments() == null || mergedDepartments == null) {
                        mergedDepartments = null;
                    } else {
                        mergedDepartments.addAll(value.getDepartments());
                    }
                }
                Pair<BigDecimal, Map<NutritionComponent, BigDecimal>> key = entry.getKey();
                result.add(new NutritionValue(mergedDepartments, sizeOptional.orElse(null), key.getFirst(), key.getSecond()));
            });
        }
        return result;
    }

    /**
     * Finds containers that were active in the stored product and arrive marked deleted. It then
     * collects every order blank, supplier price list and independent price list still referring
     * to them, and throws once with all the messages.
     */
    private static void checkDeletedContainers(@NotNull Product updatedProduct, @Nullable Product originalProduct) {
        if (originalProduct == null) {
            return;
        }
        // uniqueIndex requires unique container ids in the stored product.
        Map<Guid, Container> oldContainers = Maps.uniqueIndex(originalProduct.getContainers(), Entity::getId);
        Map<Guid, Container> deletedContainers = updatedProduct.getContainers().stream()
                .filter(container -> container.isDeleted()
                        && oldContainers.containsKey(container.getId())
                        && !oldContainers.get(container.getId()).isDeleted())
                .collect(toMap(Entity::getId, identity()));

        SimpleValidationInfo validationInfo = new SimpleValidationInfo();
        checkContainersUsedInBlanks(deletedContainers, validationInfo);
        checkContainersUsedInSupplierPriceLists(deletedContainers, validationInfo);
        checkContainersUsedInIndependentPriceLists(deletedContainers, validationInfo);
        if (validationInfo.isError()) {
           throw new DisplayableException(validationInfo.getErrors());
        }
    }

    /**
     * Adds an error for each blank item in any tab of any order blank that uses one of the
     * containers.
     */
    private static void checkContainersUsedInBlanks(@NotNull Map<Guid, Container> containers, @NotNull ValidationInfo validationInfo) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.getAll(ProductionOrderBlank.class)
                .forEach(blank -> {
                    blank.getBlankTabs().forEach(tab -> {
                        tab.getBlankItems().forEach(blankItem -> {
                            if (containers.containsKey(blankItem.getContainerId())) {
                                validationInfo.error(
                                        getMessage(ContainerUsedByProductBlank,
                                                containers.get(blankItem.getContainerId()).getName(),
                                                blankItem.getProduct().getName(),
                                                tab.getName()
                                        ) + "\n");
                            }
                        });
                    });
                });
    }

    /**
     * Adds an error for each supplier price-list item using one of the containers, with the
     * supplier and the list's start date.
     */
    private static void checkContainersUsedInSupplierPriceLists(@NotNull Map<Guid, Container> containers, @NotNull ValidationInfo validationInfo) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.getAll(SupplierPriceList.class)
                .forEach(priceList -> {
                    priceList.getItems().forEach(priceListItem -> {
                        if (containers.containsKey(priceListItem.getContainerId())) {
                            validationInfo.error(
                                    getMessage(ContainerUsedBySupplierPriceList,
                                            containers.get(priceListItem.getContainerId()).getName(),
                                            priceListItem.getNativeProduct().getName(),
                                            priceList.getSupplier().getName(),
                                            DateUtils.DATE_FORMAT.format(priceList.getDateFrom())
                                    ) + "\n");
                        }
                    });
                });
    }

    /**
     * Adds an error for each independent price-list item using one of the containers, with the
     * list's start date.
     */
    private static void checkContainersUsedInIndependentPriceLists(@NotNull Map<Guid, Container> containers, @NotNull ValidationInfo validationInfo) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.getAll(IndependentPriceList.class)
                .forEach(priceList -> {
                    priceList.getItems().forEach(priceListItem -> {
                        if (containers.containsKey(priceListItem.getContainerId())) {
                            validationInfo.error(
                                    getMessage(ContainerUsedByIndependentPriceList,
                                            containers.get(priceListItem.getContainerId()).getName(),
                                            priceListItem.getNativeProduct().getName(),
                                            DateUtils.DATE_FORMAT.format(priceList.getDateFrom())
                                    ) + "\n");
                        }
                    });
                });
    }

    /**
     * Делает валидацию параметров фасовки для продукта, также проверяет есть ли остальные продукты с таким же номером фасовки
     * @param product Продукт, чьи параметры фасовок проверяются
     */
    private static void validateContainerNums(@NotNull Product product) {
        SimpleValidationInfo validationInfo = new SimpleValidationInfo();

        // The product's own check fills the validation info, which then throws if it holds any
        // error.
        product.validateContainerNums(validationInfo);
        ValidationInfoUtils.assertNoErrors(validationInfo);
    }

    /**
     * Saves or updates every size with its deleted flag before the scale, then saves or updates
     * the scale and fires the matching event.
     */
    @Op
    public static void createOrUpdateProductScale(@Arg("productScale") @NotNull ByValue<ProductScale> scale,
                                                  @Arg("sizes") @NotNull List<ByValue<ProductSize>> sizes) {
        sizes.forEach(size -> {
            ProductSize newSize = EntityUtil.saveOrUpdateEntity(size);
            newSize.setDeleted(size.value().isDeleted());
        });
        ProductScale existingScale = EntityUtil.getOriginalEntity(scale);
        if (existingScale == null) {
            EntityUtil.saveEntity(scale);
            BackEvents.fireProductScaleCreated(scale.value());
        } else {
            EntityUtil.updateEntity(scale);
            BackEvents.fireProductScaleUpdated(scale.value());
        }
    }

    /**
     * Sets the same deleted flag on each scale and fires an event per scale.
     */
    @Op
    public static void deleteProductScales(@Arg("productScales") @NotNull List<ProductScale> productScales, @Arg("delete") boolean delete) {
        productScales.forEach(productScale -> {
            productScale.setDeleted(delete);
            BackEvents.fireProductScaleSetDeleted(productScale);
        });
    }

    /**
     * Checks the permission, then saves each tag with its deleted flag before the group. A null
     * tag wrapper aborts the call.
     */
    @Op
    public static void createOrUpdateProductTagGroup(@Arg("productTagGroup") @NotNull ByValue<ProductTagGroup> productTagGroup,
                                                     @Arg("productTags") @NotNull Set<ByValue<ProductTag>> productTags) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_NOMENCLATURE);
        for (ByValue<ProductTag> tag : productTags) {
            if (tag == null) {
                throw RestoException.format("Tag group must not contain nulls as tags");
            }
            ProductTag savedTag = EntityUtil.saveOrUpdateEntity(tag);
            savedTag.setDeleted(tag.value().isDeleted());
        }

        ProductTagGroup savedProductTagGroup = EntityUtil.saveOrUpdateEntity(productTagGroup);
        savedProductTagGroup.setDeleted(productTagGroup.value().isDeleted());
    }

    /**
     * Checks the permission, then sets the same deleted flag on each group.
     */
    @Op
    public static void deleteProductTagGroups(@Arg("productTagGroups") @NotNull List<ProductTagGroup> productTagGroups, @Arg("delete") boolean delete) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_NOMENCLATURE);
        for (ProductTagGroup group : productTagGroups) {
            group.setDeleted(delete);
        }
    }

    /**
     * For each product, true adds a tag and false removes it from its current tags. The result is
     * validated before it is stored.
     */
    @Op
    public static void setProductsTags(@Arg("products") @NotNull Set<Product> products,
                                       @Arg("tags") @NotNull Map<ProductTag, Boolean> tags) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_NOMENCLATURE);
        for (Product product : products) {
            Set<ProductTag> newTagsSet = product.getProductTags() == null
                    ? Sets.newHashSet()
                    : Sets.newHashSet(product.getProductTags());
            for (Entry<ProductTag, Boolean> entry : tags.entrySet()) {
                if (entry.getValue()) {
                    newTagsSet.add(entry.getKey());
                } else {
                    newTagsSet.remove(entry.getKey());
                }
            }
            validateSingleSelectionTagGroups(newTagsSet, product);
            product.setProductTags(newTagsSet);
            product.setUserModified(TerminalSessionImpl.getUserSafe());
        }
    }

    /**
     * Fails when a product ends up with more than one tag from a group that allows a single
     * selection. Example: tags Small and Large from a single-choice Size group are rejected.
     */
    private static void validateSingleSelectionTagGroups(@Nullable Set<ProductTag> tags, @NotNull Product product) {
        if (tags != null && !tags.isEmpty()) {
            Map<ProductTagGroup, List<ProductTag>> tagsByGroup = tags.stream()
                    .filter(t -> !t.getProductTagGroup().isCanSelectMultipleTags())
                    .collect(Collectors.groupingBy(ProductTag::getProductTagGroup));

            for (Entry<ProductTagGroup, List<ProductTag>> entry : tagsByGroup.entrySet()) {
                if (entry.getValue().size() > 1) {
                    throw RestoException.format("Product has more than one tag of a tag group, which allows only a single tag selection. " +
                            "Product: %s, tag group: %s, conflicting tags: %s", product, entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Must run inside an executor context. Creates the allergen group or updates the stored one,
     * firing the matching event.
     */
    @Op
    @ApiVisibleMethod
    public static void createOrUpdateAllergen(@Arg("allergenGroup") @NotNull ByValue<AllergenGroup> allergenGroup) {
        RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);
        executor.assertInsideContext();

        AllergenGroup existingAllergenGroup = EntityUtil.getOriginalEntity(allergenGroup);
        if (existingAllergenGroup == null) {
            EntityUtil.saveEntity(allergenGroup);
            BackEvents.fireAllergenCreated(allergenGroup.value());
        } else {
            EntityUtil.updateEntity(allergenGroup);
            BackEvents.fireAllergenUpdated(allergenGroup.value());
        }
    }

    /**
     * Sets the flag and fires the deleted-state event for the allergen group.
     */
    @Op
    @ApiVisibleMethod
    public static void setDeletedAllergen(@Arg("allergenGroup") @NotNull AllergenGroup allergenGroup, @Arg("deletedFlag") boolean deletedFlag) {
        allergenGroup.setDeleted(deletedFlag);
        BackEvents.fireAllergenSetDeleted(allergenGroup);
    }

    /**
     * Must run inside an executor context. Saves or updates the code entry.
     */
    @Op
    public static void createOrUpdateOuterEconomicActivityNomenclatureCode(
            @Arg("outerEanProduct") @NotNull ByValue<OuterEconomicActivityNomenclatureCode> outerEanProduct) {
        RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);
        executor.assertInsideContext();

        EntityUtil.saveOrUpdateEntity(outerEanProduct);
    }

    /**
     * Must run inside an executor context. Each entry is updated, so every one must already be
     * stored.
     */
    @Op
    public static void updateOuterEconomicActivityNomenclatureCodes(
            @Arg("outerEanProducts") @NotNull Collection<ByValue<OuterEconomicActivityNomenclatureCode>> outerEanProducts) {
        RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);
        executor.assertInsideContext();

        for (ByValue<OuterEconomicActivityNomenclatureCode> outerEanProduct : outerEanProducts) {
            EntityUtil.updateEntity(outerEanProduct);
        }
    }

    /**
     * Sets only the deleted flag, with no event.
     */
    @Op
    public static void setDeletedOuterEconomicActivityNomenclatureCode(@Arg("outerEanProduct") @NotNull OuterEconomicActivityNomenclatureCode outerEanProduct
            , @Arg("deletedFlag") boolean deletedFlag) {
        outerEanProduct.setDeleted(deletedFlag);
    }

    /**
     * Must run inside an executor context. Creates the item category or updates the stored one,
     * firing the matching event.
     */
    @Op
    public static void createOrUpdateItemCategory(@Arg("itemCategory") @NotNull ByValue<ProductItemCategory> itemCategory) {
        RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);
        executor.assertInsideContext();

        ProductItemCategory existingItemCategory = EntityUtil.getOriginalEntity(itemCategory);
        if (existingItemCategory == null) {
            EntityUtil.saveEntity(itemCategory);
            BackEvents.fireItemCategoryCreated(itemCategory.value());
        } else {
            EntityUtil.updateEntity(itemCategory);
            BackEvents.fireItemCategoryUpdated(itemCategory.value());
        }
    }

    /**
     * System categories are rejected for any flag value, before any change is made.
     */
    @Op
    public static void setDeletedItemCategory(@Arg("itemCategory") @NotNull ProductItemCategory itemCategory, @Arg("deletedFlag") boolean deletedFlag) {
        assertDeleteSystemItemCategory(itemCategory);
        itemCategory.setDeleted(deletedFlag);
        BackEvents.fireItemCategorySetDeleted(itemCategory);
    }

    /**
     * Throws a displayable error with the category's code and name when it is a system category.
     */
    private static void assertDeleteSystemItemCategory(ProductItemCategory itemCategory) {
        if (itemCategory.isSystem()) {
            throw DisplayableException.error(ProductItemCategory_system_cant_be_deleted,
                    itemCategory.getCode(), itemCategory.getName()
            );
        }
    }
}
