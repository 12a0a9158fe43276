package resto.transfer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.back.accounting.Account;
import resto.back.store.AccountingCategory;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.chain.corporation.Department;
import resto.config.CookingPlaceType;
import resto.config.RestaurantSection;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.Role;
import resto.front.User;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.front.card.DiscountCard;
import resto.front.card.DiscountCardType;
import resto.front.order.RemovalType;
import resto.front.order.discount.DiscountPeriod;
import resto.front.order.discount.DiscountType;
import resto.front.payment.PaymentSystem;
import resto.front.payment.PaymentType;
import resto.incentive.IncentiveProgram;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.mappings.AccountingCategoryByCode;
import resto.transfer.mappings.DepartmentCodeIdentifier;
import resto.transfer.mappings.DiscountCardBySlip;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.EntityNameIdentifier;
import resto.transfer.mappings.GuidIdentifier;
import resto.transfer.mappings.LocalIdIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.MappingIdentifier;
import resto.transfer.mappings.MappingStrategyFactory;
import resto.transfer.mappings.OuterEconomicActivityNomenclatureCodeByCodeIdentifier;
import resto.transfer.mappings.ProductArticleIdentifier;
import resto.utils.Pair;

/**
 * Resolves the entities that an import refers to by the ids of the external system, creates the
 * missing ones and saves what the import changed.
 * <p>
 * An import first converts its data: each entity is looked up by the identifiers its external data
 * give (the identifier that the strategy of its class names first), or made by the caller's
 * factory; a made entity counts as uninitialized until the import fills it in
 * ({@link #onInitialized}), so that one that is only referred to and never given is an error
 * ({@link #validateUninitializedEntities}). The external id of an entity made or found under an
 * identifier kept in mapping elements is recorded in a new mapping element of the transfer type.
 * Then the import saves the entities ({@link #saveImportedEntities}, {@link #saveEntities}).
 */
public class ImportResolvingStrategy extends EntityResolvingStrategy {

    /**
     * The resolving id of the strategies of the entity classes of an import: none, so that each is
     * the default strategy of its class (strategies with an id are kept one per id).
     */
    public static final String IMPORT_STRATEGY = null;

    /**
     * The identifiers that the data of an import give beside the one of the strategy of a class (the
     * external id, the article, the guid, the name), in the order they are tried.
     */
    private static final List<Class<? extends MappingIdentifier>> OTHER_IDENTIFIERS = Lists.newArrayList(
            EntityMappingElementIdentifier.class, ProductArticleIdentifier.class, GuidIdentifier.class, EntityNameIdentifier.class);

    @NotNull
    private final ClientInfo clientInfo;

    /** The entities of this import by their mapping class and the identifiers they were found or made under. */
    private final Map<Pair<Class<?>, MappingIdentifier>, PersistedEntity> cache = Maps.newHashMap();
    /** Entities made by the factories of this import. */
    private final Set<PersistedEntity> createdEntities = Sets.newLinkedHashSet();
    /** Entities made or found by a factory and not yet filled in by the import. */
    private final Set<PersistedEntity> uninitializedEntities = Sets.newLinkedHashSet();
    /** Entities that the import changed or added, to save. */
    private final Set<CachedEntity> entitiesToSave = Sets.newLinkedHashSet();
    /** Entities that a full import of their class keeps although it does not bring them. */
    private final Set<PersistedEntity> relatedEntities = Sets.newHashSet();
    /** Mapping elements that the import added. */
    private final List<MappingElement> newMappingElements = Lists.newArrayList();

    @Nullable
    private DiscountType iikoNetDiscount;
    private final Map<PaymentSystem, Product> paymentSystemReplenishProduct = Maps.newHashMap();
    private final Map<PaymentSystem, List<Product>> paymentSystemActivationProducts = Maps.newHashMap();

    public ImportResolvingStrategy(@NotNull ClientInfo clientInfo) {
        super(MappingConst.findConceptionByCode(clientInfo.getConceptionCode()));
        this.clientInfo = clientInfo;
        // All rKeeper client types share one transfer type. Any other client type is the transfer
        // type itself, so its mapping elements are kept apart from those of other clients.
        setTransferType(MappingExportContext.isRKeeper(clientInfo.getClientType())
                ? MappingConst.R_KEEPER_TRANSFER_TYPE.getName() : clientInfo.getClientType());
    }

