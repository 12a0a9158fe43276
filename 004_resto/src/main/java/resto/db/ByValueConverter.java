/*
 * Converts wrapper fields by serializing, cloning and traversing the wrapped entity with a cutoff
 * strategy fixed by the subclass, instead of the strategy the caller passes in. Factory picks the
 * subclass from the field's raw type. ByValue gets the persisted-entity strategy and ByValue
 * results, and ByValueCachedEntity gets the cached-entity strategy and ByValueCachedEntity
 * results. Each operation unwraps the container and delegates to the XMLConverter; read and
 * deepClone then rewrap through createByValue.
 */
package resto.db;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import resto.utils.Exceptions;
import resto.utils.collect.IdentityHashSet;
import resto.utils.reflect.GenericType;

abstract class ByValueConverter<TEntity extends Entity, SId> implements FieldConverter<TEntity, SId> {

    private final XMLConverter<TEntity, SId> xmlConverter;
    private Type entityType;
    /**
     * Used for every operation; the strategy argument of each method is ignored.
     */
    private EntitiesCutoffStrategy entityStrategy;

    protected ByValueConverter(XMLConverter<TEntity, SId> xmlConverter, Type entityType, EntitiesCutoffStrategy entityStrategy) {
        this.xmlConverter = xmlConverter;
        this.entityType = entityType;
        this.entityStrategy = entityStrategy;
    }

    /**
     * Rewraps a deserialized or cloned entity in the container type this subclass handles.
     */
    protected abstract BaseByValue<TEntity> createByValue(TEntity instance);

    @Override
    public Object read(XMLStreamReader root, Map<Guid, Entity> childEntities, ConversionContext<TEntity, SId> conversionContext, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        TEntity entity;
        // A fresh child-entity map is passed, so entities read inside the wrapped value go into
        // that map and not into the caller's childEntities.
        entity = (TEntity) xmlConverter.deserialize(entityType, root, new HashMap<Guid, Entity>(), conversionContext, entityStrategy);
        
        return createByValue(entity);
    }

    @Override
    public void write(XMLStreamWriter sw, Object value, InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        @SuppressWarnings("unchecked")
        final BaseByValue<TEntity> container = (BaseByValue<TEntity>) value;
        // Writes with a fresh InternalEntitiesCache and this converter's own strategy, keeping the
        // wrapped entity's children out of the outer cache.
        xmlConverter.writeInternalXml(entityType, sw, container.value(), new InternalEntitiesCache<Entity>(), entityStrategy);
    }

    @Override
    public Object deepClone(Object original, IdentityHashMap<Object, Object> clonedObjects, ConversionContext conversionContext, EntitiesCutoffStrategy strategy, boolean newGuids, boolean onlyResolveReferences) {
        // The clone is always rewrapped in a new container, even when onlyResolveReferences leaves
        // the entity itself unchanged; the data class of the actual value is used as its type.
        @SuppressWarnings("unchecked")
        final BaseByValue<TEntity> container = (BaseByValue<TEntity>) original;
        //noinspection unchecked
        return createByValue(xmlConverter.deepClone(container.value(), TypesUtil.getDataClass(container.value()), clonedObjects, conversionContext,
                entityStrategy, newGuids, onlyResolveReferences));
    }

    @Override
    public boolean fixUndefinedEntities(Object value, ConversionContext<TEntity, SId> conversionContext, IdentityHashSet<Object> valuesBeingFixed, EntitiesCutoffStrategy strategy) {
        @SuppressWarnings("unchecked") final
        BaseByValue<TEntity> container = (BaseByValue<TEntity>) value;
        // A null container means there is nothing to fix; otherwise the result of fixing the
        // wrapped entity is returned.
        return container != null
                && xmlConverter.fixUndefinedEntities(container.value(), conversionContext, entityStrategy, valuesBeingFixed);
    }

    @Override
    public void enumerateReferencedEntities(Object object, String path, IdentityHashSet<Object> processedObjects,
                EntitiesCutoffStrategy cutoffStrategy, XMLConverter.ReferenceVisitor<CachedEntity> resultProcessor) {
        final BaseByValue<?> container = (BaseByValue<?>) object;
        // References found inside are reported under a suffixed path, for example 'items[2]'
        // becomes 'items[2].ByValue'.
        xmlConverter.enumerateReferencedEntities(container.value(), path + ".ByValue", entityStrategy,
                    processedObjects, resultProcessor);
    }        
    
    private static class PersistedByValueConverter<TEntity extends Entity, SId> extends ByValueConverter<TEntity, SId> {

        public PersistedByValueConverter(XMLConverter<TEntity, SId> xmlConverter, Type valueType) {
            super(xmlConverter, valueType, EntitiesCutoffStrategies.getByValuePersistedEntityStrategy());
        }

        @Override
        protected BaseByValue<TEntity> createByValue(TEntity tEntity) {
            return new ByValue<>(tEntity);
        }
    }

    private static class CachedByValueConverter<TEntity extends Entity, SId> extends ByValueConverter<TEntity, SId> {

        public CachedByValueConverter(XMLConverter<TEntity, SId> xmlConverter, Type valueType) {
            super(xmlConverter, valueType, EntitiesCutoffStrategies.getByValueCachedEntityStrategy());
        }

        @Override
        protected BaseByValue<TEntity> createByValue(TEntity tEntity) {
            return new ByValueCachedEntity<>(tEntity);
        }
    }

    static class Factory implements FieldConverterFactory {

        @Override
        public <TEntity extends Entity, SId> FieldConverter<TEntity, SId> createConverter(XMLConverter<TEntity, SId> xmlConverter, Type forType) {
            GenericType helper = GenericType.of(forType);
            Type[] args = helper.getActualTypeArguments();
            // For ByValue<X> the value type is X; with no type arguments it falls back to
            // Object.class.
            Type valueType = (args != null && args.length > 0) ? args[0] : Object.class;
            Class rawType = helper.getRawType();
            // ByValue is checked first, so a type assignable to both would get the persisted
            // converter; any other raw type is rejected with an exception.
            if (ByValue.class.isAssignableFrom(rawType)) {
                return new PersistedByValueConverter<>(xmlConverter, valueType);
            } else if (ByValueCachedEntity.class.isAssignableFrom(rawType)) {
                return new CachedByValueConverter<>(xmlConverter, valueType);
            } else {
                throw Exceptions.illegalArgument("Invalid class passed: %s", rawType);
            }
        }

    }
}
