/*
 * Wraps an entity stored as XML: the EntityRecord's XML is parsed into a dom4j document, and the
 * XMLValue base class works on that document's root element. Setters for revision, deleted flag
 * and type write to both the record and the matching XML property so the two stay in step.
 * getRecord serializes the document back into the record before handing it out. fromRecord is the
 * loading path, and newEntity builds a fresh entity with a minimal root, an id property and an eid
 * attribute.
 */
package resto.db.upgrade;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.Objects;

import org.dom4j.Document;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.utils.Exceptions;
import resto.utils.XmlUtil;

/**
 * Сущность в виде XML-документа dom4j вместе с её записью в базе данных
 */
public class XMLEntity extends XMLValue {
    /**
     * Guava adapters for mapping entities to their ids and for filtering out entities flagged as
     * deleted.
     */
    public static final Function<XMLEntity, Guid> FUNCTION_ID = XMLEntity::getId;
    public static final Predicate<XMLEntity> NOT_DELETED = entity -> !entity.isDeleted();
    private final Document document;
    @NotNull
    private final EntityRecord record;

    /**
     * Instances come only from fromRecord or newEntity; the base class gets the root element, so
     * property edits change this document.
     */
    private XMLEntity(Document document, @NotNull EntityRecord record) {
        super(document.getRootElement());
        this.document = document;
        this.record = record;
    }

    @NotNull
    public EntityRecord getRecord() {
        // Serializing on every call makes the record reflect property edits made since loading;
        // the record's XML is stale until this runs.
        updateRecord();
        EntityRecord record = this.record;
        assert record != null;
        return record;
    }

    @Override
    @NotNull
    public Guid getId() {
        Guid id = record.getId();
        assert id != null;
        return id;
    }

    @Override
    public void setId(@NotNull Guid id) {
        record.setId(id);
    }

    public int getRevision() {
        return record.getRevision();
    }


    /**
     * Package-private; besides storing the revision in both places, it clears the last-modifying
     * node in the record and in the XML.
     */
    void setRevision(int revision) {
        record.setRevision(revision);
        getOrCreateProperty("revision").setIntValue(revision);
        record.setLastModifyNode(null);
        getOrCreateProperty("lastModifyNode").setGuidValue(null);
    }

    public boolean isDeleted() {
        return record.isDeleted();
    }

    public void setDeleted(boolean deleted) {
        record.setDeleted(deleted);
        getOrCreateProperty("deleted").setBooleanValue(deleted);
    }

    public String getEntityRecordClassName() {
        return record.getType();
    }

    @Override
    @NotNull
    public String getConcreteClassName() {
        String concreteClassName = super.getConcreteClassName(getEntityRecordClassName());
        assert concreteClassName != null;
        return concreteClassName;
    }

    public void setEntityType(@NonNls @NotNull String recordClassName, @NonNls @Nullable String concreteClassName) {
        // For example ("Product", "Product") throws, while ("Product", null) or ("Product",
        // "Dish") is accepted.
        if (concreteClassName != null && concreteClassName.equals(recordClassName)) {
            throw Exceptions.illegalArgument("Concrete class must be null or not equal to record type: %s", concreteClassName);
        }
        record.setType(recordClassName);
        setConcreteClassName(concreteClassName);
    }

    private void updateRecord() {
        record.setXml(XmlUtil.asXmlConverter(document, true));
    }

    @NotNull
    public static XMLEntity fromRecord(@NotNull EntityRecord record) {
        try {
            // A missing XML becomes an exception here; it and any runtime failure from parsing are
            // rethrown with the record in the message.
            String recordXml = Objects.requireNonNull(record.getXml());
            Document document = XmlUtil.parseXml(recordXml);
            return new XMLEntity(document, record);
        } catch (RuntimeException e) {
            throw RestoException.wrap(e).format("Cannot load xml of entity %s", record);
        }
    }

    @NotNull
    public static XMLEntity newEntity(@NonNls @NotNull String recordClassName, Guid id) {
        // The new record starts at revision 0, not deleted, with an empty root, and goes through
        // the same parsing path as loaded entities.
        EntityRecord entityRecord = new EntityRecord(id, recordClassName, "<r></r>", 0, false);
        XMLEntity entity = fromRecord(entityRecord);
        entity.createProperty("id").setGuidValue(id);
        // id is dereferenced here, so a null id fails at this point.
        entity.getElement().addAttribute("eid", id.format());
        return entity;
    }

    @Override
    public String toString() {
        // The identity hash tells apart separate wrapper objects holding the same entity.
        return String.format("XMLEntity{%s[%s]@%d,r%d}", getEntityRecordClassName(), getId(), System.identityHashCode(this), record.getRevision());
    }
}
