/*
 * Holds a revision number and three lists of ByValue-wrapped cached entities: entities, deleted
 * entities and entities whose revision is to be bumped. It reads and writes them as an XML
 * document through XMLConverter. addEntities appends to the lists and the getters unwrap them into
 * immutable copies. save writes the whole object under the tag r and then closes the writer, and
 * load rebuilds an instance using a conversion context built from an entity manager.
 */
package resto.db;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.Nullable;

@DataClass(convert = false)
public class UnsavedData {
    private int revision;
    private List<ByValue<CachedEntity>> entities;
    private List<ByValue<CachedEntity>> deletedEntities;
    private List<ByValue<CachedEntity>> entitiesToBumpRevision;

    /**
     * Leaves the revision 0 and every list null, so addEntities, the getters and size() throw
     * NullPointerException until the fields are set.
     */
    @SuppressWarnings("unused")
    protected UnsavedData() {
    }

    public UnsavedData(int revision) {
        this.revision = revision;
        this.entities = new ArrayList<>();
        this.deletedEntities = new ArrayList<>();
        this.entitiesToBumpRevision = new ArrayList<>();
    }

    /**
     * Each entity gets its own ByValue wrapper and is appended; repeated calls accumulate entries,
     * and duplicates are not removed.
     */
    public void addEntities(Collection<CachedEntity> newCachedEntities,
                            Collection<CachedEntity> newDeletedEntities,
                            Collection<CachedEntity> newEntitiesToBumpRevision) {
        for (CachedEntity entity : newCachedEntities) {
            entities.add(new ByValue<>(entity));
        }
        for (CachedEntity entity : newDeletedEntities) {
            deletedEntities.add(new ByValue<>(entity));
        }
        for (CachedEntity entity : newEntitiesToBumpRevision) {
            entitiesToBumpRevision.add(new ByValue<>(entity));
        }
    }

    public int getRevision() {
        return revision;
    }

    /**
     * Each call builds a new immutable copy, so entities added later through addEntities do not
     * appear in a list already returned.
     */
    public ImmutableCollection<CachedEntity> getEntities() {
        return unwrap(entities);
    }

    public ImmutableCollection<CachedEntity> getDeletedEntities() {
        return unwrap(deletedEntities);
    }

    public ImmutableCollection<CachedEntity> getEntitiesToBumpRevision() {
        return unwrap(entitiesToBumpRevision);
    }

    private static ImmutableList<CachedEntity> unwrap(List<ByValue<CachedEntity>> entities) {
        return ImmutableList.copyOf(Iterators.transform(entities.iterator(), ByValue::value));
    }

    /**
     * Counts only the main entity list, not the deleted or revision-bump entries.
     */
    public int size() {
        return entities.size();
    }

    public void save(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
        try {
            xmlStreamWriter.writeStartDocument("UTF-8", "1.0");
            xmlStreamWriter.writeCharacters(XMLConverter.EOL);
            XMLConverter.INSTANCE.writeWithTag(UnsavedData.class, xmlStreamWriter, this, "r",
                    new InternalEntitiesCache(),
                    EntitiesCutoffStrategies.<CachedEntity>getByValueCachedEntityPrettyPrint2());
        } finally {
            // The writer is closed even when writing fails, so the caller must not write to it
            // afterwards.
            xmlStreamWriter.close();
        }
    }

    /**
     * Returns the converter's result cast to UnsavedData, which may be null.
     */
    @Nullable
    public static UnsavedData load(XMLStreamReader xmlReader, EntityManager entityManager) {
        return (UnsavedData) XMLConverter.INSTANCE.deserialize(UnsavedData.class, xmlReader, new HashMap<>(),
                UpdatableConversionContext.<Guid, CachedEntity>newInstance(entityManager),
                EntitiesCutoffStrategies.<CachedEntity>getByValueCachedEntityStrategy());
    }

    @Override
    public String toString() {
        return "UnsavedData{" +
                "entities: " + entities.size() +
                ", deletedEntities: " + deletedEntities.size() +
                ", revision: " + revision +
                '}';
    }
}
