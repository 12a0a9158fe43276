/*
 * Resolves references in transferred data to persisted entities, using a strategy chosen per
 * resolving id or per entity class. getById and tryGetById pick a strategy through getStrategyFor.
 * For LocalIdIdentifier strategies they delegate to resolvingByLocalId. For every other strategy
 * they look the key up in a multimap from identifier to entities; that multimap is built once per
 * class and identifier class and cached in mappings. Element-based maps read a mapping-element
 * cache that is loaded lazily for the current transferType and conception, so those two must be
 * set before the first lookup. Assembly charts are queued during import and written only by
 * finishImport.
 */
package resto.transfer;

import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartTable;
import resto.back.store.recompute.StoreSessionAccessor;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.front.CafeSetup;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;
import resto.transfer.mappings.IMappingElementIdentifier;
import resto.transfer.mappings.LocalIdIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.MappingCreatorEntity;
import resto.transfer.mappings.MappingIdentifier;
import resto.transfer.mappings.MappingStrategyFactory;
import resto.transfer.mappings.MappingStrategyKey;
import resto.transfer.settings.MappingConfig;
import resto.transfer.settings.MappingStrategyConfig;
import resto.utils.log4j.RestoLogger;

/**
 * Управление ссылками на Persisted сущности
 */
public class EntityResolvingStrategy {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Значение поумолчанию для Persisted сущностей.
     */
    private final Map<Class<? extends PersistedEntity>, PersistedEntity> defaultEntities = Maps.newHashMap();

    /**
     * Мапинг конкретных стратегий для объектов.
     */
    private final Map<String, MappingStrategyConfig> mappingStrategies = Maps.newHashMap();

    /**
     * Мапинг стратегий по-умолчанию для объектов.
     */
    private final Map<Class<? extends PersistedEntity>, MappingStrategyConfig> defaultMappingStrategies = Maps.newHashMap();

    /**
     * Отложенная вставка групп сочетаний для импорта.
     */
    private final List<AssemblyChart> assemblyChartsForImport = Lists.newArrayList();

    /**
     * Кеш элементов маппинга по типу элемента
     */
    private Map<String, List<MappingElement>> mappingElementsCache;

    /**
     * Тип трансфера
     */
    private String transferType = MappingConst.R_KEEPER_TRANSFER_TYPE.getName();

    /**
     * Концепция
     */
    private final Conception conception;

    /**
     * With no conception, the mapping element cache is loaded by passing a null conception to
     * MappingExportContext.loadMappingElementForConception.
     */
    public EntityResolvingStrategy() {
        this(null);
    }

    /**
     * Конструктор
     */
    protected EntityResolvingStrategy(@Nullable Conception conception) {
        this.conception = conception;
    }

