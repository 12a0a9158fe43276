/*
 * Serializes Map fields as a flat run of alternating child elements, a "k" element for each key
 * followed by a "v" element for its value, and reads them back into a new instance of the
 * configured map class. Keys and values are converted by the shared XMLConverter using their
 * declared types and the inner cutoff strategy, so nested content is cut off one level deeper than
 * the map. deepClone rebuilds the map entry by entry. fixUndefinedEntities removes, in place,
 * entries that point at uninitialized persisted entities. enumerateReferencedEntities reports keys
 * and values under separate path suffixes.
 */
package resto.db;

import java.lang.reflect.Type;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import resto.RestoException;
import resto.utils.collect.IdentityHashSet;
import resto.xml.XMLStreamUtils;

class MapConverter<TEntity extends Entity, SId> implements FieldConverter<TEntity, SId> {
    private final XMLConverter<TEntity, SId> xmlConverter;
    private Type keyType;
    private Type valueType;
    /**
     * The map is created reflectively through its no-argument constructor for read and deepClone,
     * so this must be a concrete class that has one.
     */
    private Class<? extends Map> mapClass;

    public MapConverter(final XMLConverter<TEntity, SId> xmlConverter, final Type keyType, final Type valueType, final Class<? extends Map> mapClass) {
        this.xmlConverter = xmlConverter;
        this.keyType = keyType;
        this.valueType = valueType;
        this.mapClass = mapClass;
    }