    /**
     * The strategy of an import from the client, with the strategies of its entity classes and then
     * those of the mapping configuration.
     */
    @NotNull
    public static ImportResolvingStrategy newInstance(@NotNull ClientInfo clientInfo) {
        ImportResolvingStrategy resolvingStrategy = new ImportResolvingStrategy(clientInfo);
        resolvingStrategy.setStrategyMapping();
        resolvingStrategy.loadConfig();
        return resolvingStrategy;
    }

    /**
     * Sets how the entities of each class are identified: by the external ids kept in mapping
     * elements, departments by their code, measure units by name, accounting categories and the
     * activity codes by their code, discount cards by their slip.
     */
    public void setStrategyMapping() {
        // These classes are resolved by the external ids kept in mapping elements. Registering one
        // of them under a new id adds a mapping element.
        for (Class<? extends PersistedEntity> cls : Lists.<Class<? extends PersistedEntity>>newArrayList(
                Product.class, ProductGroup.class, ProductCategory.class, CookingPlaceType.class, PaymentType.class,
                RemovalType.class, Role.class, User.class, DiscountPeriod.class, DiscountType.class, DiscountCardType.class,
                IncentiveProgram.class, RestaurantSection.class, Account.class)) {
            setStrategyForClass(IMPORT_STRATEGY, cls, EntityMappingElementIdentifier.class, null);
        }
        setStrategyForClass(IMPORT_STRATEGY, Department.class, DepartmentCodeIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, MeasureUnit.class, EntityNameIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, AccountingCategory.class, AccountingCategoryByCode.class, null);
        setStrategyForClass(IMPORT_STRATEGY, OuterEconomicActivityNomenclatureCode.class,
                OuterEconomicActivityNomenclatureCodeByCodeIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, DiscountCard.class, DiscountCardBySlip.class, null);
    }

    @NotNull
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    //~ Lookup ---------------------------------------------------------------------------------------------------------

    /**
     * The entity of the external id, or null.
     */
    @Nullable
    public <T extends PersistedEntity> T tryGetEntity(@NotNull Class<T> cls, @Nullable String id) {
        // A null or blank id gives null without a lookup. Only the identifier of the class
        // strategy is tried.
        return StringUtils.hasText(id) ? find(cls, argsOf(cls, id), false) : null;
    }

    /**
     * The entity that any of the identifiers gives (the one of the strategy of the class first), or
     * null.
     */
    @Nullable
    public <T extends PersistedEntity> T tryGetEntity(@NotNull Class<T> cls, @NotNull MappingArgs args) {
        return find(cls, args, true);
    }

    /**
     * The entity of the external id; an unknown id is an error.
     */
    @NotNull
    public <T extends PersistedEntity> T getEntity(@NotNull Class<T> cls, @NotNull String id) {
        T entity = tryGetEntity(cls, id);
        if (entity == null) {
            throw DisplayableException.error(RestoServerErrors.TheObjectCodeIsNotFound, cls.getSimpleName(), id);
        }
        return entity;
    }

    /**
     * The entity that the identifiers give; none is an error.
     */
    @NotNull
    public <T extends PersistedEntity> T getEntity(@NotNull Class<T> cls, @NotNull MappingArgs args) {
        T entity = tryGetEntity(cls, args);
        if (entity == null) {
            throw DisplayableException.error(RestoServerErrors.TheObjectCodeIsNotFound, cls.getSimpleName(), args);
        }
        return entity;
    }

    @NotNull
    public <T extends PersistedEntity> T getOrCreateCachedEntity(@NotNull Class<T> cls, @NotNull String id, @NotNull Supplier<T> factory) {
        // Only the identifier of the class strategy is tried here.
        return getOrCreateCachedEntity(cls, argsOf(cls, id), factory, false);
    }

    @NotNull
    public <T extends PersistedEntity> T getOrCreateCachedEntity(@NotNull Class<T> cls, @NotNull MappingArgs args, @NotNull Supplier<T> factory) {
        return getOrCreateCachedEntity(cls, args, factory, false);
    }

