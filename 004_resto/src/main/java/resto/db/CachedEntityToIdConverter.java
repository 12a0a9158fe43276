/*
 * Stores a reference to a cached entity as its id text rather than its contents. On reading, the
 * id is turned back into the instance held by the conversion context. Cloning points the reference
 * at the context's instance when the context has one, and otherwise keeps the original. Each value
 * is passed to the reference visitor with the flag true and the current path, and there is never
 * anything to fix.
 */
package resto.db;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.utils.collect.IdentityHashSet;

public class CachedEntityToIdConverter<TEntity extends CachedEntity> implements FieldConverter<TEntity, Guid> {

    @NotNull
    private Class<TEntity> cls;
    
    public CachedEntityToIdConverter(@NotNull Class<TEntity> cls) {
        // Rejects, at construction, any class that is not a CachedEntity subtype.
        if (!CachedEntity.class.isAssignableFrom(cls)) {
            throw RestoException.format("Class does not extend PersistedEntity: %s", cls);
        }
        this.cls = cls;
    }
    
    @Override
    public void write(XMLStreamWriter sw, Object value, InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        final CachedEntity cachedEntity = (CachedEntity) value;
        Guid id = cachedEntity.getId();
        // Only the id is written, as UUID text; none of the entity's fields go into the stream.
        sw.writeCharacters(Guid.formatUUID(id));        
    }

    @Override
    public Object read(XMLStreamReader reader, Map<Guid, Entity> childEntities, ConversionContext<TEntity, Guid> conversionContext, EntitiesCutoffStrategy strategy) throws XMLStreamException {
        String idStr = reader.getElementText();
        // An empty element is rejected before parsing; any parse failure is wrapped with the node
        // name and the raw text.
        if (idStr.isEmpty()) {
            throw RestoException.format("Cannot parse value of node <%s> as id: empty string", reader.getLocalName());
        }
        Guid id;
        try {
            id = Guid.parseUUID(idStr);
        } catch (Exception e) {
            throw RestoException.wrap(e).format("Cannot parse value of node <%s> as id: '%s'", reader.getLocalName(), idStr);
        }
        
        // A null result here is turned into an error naming the class and id.
        TEntity entity = conversionContext.getOrCreateCachedEntity(cls, id);

        if (entity == null) {
            throw RestoException.format("Entity does not exist: %s[%s]", cls, id);
        }
        return entity;
    }

    @Override
    public Object deepClone(Object original, IdentityHashMap<Object, Object> clonedObjects, ConversionContext conversionContext, EntitiesCutoffStrategy strategy, boolean newGuids, boolean onlyResolveReferences) {
        TEntity entity = (TEntity) original;
        Guid id = entity.getId();

        // A null id, or an id unknown to the context, leaves the original reference in place;
        // newGuids and onlyResolveReferences are not consulted.
        if (id != null && conversionContext.containsCachedEntity(cls, id)) {
            return conversionContext.getOrCreateCachedEntity(cls, id);
        } else {
            return original;
        }
    }

    @Override
    public boolean fixUndefinedEntities(Object value, ConversionContext<TEntity, Guid> conversionContext, IdentityHashSet<Object> valuesBeingFixed, EntitiesCutoffStrategy strategy) {
        return false;
    }

    @Override
    public void enumerateReferencedEntities(Object object, String path, IdentityHashSet<Object> processedObjects,
                EntitiesCutoffStrategy cutoffStrategy, XMLConverter.ReferenceVisitor<CachedEntity> referenceVisitor) {
        referenceVisitor.visit((CachedEntity) object, true, path);
    }

}
