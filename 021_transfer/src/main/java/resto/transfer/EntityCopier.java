/*
 * Exports persisted entities as EntitiesUpdateItem records, each holding the id, the resolved
 * class name, the XML and a deleted flag. One constructor loads the starting set by class names,
 * sorted by the foreign-keys helper and with or without deleted rows. The other loads it by ids.
 * build turns each entity into an item and skips those at or below a given revision. With deep
 * set, it also walks fields that hold or are parameterized by CachedEntity types and appends the
 * referenced entities, using a per-instance id cache so each entity is expanded once.
 */
package resto.transfer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.Transient;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntitiesUpdateItem;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.TypesUtil;
import resto.db.XMLConverter;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.metadata.ClassResolver;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.GenericType;

public class EntityCopier {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Static and shared by all instances; accessed only from the synchronized
     * getCachedEntityFields.
     */
    private static Map<Class<?>, List<Field>> cachedEntityFields = Maps.newLinkedHashMap();
    /**
     * The linked set keeps insertion order, so the class order chosen by sortPersistedClasses
     * carries into build's output; an entity added twice appears once.
     */
    private final Collection<CachedEntity> entities = Sets.newLinkedHashSet();
    /**
     * Ids already expanded by addDeepEntities. It is never cleared, so a second build on the same
     * instance still emits root items but adds no deep entities for roots already walked.
     */
    private final Map<Guid, CachedEntity> cache = Maps.newHashMap();
    private boolean deep = false;

    public EntityCopier(List<String> classNames, boolean deep, boolean includeDeleted) {
        this.deep = deep;
        List<Class<? extends PersistedEntity>> classes = new ArrayList<>();
        ClassResolver classResolver = RestoServiceLocator.get(ClassResolver.class);
        for (String className : classNames) {
            try {
                // Any resolution failure is rethrown through RestoException, including a class
                // that is not a PersistedEntity subtype, for which asSubclass throws
                // ClassCastException.
                classes.add(classResolver.forName(className).asSubclass(PersistedEntity.class));
            } catch (Exception ex) {
                throw RestoException.rethrow(ex);
            }
        }

        HibernateConfiguration hibConf = RestoServiceLocator.get(HibernateConfiguration.class);
        // Reorders the list in place before loading, which fixes the order of the loaded entities.
        hibConf.getForeignKeysHelper().sortPersistedClasses(classes, true);

        for (Class<? extends PersistedEntity> cls : classes) {
            if (includeDeleted) {
                entities.addAll(RestoServiceLocator.get(EntityManager.class).getAllCopy(cls));
            } else {
                entities.addAll(RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(cls));
            }
        }
    }

    public EntityCopier(List<Guid> ids, boolean deep) {
        this.deep = deep;
        for (Guid id : ids) {
            // build skips null entries, so a null added here produces no item.
            entities.add(RestoServiceLocator.get(EntityManager.class).get(PersistedEntity.class, id));
        }
    }

    public List<EntitiesUpdateItem> build() {
        return build(-1);
    }

    /**
     * A revisionFrom of zero or less exports everything. For example, build(10) drops an entity at
     * revision 10 and keeps one at revision 11. Deep entities reached from a kept entity are added
     * whatever their own revision.
     */
    public List<EntitiesUpdateItem> build(int revisionFrom) {
        List<EntitiesUpdateItem> result = Lists.newArrayListWithExpectedSize(entities.size());
        for (CachedEntity entity : entities) {
            if (entity != null && !omitByRevision(revisionFrom, entity)) {
                result.add(EntitiesUpdateItem.newItemNotNullXml(entity.getId(),
                        RestoServiceLocator.get(ClassResolver.class).getName(entity.getClass()),
                        XMLConverter.INSTANCE.getXml(entity),
                        (entity instanceof PersistedEntity && ((PersistedEntity) entity).isDeleted())));
                // Deep expansion runs right after the root item is added, so referenced entities
                // follow the entity that references them.
                if (this.deep) {
                    addDeepEntities(result, entity);
                }
            }
        }
        return result;
    }

