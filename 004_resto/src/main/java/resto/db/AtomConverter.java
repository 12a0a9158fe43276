/*
 * Converts single-value fields: the element's text is handed to an AtomParser to read, and the
 * parser's write output is emitted as text. Values are treated as holding no entities, so cloning
 * returns the original, fixing undefined entities reports no change, and reference enumeration
 * visits nothing.
 */
package resto.db;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import resto.utils.collect.IdentityHashSet;

class AtomConverter<TEntity extends Entity, SId> implements FieldConverter<TEntity, SId> {
    
    private AtomParser parser;
    
    public AtomConverter(AtomParser parser) {
        this.parser = parser;
    }
    
    @Override
    public Object read(XMLStreamReader reader, Map<Guid, Entity> childEntities, ConversionContext<TEntity, SId> conversionContext, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        // getElementText reads the element's whole text content and leaves the reader on this
        // element's end tag.
        return parser.parse(reader.getElementText());
    }

    @Override
    public void write(XMLStreamWriter sw, Object value, InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        sw.writeCharacters(getStringValue(value));
    }

    @Override
    public Object deepClone(Object original, IdentityHashMap<Object, Object> clonedObjects, ConversionContext conversionContext, EntitiesCutoffStrategy strategy, boolean newGuids, boolean onlyResolveReferences) {
        return original;
    }

    @Override
    public boolean fixUndefinedEntities(Object value, ConversionContext<TEntity, SId> conversionContext, IdentityHashSet<Object> valuesBeingFixed, EntitiesCutoffStrategy strategy) {
        return false;
    }

    @Override
    public void enumerateReferencedEntities(Object object, String path, IdentityHashSet<Object> processedObjects,
                EntitiesCutoffStrategy cutoffStrategy, XMLConverter.ReferenceVisitor<CachedEntity> resultProcessor) {
    }

    /**
     * Delegates to the parser's write; with the default toString-based write, a null value throws
     * NullPointerException.
     */
    public String getStringValue(Object value) {
        return parser.write(value);
    }    
    
}