    /**
     * Загружает настройки стратегий из конфигурации
     */
    public final void loadConfig() {
        // Reloads the shared MappingConfig and registers each strategy through setStrategy. An
        // entry with an id is keyed by that id, and one without an id becomes the class default,
        // so a later entry with the same key replaces an earlier one.
        MappingConfig.INSTANCE.load();
        for (MappingStrategyConfig strategyConfig : MappingConfig.INSTANCE.getMappingStrategies()) {
            setStrategy(strategyConfig);
        }
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    @NotNull
    public String getTransferType() {
        return transferType;
    }

    /**
     * Устанавливает тип трансфера
     */
    public void setTransferType(@NotNull String transferType) {
        // The element cache and the entity maps are built once and then kept, so a type set after
        // the first lookup does not affect them.
        this.transferType = transferType;
    }

    protected void initMappingsCache() {
        if (LOG.isInfoEnabled()) {
            LOG.info("Init mapping for transferType: " + transferType + ", conception: " + conception);
        }
        // The whole cache is replaced and grouped by element type string, which createMap then
        // uses to look up external types.
        mappingElementsCache = new HashMap<>();
        for (MappingElement el : MappingExportContext.loadMappingElementForConception(transferType, conception))
            addMappingCache(el);
    }

    protected void addMappingCache(@NotNull MappingElement element) {
        // This goes through getMappingElementsCache, which starts initMappingsCache only while the
        // field is null. When called from initMappingsCache, the field is already assigned, so the
        // call does not recurse.
        List<MappingElement> elements = getMappingElementsCache().get(element.getElementType());
        if (elements == null) {
            elements = Lists.newArrayList();
            mappingElementsCache.put(element.getElementType(), elements);
        }
        elements.add(element);
    }

    /**
     * Устанавливает простые стратегии: ключ генерится по id объектов. guid
     *
     * @param cls   тип объекта
     * @param func  функци разрешения по id
     */
    public <T extends PersistedEntity> void setStrategyForClass(Class<T> cls, Function<? super Integer, ? extends T> func) {
        // Only the lookup function is registered with resolvingByLocalId and no
        // MappingStrategyConfig is added, so getStrategyFor still falls back to a
        // LocalIdIdentifier default for the class unless another strategy is set.
        resolvingByLocalId.setStrategyForClass(cls, func);
    }

    /**
     * Устанавливает стратегию, которая будет искать объект по составным кодам. Объект по-умлочанию (defaultValue)
     * задает что можно поумолчанию использовать defaultvalue для типа
     *
     * @param resolvingId         идентификатор в системе
     * @param cls           тип объекта
     * @param strategyClass класс реализации, которая будет генерить код
     * @param defaultValue объект по молчанию
     */
    public final <T extends PersistedEntity> void setStrategyForClass(
            @Nullable String resolvingId,
            @NotNull Class<T> cls,
            @NotNull Class<? extends MappingIdentifier> strategyClass,
            @Nullable T defaultValue) {

        MappingStrategyConfig mappingStrategy = new MappingStrategyConfig(resolvingId, cls, strategyClass);

        // Only a non-null default marks the strategy as haveDefault, and getById returns this
        // stored entity when no unique match exists.
        if (defaultValue != null) {
            mappingStrategy.setHaveDefault(true);
            defaultEntities.put(cls, defaultValue);
        }

        setStrategy(mappingStrategy);
    }

    protected static boolean isMappingElementIdentifier(@NotNull Class<? extends MappingIdentifier> mapClass) {
        // Only the interfaces declared directly on mapClass are checked, not those inherited from
        // its superclasses.
        return Lists.newArrayList(mapClass.getInterfaces()).contains(IMappingElementIdentifier.class);
    }

    /**
     * Создает мап для объектов.
     *
     * @param cls      тип требуемых объектов
     * @param mapClass стратегия получения составного ключа
     */
    @NotNull
    protected <T extends PersistedEntity> Multimap<MappingIdentifier, PersistedEntity> createMap(@NotNull Class<T> cls, @NotNull Class<? extends MappingIdentifier> mapClass) {
        Multimap<MappingIdentifier, PersistedEntity> result = HashMultimap.create();

        // Local-id lookups go through resolvingByLocalId, so no entities are read and an empty map
        // is returned.
        if (mapClass.equals(LocalIdIdentifier.class))
            return result;

        MappingCreatorEntity creator = MappingStrategyFactory.getCreatorEntity(mapClass);
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        // прочитаем сущности
        if (isMappingElementIdentifier(mapClass)) {
            // Element-based identifiers take their entities from stored mapping elements, one pass
            // per external type that MappingConst links to the class for the current transfer
            // type, not from all entities of the class.
            for (String externalType : MappingConst.getExternalTypesForClass(cls, transferType)) {
                List<MappingElement> elements = getMappingElementsCache().get(externalType);
                if (elements == null) continue;

                for (MappingElement element : elements) {
                    // A mapping element whose native entity no longer exists is logged and
                    // skipped, so it never makes the whole map fail.
                    PersistedEntity entity = em.get(PersistedEntity.class, element.getNativeElementId());
                    if (entity == null) {
                        LOG.error.format("Failed find entity with id: %s, type=%s, mappingId=%s",
                                element.getNativeElementId(), element.getElementType(), element.getId());
                        continue;
                    }

                    MappingIdentifier identifier = creator.entity2mappingIdentifierElement(entity, element);
                    // A null identifier means the creator cannot build a key for this entity, so
                    // the entity is left out of the map.
                    if (identifier == null) continue;

                    result.put(identifier, entity);
                }
            }
        } else {
            // Every entity of the class is scanned and keyed by the creator's identifier. Key
            // collisions are settled below according to the transfer type.
            for (T entity : em.getAll(cls)) {
                MappingIdentifier identifier = creator.entity2mappingIdentifierElement(entity, null);
                if (identifier == null) continue;

                Collection<PersistedEntity> resultEntities = result.get(identifier);
                if (!resultEntities.isEmpty()) {
                    // For the coffee-house transfer type each key keeps exactly one entity. A live
                    // newcomer replaces a deleted holder, but the current department stays in
                    // place outside chain editions. Example: deleted department X holds the key
                    // and live Y arrives; Y first replaces X, then X is restored if X is the
                    // current department.
                    if (MappingConst.COFFE_HOUSE_TRANSFER_TYPE.getName().equals(transferType)) {
                        PersistedEntity oldEntity = resultEntities.iterator().next();
                        if (oldEntity.isDeleted() && !entity.isDeleted()) {
                            result.replaceValues(identifier, Collections.singletonList(entity));
                        }

                        // isChain is tested before getCurrentDepartment because that method throws
                        // for chain editions, and && stops evaluation before the call.
                        if (oldEntity instanceof Department && !EditionManager.INSTANCE.current().isChain() &&
                            oldEntity.equals(getCurrentDepartment())) {

                            result.replaceValues(identifier, Collections.singletonList(oldEntity));
                        }

                    } else {
                        // For other transfer types, deleted entities are kept only while no live
                        // one holds the key. Example: [deleted A], then live B gives [B], then
                        // deleted C is skipped, then live D gives [B, D]. Such a pair is reported
                        // by getById as duplicates.
                        if(resultEntities.stream().allMatch(PersistedEntity::isDeleted)) {
                            // если в результате есть только удаленные, то удаленные записи переезжают в результат.
                            if (entity.isDeleted()) {
                                result.put(identifier, entity);
                            } else {
                                result.replaceValues(identifier, Collections.singletonList(entity));
                            }
                        } else if (!entity.isDeleted()) {
                            result.put(identifier, entity);
                        }
                    }
                } else {
                    result.put(identifier, entity);
                }
            }
        }

        return result;
    }

    /**
     * Устанваливает стратегию для какого-нибудь объекта
     */
    public void setStrategy(MappingStrategyConfig mappingStrategy) {
        // A non-blank id puts the strategy in the per-id map, while a blank or null id makes it
        // the default for its object class.
        if (StringUtils.hasText(mappingStrategy.getId())) {
            this.mappingStrategies.put(mappingStrategy.getId(), mappingStrategy);
        } else {
            defaultMappingStrategies.put(mappingStrategy.getObjectClass(), mappingStrategy);
        }
    }

    /**
     * Возвращает стратегию для заданного объекта. Формирует дефолтный если нет
     */
    @NotNull
    public MappingStrategyConfig getStrategyFor(@Nullable String resolvingId, @NotNull Class<? extends PersistedEntity> objectClass) {
        // The class is first normalized by MappingConst.getMappingClass, and the generated
        // fallback is stored and found under that normalized class.
        objectClass = MappingConst.getMappingClass(objectClass);

        MappingStrategyConfig mappingStrategyConfig = null;
        if (StringUtils.hasText(resolvingId)) {
            mappingStrategyConfig = mappingStrategies.get(resolvingId);
        }
        // An id that has text but no registered strategy falls back to the class default rather
        // than failing.
        if (mappingStrategyConfig == null) {
            mappingStrategyConfig = defaultMappingStrategies.get(objectClass);
        }
        // The method never returns null: a LocalIdIdentifier config is created and stored, so
        // later calls for the class reuse it.
        if (mappingStrategyConfig == null) {
            // гененрируем дефолтный
            mappingStrategyConfig = new MappingStrategyConfig(null, objectClass, LocalIdIdentifier.class);
            defaultMappingStrategies.put(objectClass, mappingStrategyConfig);
        }

        return mappingStrategyConfig;
    }

    /**
     * Возвращает для объекта обработчик в строке ключа
     */
    @NotNull
    public Class<? extends MappingIdentifier> getResolvingClass(@NotNull Class<? extends PersistedEntity> objectClass, @Nullable String resolvingId) {
        // This resolves the strategy through getStrategyFor, so it can also register the
        // LocalIdIdentifier fallback as a side effect.
        return getStrategyFor(resolvingId, objectClass).getStrategyClass();
    }

    /**
     * Задает для типа объект по-умолчанию
     */
    public <T extends PersistedEntity> void setDefaultValue(Class<T> cls, T defaultValue) {
        // getById also uses this entry when its args are null, whatever strategy is set.
        defaultEntities.put(cls, defaultValue);
    }

    /**
     * Возвращает Persisted-сущность, или бросает ошибку, если в системе нет подобной сущности
     *
     * @param cls  тип сущности
     * @param args ключ
     * @return сущность
     */
    @NotNull
    public <T extends PersistedEntity> T getById(@NotNull Class<T> cls, @Nullable MappingArgs args) {
        // A null resolvingId means only the class-default strategy, or the LocalIdIdentifier
        // fallback, is consulted.
        return getById(cls, null, args);
    }

    /**
     * Возвращает сущность по имени стратегии разрешения
     * @param cls класс сущности
     * @param resolvingId имя стратегии
     * @param args аргументы сущности
     * @param <T> тип возвращаемого значения
     * @return найденная сущность
     */
    @Nullable
    public <T extends PersistedEntity> T tryGetById(@NotNull Class<T> cls, @Nullable String resolvingId, @NotNull MappingArgs args) {

        Class<? extends MappingIdentifier> mapClass = getResolvingClass(cls, resolvingId);
        // The map is built and cached before the local-id check; for LocalIdIdentifier it stays
        // null.
        Multimap<MappingIdentifier, PersistedEntity> map = getMapping(mapClass, cls);

        if (mapClass.equals(LocalIdIdentifier.class)) {
            int localId = getLocalId(args);
            // A negative value means args carries no LocalIdIdentifier, and this method answers
            // null instead of throwing.
            if (localId < 0) {
                return null;
            }
            return resolvingByLocalId.getByLocalIdOptional(cls, localId);
        }

        MappingIdentifier identifier = args.getArgument(mapClass);
        if (map != null && identifier != null) {
            Collection<PersistedEntity> persistedEntities = map.get(identifier);
            // Unlike getById, nothing is created and no default is used, so zero matches or
            // several matches both give null.
            if (persistedEntities.size() == 1) {
                return (T) persistedEntities.iterator().next();
            }
        }
        return null;
    }

    @Nullable
    protected Multimap<MappingIdentifier, PersistedEntity> getMapping(@NotNull Class<? extends MappingIdentifier> mapClass, @NotNull Class<? extends PersistedEntity> cls) {
        // The cache key uses the normalized class plus the identifier class, and each map is built
        // once per key and then kept.
        cls = MappingConst.getMappingClass(cls);
        MappingStrategyKey mappingKey = new MappingStrategyKey(cls, mapClass);
        Multimap<MappingIdentifier, PersistedEntity> map = mappings.get(mappingKey);
        // LocalIdIdentifier never gets a map, so callers receive null for it.
        if (map == null && !mapClass.equals(LocalIdIdentifier.class)) {
            // создаем новый мап для всех объектов
            map = createMap(cls, mapClass);
            mappings.put(mappingKey, map);
        }

        return map;
    }

    /**
     * @param cls          тип сущности
     * @param resolvingId идентификатор в системе идентификации
     * @param args         аргументы
     * @return найденная сущность
     * если сущность не найдена, или нашли несколько, то бросаем исключение
     */
    @NotNull
    public <T extends PersistedEntity> T getById(@NotNull Class<T> cls, @Nullable String resolvingId, @Nullable MappingArgs args) {
        // With null args only a registered default entity can answer; otherwise ObjectNotFound is
        // raised with the class name.
        if (args == null) {
            PersistedEntity persistedEntity = defaultEntities.get(cls);
            if (persistedEntity != null) {
                return (T) persistedEntity;
            }
            throw DisplayableException.error(RestoServerErrors.ObjectNotFound, new Object[]{cls.getSimpleName()});
        }

        Multimap<MappingIdentifier, PersistedEntity> map;
        Class<? extends MappingIdentifier> mapClass;
        MappingStrategyConfig mappingStrategy = getStrategyFor(resolvingId, cls);
        if (mappingStrategy == null) {
            // не нашли стратегию для объекта
            mapClass = LocalIdIdentifier.class;
            map = null;
        } else {
            mapClass = mappingStrategy.getStrategyClass();

            // This builds the same cache as getMapping but keys it by cls as passed, without the
            // getMappingClass normalization.
            MappingStrategyKey mappingKey = new MappingStrategyKey(cls, mapClass);
            map = mappings.get(mappingKey);
            if (map == null && !mapClass.equals(LocalIdIdentifier.class)) {
                // создаем новый мап для всех объектов
                map = createMap(cls, mapClass);
                mappings.put(mappingKey, map);
            }
        }

        if (mapClass.equals(LocalIdIdentifier.class)) {
            int localId = getLocalId(args);
            // A missing local id raises NotFoundObjectWithArgument, and the raw LocalIdIdentifier
            // argument is appended to the message.
            if (localId < 0) {
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.NotFoundObjectWithArgument), cls.getSimpleName()) + args.getArgument(LocalIdIdentifier.class));
            } else {
                // What happens for an unknown local id is decided by
                // resolvingByLocalId.getByLocalId.
                return resolvingByLocalId.getByLocalId(cls, localId);
            }
        }

        MappingIdentifier identifier = args.getArgument(mapClass);
        if (map != null && identifier != null) {
            Collection<PersistedEntity> e = map.get(identifier);

            // Only a unique match is returned. Duplicates and misses fall through to creation,
            // then to the default, then to the error.
            if (e.size() == 1) {
                return (T) e.iterator().next();
            }
        }

        // не нашли, или нашли несколько
        // если стратегия предполагает возможность создания сущности, создаем сущность
        if (mappingStrategy != null) {
            // With createIfNull, the object built by identifier.createObject becomes the only
            // value for its key, so a later lookup with the same identifier returns it. Whatever
            // createObject returns, including null, is handed back.
            if (mappingStrategy.getCreateIfNull() && identifier != null) {
                T newObject = identifier.createObject(cls, mappingStrategy, this);

                if (map != null && newObject != null) {
                    map.replaceValues(identifier, Collections.singletonList(newObject));
                }
                return newObject;
            }

            // если указано значение по-умолчанию
            if (mappingStrategy.getHaveDefault()) {
                PersistedEntity entity = defaultEntities.get(cls);
                if (entity != null) {
                    return (T) entity;
                }

                // пользователь
                if (cls.equals(User.class)) {
                    return (T) CafeSetup.getCafe().getSystemUser();
                }
            }
        }

        // если не нашли, это ошибка
        Collection<PersistedEntity> entities = map.get(identifier);
        String code;
        if (identifier != null && mapClass != null) {
            code = mapClass.toString() + "-" + identifier.toString();
        } else {
            code = args.toString();
        }

        if (entities.isEmpty()) {
            throw DisplayableException.error(RestoServerErrors.TheObjectCodeIsNotFound, new Object[]{cls.getSimpleName(), code});
        }
        throw DisplayableException.error(RestoServerErrors.TheObjectWithCodeHasDuplicates, new Object[]{entities.size(), cls.getSimpleName(), code});
    }

    private int getLocalId(@NotNull MappingArgs args) {
        // -1 is returned unless the argument is really a LocalIdIdentifier, which is why callers
        // test for a negative value.
        int localId = -1;

        MappingIdentifier identifier = args.getArgument(LocalIdIdentifier.class);
        if (identifier != null && identifier instanceof LocalIdIdentifier) {
            localId = ((LocalIdIdentifier) identifier).getLocalId();
        }
        return localId;
    }


    /**
     * Добавить группу блюд сочетаний для импорта.
     */
    public void addAssemblyChartForImport(AssemblyChart assemblyChart) {
        // Charts are only queued here; nothing reaches the store until finishImport.
        assemblyChartsForImport.add(assemblyChart);
    }

    /**
     * Закончить импорт группы блюд сочетаний.
     * Сохранить все отложенные для импорта группы блюд сочетаний.
     */
    public void finishImport() {
        // An empty queue returns before any store session is touched.
        if (assemblyChartsForImport.isEmpty()) {
            return;
        }

        // If a store session is already open, the inserts join it and the caller keeps ownership.
        // Otherwise this method opens one and ends the update only after all inserts. The close in
        // finally still runs when an insert throws, with endUpdate skipped in that case.
        boolean wasOpened = RestoServiceLocator.get(StoreSessionAccessor.class).isOpened();
        if (!wasOpened) {
            RestoServiceLocator.get(StoreSessionAccessor.class).beginUpdate();
        }
        try {
            // Charts stay in the queue after this loop, so each later call inserts the same charts
            // again.
            for (AssemblyChart chart : assemblyChartsForImport) {
                AssemblyChartTable.getInstance().insertItem(chart, false);
            }
            if (!wasOpened) {
                RestoServiceLocator.get(StoreSessionAccessor.class).endUpdate();
            }
        } finally {
            if (!wasOpened) {
                RestoServiceLocator.get(StoreSessionAccessor.class).close();
            }
        }
    }

    /**
     * Найти сущность по локальному id
     */
    @Nullable
    public <T extends PersistedEntity> T getByLocalIdOptional(Class<T> cls, int localId) {
        // This never throws for an unknown id; the lookup is left entirely to resolvingByLocalId.
        return resolvingByLocalId.getByLocalIdOptional(cls, localId);
    }

    /**
     * Мапинг при помощи локального id
     */
    protected final EntityResolvingByLocalId resolvingByLocalId = new EntityResolvingByLocalId();

    /**
     * Filled lazily by getMapping and getById, and updated in place when createIfNull adds a new
     * object.
     */
    protected final Map<MappingStrategyKey, Multimap<MappingIdentifier, PersistedEntity>> mappings = Maps.newHashMap();

    /**
     * The first access loads elements for the transferType and conception current at that moment.
     */
    protected Map<String, List<MappingElement>> getMappingElementsCache() {
        if (mappingElementsCache == null) {
            initMappingsCache();
        }
        return mappingElementsCache;
    }

    /**
     * Cached after the first successful lookup and reused afterwards.
     */
    private DepartmentEntity currentDepartment;

    public DepartmentEntity getCurrentDepartment() {
        if(currentDepartment == null) {
            // Chain editions have no single current department, so they throw; otherwise the RMS
            // department of the ServerInstance singleton is read once and kept.
            if (EditionManager.INSTANCE.current().isChain()) {
                throw RestoException.format("getCurrentDepartment not supported for chain");
            }

            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            currentDepartment = em.getSingleton(ServerInstance.class).getRmsDepartment();
        }

        return currentDepartment;
    }
}