    /**
     * The entity of the identifiers, or the one that the factory makes (or finds otherwise), which
     * then counts as uninitialized and is kept under the identifiers for the rest of the import.
     *
     * @param anyIdentifier whether the other identifiers of the args are tried when the one of the
     *                      strategy finds nothing
     */
    @NotNull
    public <T extends PersistedEntity> T getOrCreateCachedEntity(@NotNull Class<T> cls, @NotNull MappingArgs args,
                                                                  @NotNull Supplier<T> factory, boolean anyIdentifier) {
        T entity = find(cls, args, anyIdentifier);
        if (entity == null) {
            entity = factory.get();
            // An entity that the factory took from the entity manager does not count as created.
            // Then onInitialized(entity, false) does not save it, but it stays uninitialized until
            // it is filled in.
            if (!RestoServiceLocator.get(EntityManager.class).contains(entity)) {
                createdEntities.add(entity);
            }
            uninitializedEntities.add(entity);
            // The entity is kept under every identifier of the args. A later lookup by any of them
            // returns it and does not call the factory again.
            register(cls, args, entity);
        }
        return entity;
    }

    /**
     * Keeps the entity under the external id: later lookups of the id find it, and the id is
     * recorded in a mapping element when the strategy of the class keeps ids so.
     */
    public <T extends PersistedEntity> void updateId(@NotNull Class<T> cls, @NotNull T entity, @NotNull String id) {
        register(cls, argsOf(cls, id), entity);
    }

    /**
     * The key of the entity under the strategy of its class, or null when it has none.
     */
    @Nullable
    public String getExternalKey(@NotNull PersistedEntity entity) {
        Class<? extends MappingIdentifier> mapClass = getResolvingClass(entity.getClass(), IMPORT_STRATEGY);
        MappingElement element = null;
        // For identifiers kept in mapping elements, the key comes from the element, so an entity
        // without an element has no key.
        if (isMappingElementIdentifier(mapClass)) {
            element = findMappingElement(entity);
            if (element == null) {
                return null;
            }
        }
        MappingIdentifier identifier = MappingStrategyFactory.getCreatorEntity(mapClass).entity2mappingIdentifierElement(entity, element);
        return identifier == null ? null : identifier.getKey();
    }

