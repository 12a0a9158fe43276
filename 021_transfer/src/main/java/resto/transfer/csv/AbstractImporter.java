package resto.transfer.csv;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.db.Transactional;
import resto.front.customer.Customer;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

/** Абстрактная реализация импорта. */

public abstract class AbstractImporter<T extends CachedEntity, K, A> extends CommonImportFormat<T, A> {

    /**
     * Uses the runtime class, so log output is attributed to the concrete importer subclass.
     */
    private final RestoLogger logger = RestoLogger.getLogger(getClass());

    @Nullable
    private final Function<? super T, K> keyFunction;

    @NotNull
    private final EntityManager entityManager;

    /**
     * Built lazily on first lookup and then only added to; entities created during this import are
     * put here, so a later row with the same key finds them.
     */
    private Multimap<K, T> index;

    /** Для импорта сущностей нужен entity manager. */
    protected AbstractImporter(@NotNull Class<T> entityClass, @NotNull Collection<FieldImporter<T, A>> format, @Nullable Function<? super T, K> keyFunction, @NotNull String title, @NotNull String description, @NonNls @NotNull String defaultFileName, @NotNull EntityManager entityManager) {
        super(entityClass, title, description, defaultFileName, format);
        this.keyFunction = keyFunction;
        this.entityManager = entityManager;
    }

    /** Попытаться найти существующий объект или создать новый, если нужно.
     * @param fieldValues заполнить ключ по этим значениям полей
     * @return найденный или созданный объект
     */
    @Nullable
    protected T getOrCreateEntity(Map<Field, String> fieldValues) {
        // A null result from createNewEntity means the row is skipped; such entities are neither
        // persisted nor indexed.
        final K key = getKey(fieldValues);
        T result = getEntity(key);
        if (result == null) {
            result = createNewEntity(key, fieldValues);
            if (result != null) {
                // The new entity is registered with the entity manager before its fields are
                // filled, so field importers see an entity the manager already tracks.
                if (isAutoEntityManagerPersistence()) {
                    // добавляем сущность в базу *до* того, как начнем заполнять поля
                    getEntityManager().mergeSaveOrUpdate(result);
                }
                // Indexing right after creation makes a repeated key in a later row update this
                // same object instead of creating a second one.
                addEntityToIndex(key, result);
            }
        }
        return result;
    }

    /**
     * Help method!
     * Add entity to index for current key.
     * @param key for entity
     * @param result entity to add
     */
    protected void addEntityToIndex(K key, T result) {
        getIndex().put(key, result);
    }

    /**
     * Help method!
     * Get index and create him resource consuming operation, but create only one time for instance.
     * @return multimap with existing entities
     */
    private Multimap<K, T> getIndex() {
        // buildIndex may return null when overridden, and then this method and getEntity would
        // fail with a NullPointerException.
        if (index == null) {
            index = buildIndex();
        }
        return index;
    }

    /** Попытаться найти существующий объект по ключу.
     * @param key искомый ключ
     * @return найденный по индексу объект
     */
    @Nullable
    public T getEntity(K key) {
        final Collection<T> collection = getIndex().get(key);
        // Two existing entities with one key make the lookup ambiguous, so the import stops
        // instead of picking one at random.
        if (collection.size() > 1) {
            throw Exceptions.illegalArgument(LocalizationUtil.getMessage(RestoServerResources.Import_key_duplicated,
              getEntityClass().getSimpleName(), key));
        }
        // An empty collection gives null, which means no entity exists for this key.
        return Iterables.getOnlyElement(collection, null);
    }

    /** Получить ключ для передаваемых значений полей.
     * @param fieldValues набор значений полей
     * @return ключ по этим полям
     */
    protected abstract K getKey(Map<Field, String> fieldValues);

    /** Создать новую сущность по данным значениям. Сущность добавляется в индекс с данным ключом.
     * Null означает, что для данных параметров импорт/перенос не будет создавать новую сущность.
     * @param key ключ
     * @param fieldValues значения полей
     * @return созданная сущность
     */
    @Nullable
    protected abstract T createNewEntity(K key, Map<Field, String> fieldValues);

