package resto.db;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import resto.utils.collect.IdentityHashSet;

/**
 * Per-type strategy for XML read/write, deep cloning and reference handling of one field value.
 */
interface FieldConverter<TEntity extends Entity, SId> {

    /**
     * Читает значение из узла XML. После её выполнения указатель должен стоять уже за пределами читаемого
     * узла.
     *
     * @param childEntities в этом мапе сохраняются прочитанные рекурсивно объекты,
     *                      наследники {@link resto.db.Entity}, чтобы заменить ими затем
     *                      при чтении пустые reference.
     */
    Object read(
            XMLStreamReader reader,
            Map<Guid, Entity> childEntities,
            ConversionContext<TEntity, SId> conversionContext,
            EntitiesCutoffStrategy strategy
    ) throws XMLStreamException;

    /**
     * пишет значение как дочерний узел текущего объекта.
     */
    void write(XMLStreamWriter sw, Object value, InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy) throws XMLStreamException;

    /**
     * clonedObjects maps originals to their clones so shared or cyclic objects are cloned once.
     */
    Object deepClone(Object original, IdentityHashMap<Object, Object> clonedObjects, ConversionContext conversionContext, EntitiesCutoffStrategy strategy, boolean newGuids, boolean onlyResolveReferences);

    /**
     * valuesBeingFixed guards against revisiting the same object in cyclic graphs.
     */
    boolean fixUndefinedEntities(Object value, ConversionContext<TEntity, SId> conversionContext, IdentityHashSet<Object> valuesBeingFixed, EntitiesCutoffStrategy strategy);

    void enumerateReferencedEntities(Object object, String path, IdentityHashSet<Object> processedObjects, EntitiesCutoffStrategy cutoffStrategy, XMLConverter.ReferenceVisitor<CachedEntity> resultProcessor);
}