    private boolean omitByRevision(int revisionFrom, CachedEntity entity) {
        return revisionFrom > 0 && entity.getRevision() <= revisionFrom;
    }

    private static synchronized List<Field> getCachedEntityFields(Class<?> cls) {
        // Kept because cls is reassigned while climbing the hierarchy, and the result must be
        // cached under the class that was asked for.
        Class<?> originalClass = cls;
        if (cachedEntityFields.containsKey(cls)) {
            return cachedEntityFields.get(cls);
        }
        List<Field> allFields = Lists.newArrayList();
        while (Entity.class.isAssignableFrom(cls)) {
            allFields.addAll(Arrays.asList(cls.getDeclaredFields()));
            cls = cls.getSuperclass();
        }
        List<Field> dataClassField = Lists.newArrayList();
        for (Field field : allFields) {
            Class<?> cl = field.getType();
            if (!cl.isPrimitive() && !Modifier.isStatic(field.getModifiers()) && field.getAnnotation(Transient.class) == null) {
                if (CachedEntity.class.isAssignableFrom(cl)) {
                    dataClassField.add(field);
                } else {
                    GenericType gth = GenericType.of(field.getGenericType());
                    Type types[] = gth.getActualTypeArguments();
                    if (types == null) {
                        continue;
                    }
                    for (Type t : types) {
                        if (t instanceof Class && CachedEntity.class.isAssignableFrom((Class) t)) {
                            // A field with two matching type arguments, such as a Map between two
                            // entity types, is added once per match.
                            dataClassField.add(field);
                        }
                    }
                }
            }
        }
        cachedEntityFields.put(originalClass, dataClassField);
        return dataClassField;
    }

    /**
     * Marks the entity as visited before walking its fields, so cycles between entities end here.
     * A data-class field is read and exported directly. Any other field is read once per type
     * argument, and if its value is a Collection each element is exported. Reflection errors are
     * logged only at debug level, and that field is skipped.
     */
    private void addDeepEntities(List<EntitiesUpdateItem> list, CachedEntity entity) {
        if (cache.containsKey(entity.getId())) {
            return;
        }
        cache.put(entity.getId(), entity);
        for (Field field : getCachedEntityFields(entity.getClass())) {
            try {
                if (TypesUtil.isDataClass(field.getType())) {
                    field.setAccessible(true);
                    Object obj = field.get(entity);
                    addCachedEntity(list, obj);
                } else {
                    GenericType gth = GenericType.of(field.getGenericType());
                    Type types[] = gth.getActualTypeArguments();
                    if (types == null) {
                        continue;
                    }
                    for (Type t : types) {
                        field.setAccessible(true);
                        Object value = field.get(entity);
                        // Only Collection values are walked; a Map value, for example, is not a
                        // Collection and is passed over.
                        if (value instanceof Collection) {
                            for (Object obj : (Collection) value) {
                                addCachedEntity(list, obj);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Some error occured", e);
                }
            }
        }
    }

    /**
     * Null and objects that are not CachedEntity are ignored. The item is added before recursing,
     * so a referenced entity comes before the entities it references in turn.
     */
    private void addCachedEntity(List<EntitiesUpdateItem> list, Object obj) {
        if (obj instanceof CachedEntity) {
            CachedEntity cachedValue = (CachedEntity) obj;
            if (!cache.containsKey(cachedValue.getId())) {
                list.add(EntitiesUpdateItem.newItemNotNullXml(cachedValue.getId(),
                        RestoServiceLocator.get(ClassResolver.class).getName(cachedValue.getClass()),
                        XMLConverter.INSTANCE.getXml(cachedValue),
                        (cachedValue instanceof PersistedEntity && ((PersistedEntity) cachedValue).isDeleted())));
                addDeepEntities(list, cachedValue);
            }
        }
    }
}