    /** Создаем индекс сущностей. Базируется на функции ключа, указанной в конструкторе.
     * Если функция не указана, то пустой индекс.
     * Неявно используется getKeyFunction(), на которую надо обращать внимание, если переопределяется buildIndex()
     * @return построенный индекс, null если не нужен
     */
    @Nullable
    protected Multimap<K, T> buildIndex() {
        // The index is copied into a mutable ArrayListMultimap because the result of
        // Multimaps.index cannot be modified and addEntityToIndex must put into it. If the key
        // function yields null for an entity, Multimaps.index throws.
        return ( keyFunction != null )
            ? ArrayListMultimap.create(Multimaps.index(getExistingEntities(), keyFunction))
            : ArrayListMultimap.create();
    }

    /** Возвращает текущие (существующие) в базе сущности.
     * @return Iterable существующих сущностей
     */
    @Nullable
    protected abstract Iterable<T> getExistingEntities();

    @Override
    @Transactional
    @NotNull
    public Collection<T> importData(DataSource dataSource, Map<String, Object> choiceMap) {
        // A linked set keeps the order of first appearance, and an entity updated by several rows
        // is returned only once.
        final Collection<T> result = Sets.newLinkedHashSet();
        // The format must be given to the source before the first read, because CsvDataSource.read
        // throws if it has not been set.
        dataSource.setFields(getFormat());
        try {
            // Reading continues until the source returns null. Rows where hasData is false are
            // skipped but still count in itemNumber.
            for (Map<Field, String> data = dataSource.read(); data != null; data = dataSource.read()) {
                if(hasData(data)) {
                    data = preprocess(data);

                    checkData(data, choiceMap);

                    final T object = getOrCreateEntity(data);
                    if ( object != null ) {
                        if (isAutoEntityManagerPersistence()) {
                            // This marks the entity as being changed before its fields are
                            // written.
                            getEntityManager().updating(object);    // сущность тут может ещё не быть в entity manager'е, но ничего страшного
                        }
                        // Importing a row brings back an entity that was previously marked as
                        // deleted.
                        if( object instanceof PersistedEntity ) {
                            final PersistedEntity persistedEntity = (PersistedEntity) object;
                            persistedEntity.setDeleted(false);
                        }
                        if ( object instanceof Customer ) {
                            final Customer customer = (Customer) object;
                            customer.setDeleted(false);
                        }

                        for (FieldImporter<T, A> fieldImporter : getFormat()) {
                            String choiceCategory = fieldImporter.getChoiceCategory();
                            String fieldName = fieldImporter.getName();
                            // A field with a choice category is applied only when choiceMap names
                            // this field for that category, so only one branch of exclusive fields
                            // is written.
                            if (choiceCategory == null || choiceCategory != null && fieldName.equals(choiceMap.get(choiceCategory))) {
                                String value = data.get(fieldImporter);
                                fieldImporter.updateObject(object, value, getAssistant(), data);
                            }
                        }
                        // postProcess runs after all fields are set and before the final save, so
                        // any changes it makes get persisted.
                        postProcess(object);
                        if (isAutoEntityManagerPersistence()) {
                            getEntityManager().mergeSaveOrUpdate(object);
                        }
                        result.add(object);
                    }
                }
            }
        }
        catch (RuntimeException e) {
            // Any runtime failure is wrapped with the current item number so the user can see
            // which row failed.
            throw DisplayableException.message(RestoServerResources.Import_error_on_row, dataSource.itemNumber()).cause(e);
        }
        return result;
    }

    /**
     * Return entity manager.
     * @return entity manager
     */
    @NotNull
    protected EntityManager getEntityManager() {
        return entityManager;
    }

    @Nullable
    public Function<? super T, K> getKeyFunction() {
        return keyFunction;
    }

    /** Надо ли заботиться о сохранности данных в базе entityManager'ом, или сами об этом позаботимся?
     * Кроме того, если false, то ключ может не соответствовать сущности в entity manager'е, так что
     * всячески предостерегается от использования getEntity() в таком случае.
     * @return true, если надо
     */
    public boolean isAutoEntityManagerPersistence() {
        // Auto-persistence is turned on exactly when the import format is transactional.
        return isTransactional();
    }

    protected void message(String message) {
        logger.info(message);
        messages.add(message);
    }

    /**
     * Method for post processing entity after it's fields loaded.
     * @param object entity for post processing
     */
    protected void postProcess(@NotNull T object) {
    }

}
