/*
 * Base class for mapped entities that carries only a Guid id. The id serves as the persistence
 * identifier, the XML id and the basis for comparison. create builds instances reflectively
 * through the class metadata's constructor and then sets the id. toString is final, so subclasses
 * change their text only through toStringOverride, and failures there turn into a fallback string.
 */
package resto.db;

import com.google.common.base.Function;
import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.RestoException;
import resto.db.hibernate.ComparableProperty;
import resto.db.metadata.ClassMetaData;
import resto.utils.log4j.RestoLogger;

@AccessType("field")
@MappedSuperclass
@ObsoleteFields(value = {
    "id"
})
@XmlAccessorType(XmlAccessType.NONE)
public abstract class Entity {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final int MAX_ID_LENGTH = 64;

    public static final ComparableProperty<Guid> ID = new ComparableProperty<Guid>("id");

    public static final Function<Entity, Guid> FUNCTION_ID = Entity::getId;

    // Orders first by simple class name and then by id, so entities of one class sort together.
    public static final Comparator<Entity> ENTITY_CLASS_ID_COMPARATOR = (o1, o2) -> ComparisonChain.start()
        .compare(o1.getClass().getSimpleName(), o2.getClass().getSimpleName())
        .compare(o1.getId(), o2.getId())
        .result();

    @Id
    @ConverterProperties(createField = true, createGetter = true, createSetter = false)
    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @XmlID
    @XmlElement
    private Guid id;

    protected Entity() {
    }

    protected Entity(Guid id) {
        // The protected no-argument constructor leaves id null, while this one rejects null
        // outright.
        if (id == null) {
            throw RestoException.format("id == null");
        }
        this.id = id;
    }

    public static <T extends Entity> T create(Class<T> cls, Guid id) {
        try {
            T pe = ClassMetaData.getMetaData(cls).getConstructor().newInstance();
            pe.setId(id);
            return pe;
        } catch (Exception e) {
            // Any failure, whether a missing or a throwing constructor, is wrapped in a
            // RestoException naming the class and id.
            throw RestoException.wrap(e).format("Error while instantiating %s[%s]", cls.getSimpleName(), id);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> Comparator<T> getClassIdComparator() {
        // The double cast reuses the single Entity comparator for any subtype, since it reads only
        // getClass() and getId().
        return (Comparator<T>)(Comparator)ENTITY_CLASS_ID_COMPARATOR;
    }

    public Guid getId() {
        return id;
    }

    public void setId(Guid id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public Entity deepClone(Guid newId) {
        // The copy is made with the by-value CachedEntity strategy and then has its id replaced by
        // newId.
        Entity o = XMLConverter.INSTANCE.deepClone(this, EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), false, false);
        o.id = newId;
        return o;
    }

    /**
     * Переопределяется наследниками для формирования toString().
     * Исключения, выброшенные отсюда, перехватываются в toString().
     */
    protected String toStringOverride() {
        return defaultToString();
    }

    String defaultToString() {
        return defaultToString(this);
    }

    public static String defaultToString(Entity entity) {
        if (entity == null) {
            return String.valueOf((Object) null);
        } else {
            // Produces the form SimpleName[id]@identityHash. The identity hash tells apart
            // distinct objects that share an id.
            return String.format("%s[%s]@%d", entity.getClass().getSimpleName(), entity.getId(), System.identityHashCode(entity));
        }
    }

    @Override
    public final String toString() {
        try {
            return toStringOverride();
        } catch (RuntimeException e) {
            String defToString = defaultToString();
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("toStringOverride() failed for %s", defToString), e);
            }
            return String.format("%s (got '%s' in toStringOverride())", defToString, e.getMessage());
        }
    }
}
