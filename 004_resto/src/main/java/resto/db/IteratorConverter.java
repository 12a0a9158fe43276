/*
 * Converts Iterator-typed fields to and from XML by reusing a CollectionConverter built for
 * ArrayList. read parses every item into a collection and returns a ReadIterator over it. write
 * passes the items of a live iterator to the XML converter with the inner cutoff strategy. A
 * ReadIterator opens its underlying iterator only on first use, so fixUndefinedEntities, which
 * works on the backing collection, must run before anything calls hasNext, next or remove on it.
 * enumerateReferencedEntities walks the iterator it is given to its end, and deep cloning is not
 * supported.
 */
package resto.db;

import com.google.common.base.Preconditions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.Exceptions;
import resto.utils.collect.IdentityHashSet;

class IteratorConverter<TEntity extends Entity, SId> implements FieldConverter<TEntity, SId> {
    private final XMLConverter<TEntity, SId> xmlConverter;
    private final Type itemType;
    private final CollectionConverter<TEntity, SId> listConverter;
    public IteratorConverter(final XMLConverter<TEntity, SId> xmlConverter, final Type itemType) {
        this.xmlConverter = xmlConverter;
        this.itemType = itemType;
        this.listConverter = new CollectionConverter<TEntity, SId>(xmlConverter, itemType, ArrayList.class);
    }

    @Override
    public Object read(
        final XMLStreamReader reader, final Map<Guid, Entity> childEntities, final ConversionContext<TEntity, SId> conversionContext,
        final EntitiesCutoffStrategy strategy) throws XMLStreamException
    {
        // All parsing is delegated to the list converter, so the element layout is whatever
        // CollectionConverter expects. Its result is wrapped rather than iterated, so the items
        // stay available to fixUndefinedEntities.
        final Collection<?> coll = (Collection<?>)listConverter.read(reader, childEntities, conversionContext, strategy);
        return new ReadIterator<Object>(coll);
    }

    @Override
    public void write(
        final XMLStreamWriter sw, final Object value, final InternalEntitiesCache<Entity> childEntities,
        final EntitiesCutoffStrategy strategy) throws XMLStreamException
    {
        // The value is only cast to Iterator, so a ReadIterator or any other iterator can be
        // written. Its items go out with the inner strategy, one level below the field itself.
        xmlConverter.writeCollectionItems(sw, itemType, (Iterator<?>)value, childEntities, strategy.getInnerStrategy());
    }

    @Override
    public Object deepClone(
        final Object original, final IdentityHashMap<Object, Object> clonedObjects, final ConversionContext conversionContext,
        final EntitiesCutoffStrategy strategy, final boolean newGuids, final boolean onlyResolveReferences)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean fixUndefinedEntities(
        final Object value, final ConversionContext<TEntity, SId> conversionContext, final IdentityHashSet<Object> valuesBeingFixed,
        final EntitiesCutoffStrategy strategy)
    {
        // Only values produced by read are accepted; any other Iterator fails this cast with a
        // ClassCastException.
        final ReadIterator<?> readIterator = (ReadIterator<?>)value;
        // A non-null inner iterator means hasNext, next or remove has already run, so fixing is
        // refused with an IllegalStateException.
        if(readIterator.iterator != null)
            throw Exceptions.illegalState("Cannot fix undefined entities: iterator has been used");
        // A fresh iterator over the backing collection is passed, which leaves the ReadIterator's
        // own iterator unopened.
        return xmlConverter.fixUndefinedEntities(readIterator.collection.iterator(), conversionContext, valuesBeingFixed, strategy);
    }

    @Override
    public void enumerateReferencedEntities(
        final Object object, final String path, final IdentityHashSet<Object> processedObjects, final EntitiesCutoffStrategy cutoffStrategy,
        final XMLConverter.ReferenceVisitor<CachedEntity> referenceVisitor)
    {
        final EntitiesCutoffStrategy innerStrategy = cutoffStrategy.getInnerStrategy();
        int i = 0;
        // The loop calls hasNext and next on the given object, so it leaves that iterator
        // exhausted. If the object is a ReadIterator, this also opens its inner iterator, after
        // which fixUndefinedEntities on it throws.
        while(((Iterator<?>)object).hasNext()) {
            final Object o = ((Iterator<?>)object).next();
            // Each item is reported with its position in the path: a path of "items" gives
            // "items[0]", "items[1]" and so on.
            xmlConverter.enumerateReferencedEntities(o, path + '[' + i + ']', innerStrategy, processedObjects, referenceVisitor);
            ++i;
        }
    }


    /**
     * An iterator over a collection that has already been fully read. It keeps the collection for
     * fixUndefinedEntities and opens a real iterator only when first asked.
     */
    private class ReadIterator<T> implements Iterator<T> {
        @SuppressWarnings({"NotNullFieldNotInitialized"})
        @NotNull
        private final Collection<? extends T> collection;
        /**
         * This field stays null until the first hasNext, next or remove; fixUndefinedEntities
         * checks it to tell whether iteration has begun.
         */
        @Nullable
        private Iterator<? extends T> iterator;
        public ReadIterator(@NotNull final Collection<? extends T> collection) {
            if(collection == null) {
                throw new IllegalArgumentException(
                    String.format(
                        "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                        "collection",
                        "resto/db/IteratorConverter$ReadIterator",
                        "<init>"));
            }
            if(collection == null) {
                throw new IllegalArgumentException(
                    String.format(
                        "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                        "collection",
                        "resto/db/IteratorConverter$ReadIterator",
                        "<init>"));
            }
            this.collection = collection;
        }

        // Lazily creates the underlying iterator on first use
        private Iterator<? extends T> it()
        {
            if(iterator == null)
                iterator = collection.iterator();
            return Preconditions.checkNotNull(iterator);
        }

        @Override
        public boolean hasNext() {
            return it().hasNext();
        }
        @Override
        public T next() {
            return it().next();
        }
        @Override
        public void remove() {
            // Removal goes through the backing collection's own iterator, so the item is taken out
            // of that collection itself.
            it().remove();
        }
    }
}