    @NotNull
    private <T extends PersistedEntity> MappingArgs argsOf(@NotNull Class<T> cls, @NotNull String id) {
        return MappingArgs.create(MappingStrategyFactory.create(cls, getResolvingClass(cls, IMPORT_STRATEGY), id));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private <T extends PersistedEntity> T find(@NotNull Class<T> cls, @NotNull MappingArgs args, boolean anyIdentifier) {
        Class<? extends MappingIdentifier> mapClass = getResolvingClass(cls, IMPORT_STRATEGY);
        for (MappingIdentifier identifier : identifiersOf(cls, args, anyIdentifier)) {
            // The cache is tried first. Entities made in this import are not stored yet, so only
            // the cache finds them. The cache is keyed by the mapping class, so classes that share
            // a mapping class share its entries.
            PersistedEntity entity = cache.get(Pair.create(MappingConst.getMappingClass(cls), identifier));
            if (entity == null) {
                entity = findStored(cls, identifier);
            }
            // A hit of another class under the same mapping class is passed over, and the next
            // identifier is tried.
            if (entity != null && cls.isInstance(entity)) {
                // found under another identifier: the one of the strategy is recorded too
                if (identifier.getClass() != mapClass && args.getArgument(mapClass) != null) {
                    register(cls, args, entity);
                }
                return (T) entity;
            }
        }
        return null;
    }

    @Nullable
    private PersistedEntity findStored(@NotNull Class<? extends PersistedEntity> cls, @NotNull MappingIdentifier identifier) {
        if (identifier instanceof LocalIdIdentifier) {
            // Local ids are looked up directly, not through the mapping.
            return getByLocalIdOptional(cls, ((LocalIdIdentifier) identifier).getLocalId());
        }
        Collection<PersistedEntity> entities = getMapping(identifier.getClass(), cls).get(identifier);
        PersistedEntity found = null;
        for (PersistedEntity entity : entities) {
            if (cls.isInstance(entity)) {
                // An ambiguous identifier gives null. The next identifier is then tried, and
                // getOrCreateCachedEntity makes a new entity if none matches.
                if (found != null) {
                    // several entities have the identifier: it names none of them
                    return null;
                }
                found = entity;
            }
        }
        return found;
    }

    /**
     * The identifiers of the args: the one of the strategy of the class first, then (with
     * {@code anyIdentifier}) the others in the order of {@link #OTHER_IDENTIFIERS}.
     */
    @NotNull
    private List<MappingIdentifier> identifiersOf(@NotNull Class<? extends PersistedEntity> cls, @NotNull MappingArgs args,
                                                  boolean anyIdentifier) {
        Class<? extends MappingIdentifier> mapClass = getResolvingClass(cls, IMPORT_STRATEGY);
        List<MappingIdentifier> identifiers = Lists.newArrayList();
        // Args without the identifier of the strategy give an empty list unless anyIdentifier is
        // set, and find then returns null.
        if (args.getArgument(mapClass) != null) {
            identifiers.add(args.getArgument(mapClass));
        }
        if (anyIdentifier) {
            for (Class<? extends MappingIdentifier> identifierClass : OTHER_IDENTIFIERS) {
                // The identifier of the strategy is skipped here so that it is not tried twice.
                if (identifierClass != mapClass && args.getArgument(identifierClass) != null) {
                    identifiers.add(args.getArgument(identifierClass));
                }
            }
        }
        return identifiers;
    }

    private void register(@NotNull Class<? extends PersistedEntity> cls, @NotNull MappingArgs args, @NotNull PersistedEntity entity) {
        // All identifiers of the args are used here, even when the lookup tried only the
        // identifier of the strategy.
        for (MappingIdentifier identifier : identifiersOf(cls, args, true)) {
            cache.put(Pair.create(MappingConst.getMappingClass(cls), identifier), entity);
            if (identifier instanceof EntityMappingElementIdentifier) {
                MappingElement element = findMappingElement(entity);
                // A new element is made only when the entity has none, or has one with a different
                // external id. Registering the same id again adds nothing. The entity id is taken
                // as it is now, so it must be set before registering.
                if (element == null || !element.getExternalElementId().equals(identifier.getKey())) {
                    MappingElement newElement = new MappingElement(Guid.next(), getTransferType(),
                            MappingConst.getTypeName(entity, getTransferType()), entity.getId(), identifier.getKey(), getConception());
                    newMappingElements.add(newElement);
                    // The new element goes into the mapping cache, so findMappingElement sees it
                    // within this import, before it is saved.
                    addMappingCache(newElement);
                }
            }
        }
    }

    @Nullable
    private MappingElement findMappingElement(@NotNull PersistedEntity entity) {
        // The external types are tried in the given order, and the first type with a matching
        // element wins.
        for (String type : MappingConst.getExternalTypesForClass(MappingConst.getMappingClass(entity.getClass()), getTransferType())) {
            List<MappingElement> elements = getMappingElementsCache().get(type);
            if (elements == null) {
                continue;
            }
            MappingElement result = null;
            for (MappingElement element : elements) {
                // the last one recorded wins
                if (element.getNativeElementId().equals(entity.getId())) {
                    result = element;
                }
            }
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    //~ Import ---------------------------------------------------------------------------------------------------------

    /**
     * The entity is filled in; it is saved with the import.
     */
    public void onInitialized(@NotNull CachedEntity entity) {
        onInitialized(entity, true);
    }

    /**
     * The entity is filled in; it is saved with the import when it changed or is new.
     */
    public void onInitialized(@NotNull CachedEntity entity, boolean changed) {
        uninitializedEntities.remove(entity);
        // An entity made in this import is always saved, even when changed is false.
        if (changed || createdEntities.contains(entity)) {
            entitiesToSave.add(entity);
        }
    }

    /**
     * Entities that the import referred to but did not give are an error.
     */
    public void validateUninitializedEntities() {
        if (!uninitializedEntities.isEmpty()) {
            // Only the first entity left, in the order it was made or found, is reported. Its key
            // may be null when no external id was recorded for it.
            PersistedEntity entity = uninitializedEntities.iterator().next();
            throw DisplayableException.error(RestoServerErrors.TheObjectCodeIsNotFound, entity.getClass().getSimpleName(),
                    getExternalKey(entity));
        }
    }

    /** Saves the entity with the import. */
    public void addEntityToSave(@NotNull CachedEntity entity) {
        entitiesToSave.add(entity);
    }

    /** A full import of the class of the entity keeps it although it does not bring it. */
    public void markRelatedEntity(@NotNull PersistedEntity entity) {
        relatedEntities.add(entity);
    }

    /** The entities that the factories of this import made. */
    @NotNull
    public Collection<PersistedEntity> getCreatedPersistedEntities() {
        // A read-only view that shows the entities made later too.
        return Collections.unmodifiableSet(createdEntities);
    }

    /**
     * Saves the imported entities of the class that are new or changed; a full import marks the
     * other entities of the class deleted (but for the related ones).
     *
     * @return the entities of the class after the import, by id
     */
    @NotNull
    public <T extends PersistedEntity> Map<Guid, T> saveImportedEntities(@NotNull Collection<? extends T> entities, @NotNull Class<T> cls,
                                                                        boolean markNotImportedAsDeleted) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Map<Guid, T> result = Maps.newLinkedHashMap();
        // The saves and the deletion marks share one transaction.
        em.runTransacted(() -> {
            Set<Guid> imported = Sets.newHashSet();
            for (T entity : entities) {
                imported.add(entity.getId());
                // one that the entity manager holds (saved when made, or found) has its changes there
                // already, made in the transaction of the call
                entitiesToSave.remove(entity);
                if (!em.contains(entity)) {
                    em.mergeSaveOrUpdate(entity);
                }
            }
            // The entities are read after the saves, so the result holds the imported entities and
            // all others of the class, deleted ones included.
            for (T entity : em.getAll(cls)) {
                // Entities already deleted and related entities are left as they are.
                if (markNotImportedAsDeleted && !imported.contains(entity.getId()) && !entity.isDeleted()
                        && !relatedEntities.contains(entity)) {
                    entity.markDeleted();
                }
                result.put(entity.getId(), entity);
            }
        });
        return result;
    }

    /**
     * Saves the other entities that the import changed, and the mapping elements it added.
     */
    public void saveEntities() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> {
            // Entities that saveImportedEntities took over are no longer in this set, so calling
            // it first keeps them from being saved twice. The entities are saved before the
            // mapping elements.
            for (CachedEntity entity : entitiesToSave) {
                em.mergeSaveOrUpdate(entity);
            }
            for (MappingElement element : newMappingElements) {
                em.mergeSaveOrUpdate(element);
            }
        });
        // The sets are cleared only after the transaction call returns, so a later call saves only
        // what was added since.
        entitiesToSave.clear();
        newMappingElements.clear();
    }

