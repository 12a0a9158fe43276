/*
 * Base class for persisted entities, adding a soft-delete flag, creation, modification and
 * deletion dates, creating and modifying user ids, and a local id. Most setters make their change
 * between updating() and update(). The update, save and mergeSaveOrUpdate overrides stamp the
 * dates before handing off to the superclass, so most changes also move modified to the current
 * time. setModified calls the superclass update directly so the date it sets survives. The static
 * Functions expose getters for use with Guava.
 */
package resto.db;

import com.google.common.base.Function;

import java.util.Date;

import javax.persistence.MappedSuperclass;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.AccessType;

import resto.db.hibernate.Property;
import resto.utils.DateUtils;

@MappedSuperclass
@AccessType("field")
@ObsoleteFields("localid")
@XmlRootElement
public abstract class PersistedEntity extends CachedEntity {

    /**
     * Marks a local id that has not been assigned; new instances start with this value.
     */
    public final static int UNASSIGNED_LOCAL_ID = -1;

    public final static Property<Boolean> DELETED = new Property<Boolean>("deleted");

    public final static Function<PersistedEntity, Integer> FUNCTION_LOCAL_ID = PersistedEntity::getLocalId;

    public static final Function<PersistedEntity, Date> FUNCTION_MODIFIED = PersistedEntity::getModified;

    public static final Function<PersistedEntity, Boolean> FUNCTION_DELETED = PersistedEntity::isDeleted;


    @XmlElement
    @DefaultBool(false)
    boolean deleted;

    @DefaultNull
    private Date modified;

    /**
     * WARNING!!!
     * This field value is set only on saving, so it can be null.
     * WARNING!!!
     */
    @DefaultNull
    private Date created;

    /**
     * Это дата удаления из базы, а не дата изменения пользователем в UI
     */
    @DefaultNull
    Date deletedDate;

    @DefaultNull
    private Guid userCreatedId;

    @DefaultNull
    private Guid userModifiedId;

    @DefaultNumber(UNASSIGNED_LOCAL_ID)
    private int localId = UNASSIGNED_LOCAL_ID;


    protected PersistedEntity() {
    }

    protected PersistedEntity(final Guid id) {
        super(id);
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(final int newLocalId) {
        // Setting the same id again skips updating() and update(), so modified is not moved.
        if (localId != newLocalId) {
            updating();
            setLocalIdInternal(newLocalId);
            update();
        }
    }

    void setLocalIdInternal(final int newLocalId) {
        localId = newLocalId;
    }


    @Override
    public void save() {
        beforeSaved();
        super.save();
    }

    protected void beforeSaved() {
        // Both fields get the same Date instance, so a freshly saved entity has equal created and
        // modified values.
        created = modified = new Date();
    }

    @Override
    public void update() {
        beforeUpdated();
        super.update();
    }

    protected void beforeUpdated() {
        modified = new Date();
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @Override
    public void mergeSaveOrUpdate() {
        // A null created date is treated as never saved, so both dates are set; otherwise only
        // modified moves forward.
        if (created == null)
            beforeSaved();
        else
            beforeUpdated();
        super.mergeSaveOrUpdate();
    }

    public void setDeleted(final boolean deleted) {
        if (this.deleted != deleted) {
            updating();
            this.deleted = deleted;
            // The deletion date follows the flag: it is set to now when the entity is marked
            // deleted and cleared when the entity is restored.
            deletedDate = deleted ? new Date() : null;
            update();
        }
    }

    public void markDeleted() {
        setDeleted(true);
    }

    public boolean isDeleted() {
        return deleted;
    }

    protected void initializeUndefined() {
        // Only the flag is set here, directly, without updating(), update() or a deletion date.
        deleted = true;
    }


    public Date getModified() {
        return modified;
    }

    /**
     * WARNING!!!!!!!
     * This date can be null.
     * WARNING!!!!!!!
     * @return date created
     */
    public Date getCreated() {
        return created;
    }

    public void setModified(final Date newModified) {
        if (!DateUtils.areEqual(modified, newModified)) {
            updating();
            modified = DateUtils.copyDate(newModified);

            // super.update() keeps the modified date just set instead of overwriting it
            super.update();
        }
    }

    /**
     * @param created - дата создания
     */
    public void setCreated(Date created) {
        // Unlike setLocalId and setDeleted, this runs even when the date is unchanged, and its
        // update() call also sets modified to the current time.
        updating();
        this.created = DateUtils.copyDate(created);
        update();
    }

    public Date getDeletedDate() {
        return deletedDate;
    }

    public void setDeletedDate(Date deletedDate) {
        // Unlike the other setters, this does not call updating() or update(), so modified is left
        // as it was.
        this.deletedDate = DateUtils.copyDate(deletedDate);
    }
}
