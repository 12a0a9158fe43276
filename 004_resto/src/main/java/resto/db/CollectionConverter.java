/*
 * Converts collection fields: each item is read, written, cloned or traversed through the
 * XMLConverter with the cutoff strategy's inner strategy, one level deeper. Items appear in the
 * XML as child elements named i. The concrete collection is created reflectively from
 * collectionClass, and a TreeSet is cloned with the source's comparator. Cloning with
 * onlyResolveReferences returns the original collection when no item changed.
 */
package resto.db;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import resto.RestoException;
import resto.utils.collect.IdentityHashSet;
import resto.xml.XMLStreamUtils;

public class CollectionConverter<TEntity extends Entity, SId> implements FieldConverter<TEntity, SId> {
    
    private final XMLConverter<TEntity, SId> xmlConverter;
    protected final Type itemType;
    protected final Class<? extends Collection> collectionClass;
    
    public CollectionConverter(XMLConverter<TEntity, SId> xmlConverter, Type itemType, Class<? extends Collection> collectionClass) {
        this.xmlConverter = xmlConverter;
        this.itemType = itemType;
        this.collectionClass = collectionClass;
    }
    
    @Override
    public Object read(XMLStreamReader reader, Map<Guid, Entity> childEntities, ConversionContext<TEntity, SId> conversionContext, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        Collection objs;
        try {
            // Failures, such as an interface or a class without an accessible no-argument
            // constructor, go through RestoException.rethrow.
            objs = collectionClass.newInstance();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
        
        // With no child elements, the empty collection is returned; otherwise every child must be
        // an <i> element, and any other name aborts the read.
        if (XMLStreamUtils.findFirstChild(reader)) {
            do {
                XMLStreamUtils.startElementProcessing(reader);
                if (!reader.getLocalName().equals("i")) {
                    throw RestoException.format("Items in a collection must be named %s", "i");
                }
                objs.add(xmlConverter.deserialize(itemType, reader, childEntities, conversionContext, strategy.getInnerStrategy()));
            } while (XMLStreamUtils.endElementProcessing(reader));
        }

        return objs;
    }

    @Override
    public void write(XMLStreamWriter sw, Object value, InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        // Item writing, including element naming, is left to writeCollectionItems with the inner
        // strategy.
        xmlConverter.writeCollectionItems(sw, itemType, ((Collection) value).iterator(), childEntities, strategy.getInnerStrategy());
    }

    @Override
    public Object deepClone(Object original, IdentityHashMap<Object, Object> clonedObjects, ConversionContext conversionContext,
                EntitiesCutoffStrategy strategy, boolean newGuids, boolean onlyResolveReferences) {
        final Collection clonedCollection;
        try {
            //если исходная коллекция отсортирована, то сохраним спецификацию сортировки при клонировании
            if (TreeSet.class == collectionClass) {
                // The match is on TreeSet exactly, so other SortedSet classes are built through
                // newInstance with no comparator passed.
                SortedSet<?> originalSet = (SortedSet<?>) original;
                clonedCollection = new TreeSet<>(originalSet.comparator());
            } else {
                clonedCollection = collectionClass.newInstance();
            }
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
        final boolean hasChangedItems = doClone(clonedObjects, conversionContext, clonedCollection, (Collection) original,
                    strategy, newGuids, onlyResolveReferences);
        // For example, cloning [a, b] with onlyResolveReferences returns the original when neither
        // item comes back as a different object, and the new collection if b is replaced. Without
        // that flag, the new collection is always returned.
        return onlyResolveReferences && !hasChangedItems ? original : clonedCollection;
    }

    @Override
    public boolean fixUndefinedEntities(Object value, ConversionContext<TEntity, SId> conversionContext, IdentityHashSet<Object> valuesBeingFixed, EntitiesCutoffStrategy strategy) {
        // A null collection reports no change; otherwise the iterator is handed over with the
        // strategy as given, not the inner one.
        return value != null
                    && xmlConverter.fixUndefinedEntities(((Iterable) value).iterator(), conversionContext, valuesBeingFixed, strategy);

    }

    @Override
    public void enumerateReferencedEntities(Object object, String path, IdentityHashSet<Object> processedObjects,
                EntitiesCutoffStrategy cutoffStrategy, XMLConverter.ReferenceVisitor<CachedEntity> referenceVisitor) {
        final Iterator iterator = ((Iterable) object).iterator();
        final EntitiesCutoffStrategy innerStrategy = cutoffStrategy.getInnerStrategy();
        int i = 0;
        while (iterator.hasNext()) {
            final Object o = iterator.next();
            // Each item gets an index in the path, for example 'items' yields 'items[0]',
            // 'items[1]', in iteration order.
            xmlConverter.enumerateReferencedEntities(o, path + '[' + i + ']', innerStrategy, processedObjects,
                        referenceVisitor);
            i++;
        }
    }    
    
    protected boolean doClone(IdentityHashMap<Object, Object> clonedObjects, ConversionContext conversionContext,
                Collection cloned, Collection original, EntitiesCutoffStrategy strategy, boolean newGuids, boolean onlyResolveReferences) {
        boolean hasChangedItems = false;
        // Registered before items are copied, so the mapping from original to clone is already in
        // clonedObjects while the items are cloned.
        clonedObjects.put(original, cloned);
        final EntitiesCutoffStrategy innerStrategy = strategy.getInnerStrategy();
        for (Object obj : original) {
            final Object clonedObj = xmlConverter.deepClone(obj, itemType, clonedObjects, conversionContext,
                        innerStrategy, newGuids, onlyResolveReferences);

            // Compares by identity, not equals, so any item that came back as a different object
            // counts as a change.
            hasChangedItems |= obj != clonedObj;
            cloned.add(clonedObj);
        }
        return hasChangedItems;
    }

}