    //~ Payment systems ------------------------------------------------------------------------------------------------

    @Nullable
    public DiscountType getIikoNetDiscount() {
        return iikoNetDiscount;
    }

    /** The discount that the card processing payment type gives, set by the import of the discounts. */
    public void setIikoNetDiscount(@Nullable DiscountType iikoNetDiscount) {
        this.iikoNetDiscount = iikoNetDiscount;
    }

    /** The imported product that replenishes the cards of the payment system. */
    public void addPaymentSystemReplenishProduct(@NotNull PaymentSystem paymentSystem, @NotNull Product product) {
        // A payment system has one replenish product, so a later one replaces the earlier.
        // Activation products, by contrast, accumulate in a list.
        paymentSystemReplenishProduct.put(paymentSystem, product);
    }

    /** An imported product that activates the cards of the payment system. */
    public void addPaymentSystemActivationProducts(@NotNull PaymentSystem paymentSystem, @NotNull Product product) {
        paymentSystemActivationProducts.computeIfAbsent(paymentSystem, k -> Lists.newArrayList()).add(product);
    }

    @NotNull
    public Map<PaymentSystem, Product> getPaymentSystemReplenishProduct() {
        // The map itself is returned, not a copy, so changes by the caller reach this strategy.
        return paymentSystemReplenishProduct;
    }

    @NotNull
    public Map<PaymentSystem, List<Product>> getPaymentSystemActivationProducts() {
        // The map itself is returned, with its lists, so changes by the caller reach this
        // strategy.
        return paymentSystemActivationProducts;
    }
}
