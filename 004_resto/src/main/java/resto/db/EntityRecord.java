/*
 * Maps one row of the entity table. The row holds an entity's resolved type name and its XML body,
 * plus revision, last modifying node and deleted flag in columns of their own. setEntity and
 * createRecord copy these columns from a live PersistedEntity and clear the xml, so getXml
 * serializes it on demand. deserialize works the other way: it parses the xml into the class
 * resolved from type, overwrites revision, lastModifyNode and deleted with the column values,
 * records each replacement in the conversion context, and checks the id. Writing and reading use
 * the same cutoff strategy.
 */
package resto.db;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.Property;
import resto.db.metadata.ClassResolver;
import resto.replication.Replicatable;
import resto.utils.log4j.RestoLogger;
import resto.xml.XmlOutputStreamFactory;

@DataClass(convert = false)
@javax.persistence.Entity
@Table(name = "entity")
@TableIndexes({
        @TableIndex(columnNames = {"type", "id"}, clustered=true),
        @TableIndex(columnNames = {"type", "revision"}),
        @TableIndex(columnNames = {"revision"}),
        @TableIndex(columnNames = {"lastModifyNode"}),
        @TableIndex(columnNames = {"deleted"}),
})
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@AccessType("field")
public class EntityRecord extends resto.db.Entity implements Replicatable
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final int MAX_CLASSNAME_LENGTH = 64;
    // Shared by serialize and deserialize so that written and parsed xml follow the same rules.
    private static final EntitiesCutoffStrategy ENTITY_SERIALIZATION_STRATEGY =
            EntitiesCutoffStrategies.getByValuePersistedEntityStrategy();

    //db-specific
    public static final Property<String> TYPE = new Property<String>("type");
    public static final Property<String> XML = new Property<String>("xml");
    public static final Property<Boolean> DELETED = new Property<Boolean>("deleted");

    // The column length is tied to MAX_CLASSNAME_LENGTH (64).
    @NotNull
    @Column(length = MAX_CLASSNAME_LENGTH)
    @org.jetbrains.annotations.NotNull
    private String type;

    // With property access, Hibernate reads this column through getXml, so a record holding only
    // an entity produces its xml when persisted.
    @Column(name = "xml")
    @Type(type = "text")
    @AccessType("property")
    @Nullable
    private String xml;

    // A stored revision of 0 is treated by deserialize as no column value, and the xml's revision
    // is kept.
    @DefaultNumber(0)
    @Type(type = "resto.db.hibernate.type.DefaultZeroIntegerType")
    private int revision;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid lastModifyNode;

    @NotNull
    private boolean deleted;

    //Embedded entity -- not persisted
    @javax.persistence.Transient
    private PersistedEntity entity;

    @ConstructorWithoutArgs
    protected EntityRecord() {
        // The no-argument constructor leaves type null until the persistence layer or setEntity
        // fills it.
        type = null;
    }

    public EntityRecord(Guid id, @org.jetbrains.annotations.NotNull String type,
            @org.jetbrains.annotations.NotNull String xml, int revision, boolean deleted) {
        super(id);
        this.type = type;
        this.xml = xml;
        this.revision = revision;
        this.deleted = deleted;
    }

    public @org.jetbrains.annotations.NotNull
    String getType() {
        return this.type;
    }

    public void setType(@org.jetbrains.annotations.NotNull String type) {
        this.type = type;
    }

    // Lazily serializes the embedded entity when no xml is stored yet
    public @Nullable String getXml() {
        // Once produced, the xml is cached, and later changes to the entity are not reflected
        // until resetXml or setEntity clears it.
        if (xml == null && entity != null) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("Serializing entity " + Entity.defaultToString(entity));
            }
            xml = serialize(entity);
        }
        return xml;
    }

    public void setXml(@org.jetbrains.annotations.NotNull String xml) {
        this.xml = xml;
    }

    public void resetXml() {
        xml = null;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    @Override
    @Nullable
    public Guid getLastModifyNode() {
        return lastModifyNode;
    }

    @Override
    public void setLastModifyNode(@Nullable Guid modifierNodeId) {
        this.lastModifyNode = modifierNodeId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    public PersistedEntity deserialize(UpdatableConversionContext conversionContext) {
        Class<? extends PersistedEntity> entityClass = getEntityClass();
        // May serialize the embedded entity, so this also works for records built by createRecord.
        String inputXml = getXml();
        if(inputXml == null) {
            throw RestoException.format("Cannot deserialize entity %s@%s: xml is null and entity itself is null",
                    entityClass.getName(), getId());
        }

        PersistedEntity entityFromXml;
        try {
            entityFromXml = (PersistedEntity)XMLConverter.INSTANCE.deserialize(entityClass, new InputSource(new StringReader(inputXml)),
                    new HashMap<>(),
                    conversionContext,
                    ENTITY_SERIALIZATION_STRATEGY);
        }
        catch (Exception e) {
            throw RestoException.wrap(e).format("Cannot deserialize entity %s@%s xml:\n%s",
                    entityClass.getName(), getId(), xml);
        }

        if(entityFromXml == null) {
            throw RestoException.format("Cannot deserialize entity %s@%s: result is null",
                    entityClass.getName(), getId());
        }

        int columnRevision = getRevision();
        // The column wins when it is nonzero: column 5 with xml 3 gives revision 5 and a recorded
        // replacement, while column 0 with xml 3 leaves 3.
        if(columnRevision != 0 && entityFromXml.revision != columnRevision) {
            conversionContext.addFieldValueReplacement("revision", columnRevision, entityFromXml.revision, entityFromXml);
            entityFromXml.revision = columnRevision;
        }

        Guid columnLastModifyNode = getLastModifyNode();
        // Objects.equals treats two nulls as equal, and a null column value replaces a non-null
        // value from the xml.
        if(!Objects.equals(entityFromXml.lastModifyNode, columnLastModifyNode)) {
            conversionContext.addFieldValueReplacement("lastModifyNode", columnLastModifyNode, entityFromXml.lastModifyNode, entityFromXml);
            entityFromXml.lastModifyNode = getLastModifyNode();
        }

        boolean columnDeleted = isDeleted();
        if(columnDeleted != entityFromXml.deleted) {
            conversionContext.addFieldValueReplacement("deleted", columnDeleted, entityFromXml.deleted, entityFromXml);
            entityFromXml.deleted = columnDeleted;
            // Whenever the flag is overridden, in either direction, the deletedDate from the xml
            // is discarded.
            entityFromXml.deletedDate = null;
        }

        // Checked after the field overrides; on a mismatch the entity is discarded and an
        // exception is thrown.
        if(!getId().equals(entityFromXml.getId())) {
            throw RestoException.format("Invalid entity id was deserialized from xml: %s, expected: %s",
                    entityFromXml.getId(), getId());
        }

        return entityFromXml;
    }

    @Transient
    public Class<? extends PersistedEntity> getEntityClass() {
        return getClassByName(getType());
    }

    public static Class<? extends PersistedEntity> getClassByName(String type) {
        // asSubclass throws ClassCastException if the resolved class is not a PersistedEntity.
        return RestoServiceLocator.get(ClassResolver.class).forName(type).asSubclass(PersistedEntity.class);
    }

    public static EntityRecord createRecord(PersistedEntity entity) {
        // The no-argument constructor followed by setEntity fills every column from the entity.
        EntityRecord record = new EntityRecord();
        record.setEntity(entity);
        return record;
    }

    /*------------------------internal methods--------------------------------*/

    private static @org.jetbrains.annotations.NotNull
    String serialize(PersistedEntity entity) {
        // Writes a root element r containing the concrete type info and then the fields written by
        // the compound converter.
        StringWriter w = new StringWriter();
        try {
            XMLStreamWriter xmlWriter = XmlOutputStreamFactory.createWriter(w);
            xmlWriter.writeStartElement("r");
            Class<? extends PersistedEntity> dataClass = TypesUtil.getDataClass(entity);
            XMLConverter.INSTANCE.writeConcreteTypeInfo(xmlWriter, dataClass, entity);
            CompoundConverter converter = XMLConverter.INSTANCE.getCompoundConverter(dataClass);
            converter.write(xmlWriter, entity,
                    new InternalEntitiesCache<Entity>(),
                    ENTITY_SERIALIZATION_STRATEGY);
            xmlWriter.writeEndElement();
            xmlWriter.writeEndDocument();
            xmlWriter.close();
        } catch (XMLStreamException e) {
            throw RestoException.rethrow(e);
        }
        return w.toString();
    }

    public void setEntity(PersistedEntity entity) {
        setId(entity.getId());
        // The type name comes from the resolver; getClassByName reverses it during deserialize.
        setType(getTypeName(TypesUtil.getDataClass(entity)));
        this.revision = entity.getRevision();
        this.lastModifyNode = entity.getLastModifyNode();
        this.deleted = entity.isDeleted();
        // Clearing the xml before attaching the entity makes the next getXml serialize this entity
        // instead of returning xml from the previous one.
        resetXml();
        this.entity = entity;
    }

    @Transient
    public PersistedEntity getEntity() {
        return entity;
    }

    public static String getTypeName(Class<?> rootClass) {
        return RestoServiceLocator.get(ClassResolver.class).getName(rootClass);
    }

    @Override
    protected String toStringOverride() {
        // identityHashCode tells apart record instances that share an id.
        return String.format("EntityRecord{%s[%s]@%d,r%d}", type, getId(), System.identityHashCode(this), revision);
    }
}