    @Override
    public Object read(
        final XMLStreamReader reader, final Map<Guid, Entity> childEntities, ConversionContext<TEntity, SId> conversionContext,
        final EntitiesCutoffStrategy strategy) throws XMLStreamException
    {
        Map objs;
        try {
            // Any failure to construct the map, such as a missing or inaccessible no-argument
            // constructor, is rethrown through RestoException.rethrow.
            objs = mapClass.newInstance();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
        // With no child elements, an empty map of the configured class is returned.
        if(XMLStreamUtils.findFirstChild(reader))
        {
            // Each pass consumes exactly one k element and one v element. For example,
            // <k>a</k><v>1</v><k>b</k><v>2</v> gives two entries, while a k with no v after it
            // fails at the check below.
            do {
                XMLStreamUtils.startElementProcessing(reader);
                if(!reader.getLocalName().equals("k"))
                    throw RestoException.format("Keys in a map must be named %s", "k");
                final Object k = xmlConverter.deserialize(keyType, reader, childEntities, conversionContext, strategy.getInnerStrategy());
                // endElementProcessing reports whether another sibling follows, so false here
                // means the map ended on a key.
                if(!XMLStreamUtils.endElementProcessing(reader))
                    throw RestoException.format("Last child tag of a map must be a value");
                XMLStreamUtils.startElementProcessing(reader);
                if(!reader.getLocalName().equals("v"))
                    throw RestoException.format("Values in a map must be named %s", "v");
                final Object v = xmlConverter.deserialize(valueType, reader, childEntities, conversionContext, strategy.getInnerStrategy());
                // A repeated key keeps the value of its last occurrence, because put replaces the
                // earlier one.
                objs.put(k, v);
            } while(XMLStreamUtils.endElementProcessing(reader));
        }
        return objs;
    }

    @Override
    public void write(
        final XMLStreamWriter sw, final Object value, final InternalEntitiesCache<Entity> childEntities,
        final EntitiesCutoffStrategy strategy) throws XMLStreamException
    {
        Map objs = (Map)value;
        // Each key is written immediately before its value, which gives the k, v order that read
        // insists on; the value is looked up with get for every key.
        for(Object key: objs.keySet()) {
            xmlConverter.writeWithTag(keyType, sw, key, "k", childEntities, strategy.getInnerStrategy());
            xmlConverter.writeWithTag(valueType, sw, objs.get(key), "v", childEntities, strategy.getInnerStrategy());
        }
    }

    @Override
    public Object deepClone(
        final Object original, final IdentityHashMap<Object, Object> clonedObjects, final ConversionContext conversionContext,
        final EntitiesCutoffStrategy strategy, final boolean newGuids, final boolean onlyResolveReferences)
    {
        final Map<?, ?> originalMap = (Map<?, ?>)original;
        final Map clonedMap;
        try {
            clonedMap = mapClass.newInstance();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
        // The clone is recorded before any entry is cloned, so the mapping from original to clone
        // already exists while nested objects are processed.
        clonedObjects.put(originalMap, clonedMap);
        boolean changed = false;
        for(Map.Entry<?, ?> entry: originalMap.entrySet())
        {
            final Object key = entry.getKey();
            final Object clonedKey = xmlConverter.deepClone(key, keyType, clonedObjects, conversionContext, strategy.getInnerStrategy(), newGuids, onlyResolveReferences);
            final Object value = entry.getValue();
            final Object clonedValue = xmlConverter.deepClone(value, valueType, clonedObjects, conversionContext, strategy.getInnerStrategy(), newGuids, onlyResolveReferences);
            // Identity, not equality, decides whether anything changed: an entry counts as
            // unchanged only if both its key and its value came back as the very same objects.
            changed |= clonedKey != key || clonedValue != value;
            clonedMap.put(clonedKey, clonedValue);
        }
        // When only references are being resolved and every entry came back identical, the
        // original map is returned and the new one is dropped.
        return onlyResolveReferences && !changed ? originalMap : clonedMap;
    }

    @Override
    public boolean fixUndefinedEntities(
        final Object value, final ConversionContext<TEntity, SId> conversionContext, final IdentityHashSet<Object> valuesBeingFixed,
        final EntitiesCutoffStrategy strategy)
    {
        // A null map needs no fixing and reports no change.
        if(value == null)
            return false;
        boolean changed = false;
        final Map map = (Map)value;
        // An explicit iterator is used so that entries can be dropped with it.remove() during the
        // walk without a ConcurrentModificationException.
        for(Iterator it = map.entrySet().iterator(); it.hasNext();) {
            final Map.Entry entry = (Map.Entry)it.next();
            final Object k = entry.getKey();
            final Object v = entry.getValue();
            // An entry whose key is a persisted entity that the context has not initialized is
            // dropped whole, and its value is not examined.
            if(k instanceof PersistedEntity && !((ConversionContext)conversionContext).isInitialized((Entity)k)) {
                it.remove();
                changed = true;
                continue;
            }
            if(v instanceof PersistedEntity && !((ConversionContext)conversionContext).isInitialized((Entity)v)) {
                it.remove();
                changed = true;
                continue;
            }
            // Entries that survive are fixed recursively. The result is true if any entry was
            // removed here or any nested fix reported a change.
            changed |= xmlConverter.fixUndefinedEntities(k, conversionContext, strategy.getInnerStrategy(), valuesBeingFixed);
            changed |= xmlConverter.fixUndefinedEntities(v, conversionContext, strategy.getInnerStrategy(), valuesBeingFixed);
        }
        return changed;
    }

    @Override
    public void enumerateReferencedEntities(
        final Object object, final String path, final IdentityHashSet<Object> processedObjects, final EntitiesCutoffStrategy cutoffStrategy,
        final XMLConverter.ReferenceVisitor<CachedEntity> resultProcessor)
    {
        final EntitiesCutoffStrategy innerStrategy = cutoffStrategy.getInnerStrategy();
        // Keys and values each share one suffix instead of an index: a path of "prices" reports
        // every key under "prices.keys" and every value under "prices.values".
        for(Object o1: ((Map<?, ?>)object).keySet()) {
            xmlConverter.enumerateReferencedEntities(o1, path + ".keys", innerStrategy, processedObjects, resultProcessor);
        }
        for(Object o: ((Map<?, ?>)object).values()) {
            xmlConverter.enumerateReferencedEntities(o, path + ".values", innerStrategy, processedObjects, resultProcessor);
        }
    }
}
