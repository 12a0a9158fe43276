/*
 * Persistent entity base that adds a revision counter and the id of the last node to modify the
 * entity. It also holds transient per-instance switches for business-field checks, creating
 * deleted entities and changing lastModifyNode. All persistence operations delegate to the
 * EntityManager obtained from RestoServiceLocator. Equality and hashing are by identity, so two
 * instances with the same id are never equal.
 */
package resto.db;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.replication.Replicatable;
import resto.utils.log4j.RestoLogger;

/**
 * Расширяет {@link Entity} - добавляет ревизию и идентификатор узла, последним
 * модифицировавшего данную сущность.
 *
 */
@MappedSuperclass
@AccessType("field")
@TableIndexes({@TableIndex(columnNames = "revision")})
@XmlRootElement
public abstract class CachedEntity extends Entity implements Replicatable {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    // Incremented here only by bumpRevision; setRevision overwrites it directly.
    @DefaultNumber(0)
    @Type(type = "resto.db.hibernate.type.DefaultZeroIntegerType")
    int revision;

    /**
     * Нода, которая последний раз модифицировала данную сущность, может быть null,
     * если нода не знает id собственнной ноды.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    Guid lastModifyNode;

    // Not persisted, so each of these flags is true again whenever an instance is constructed.
    @Transient
    private boolean businessFieldsCheckEnabled = true;

    @Transient
    private boolean createDeletedEntityEnabled = true;

    @Transient
    private boolean changeLastModifyNode = true;

    protected CachedEntity() {
    }

    protected CachedEntity(@NotNull Guid id) {
        super(id);
    }

    // The steps run in this order: updating() is called on the EntityManager before the change,
    // and business-field checks are switched off until set back. The revision then goes up by one,
    // for example 4 becomes 5, and update() saves it only if the manager holds the entity.
    public void bumpRevision() {
        updating();
        businessFieldsCheckEnabled = false;
        revision++;
        update();
    }

    public boolean isBusinessFieldsCheckEnabled() {
        return businessFieldsCheckEnabled;
    }

    public void setBusinessFieldsCheckEnabled(boolean businessFieldsCheckEnabled) {
        this.businessFieldsCheckEnabled = businessFieldsCheckEnabled;
    }

    public boolean isCreateDeletedEntityEnabled() {
        return createDeletedEntityEnabled;
    }

    public void setCreateDeletedEntityEnabled(boolean createDeletedEntityEnabled) {
        this.createDeletedEntityEnabled = createDeletedEntityEnabled;
    }

    public boolean isChangeLastModifyNode() {
        return changeLastModifyNode;
    }

    public void setChangeLastModifyNode(boolean changeLastModifyNode) {
        this.changeLastModifyNode = changeLastModifyNode;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    @Override
    @Nullable
    public Guid getLastModifyNode() {
        return lastModifyNode;
    }

    @Override
    public void setLastModifyNode(@Nullable Guid lastModifyNode) {
        // The check means the message and defaultToString are built only when tracing is on; the
        // new value is logged before the old one.
        if (LOG.isTraceEnabled()) {
            LOG.trace.format("Changed lastModifyNode to %s from %s for %s",
                    lastModifyNode,
                    this.lastModifyNode,
                    Entity.defaultToString(this));
        }
        this.lastModifyNode = lastModifyNode;
    }

    /**
     * Количество позиций сущности в блоке Items, или -1, если сущность не имеет
     * такого блока.
     *
     * @return одио из чисел: -1 - нет блока Items, 0 - пустой блок Items, 1+ - в
     * блоке Items N элементов.
     */
    public abstract int getItemsCount();

    public void save() {
        RestoServiceLocator.get(EntityManager.class).save(this);
    }

    public void updating() {
        RestoServiceLocator.get(EntityManager.class).updating(this);
    }

    // Only an entity the EntityManager already contains is updated; for any other entity the call
    // does nothing.
    public void update() {
        if (RestoServiceLocator.get(EntityManager.class).contains(this)) {
            RestoServiceLocator.get(EntityManager.class).update(this);
        }
    }

    public void merge() {
        RestoServiceLocator.get(EntityManager.class).merge(this);
    }

    public void delete() {
        RestoServiceLocator.get(EntityManager.class).delete(this);
    }

    public void mergeSaveOrUpdate() {
        RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(this);
    }

    // The forced variants here just call delete and merge.
    protected void forcedDelete() {
        delete();
    }

    protected void forcedMerge() {
        merge();
    }

    // Final identity equality: sets and maps of entities compare instances rather than ids, and
    // subclasses cannot change this.
    @Override
    public final boolean equals(@Nullable Object obj) {
        return this == obj;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    String defaultToString() {
        return String.format(
                "%s[%s]@%d,r%d",
                getClass().getSimpleName(),
                getId(),
                System.identityHashCode(this),
                getRevision());
    }
}
