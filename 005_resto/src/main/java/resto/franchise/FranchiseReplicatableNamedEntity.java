/*
 * Gives named, localizable persisted entities the three franchise replication ids as plain fields.
 * As a mapped superclass with field access, its fields are stored as columns of each concrete
 * subclass's table and are read and written directly rather than through the getters. The
 * constructors pass the id and the name, in any of three forms, straight to the parent. The
 * accessors only read or assign the fields.
 */
package resto.franchise;

import javax.persistence.MappedSuperclass;
import javax.xml.bind.annotation.XmlElement;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.localization.LocalizedMessages;

/**
 * Named entity that is replicated between franchise servers, with the ids that tie its copies
 * together.
 */
@MappedSuperclass
@AccessType("field")
public abstract class FranchiseReplicatableNamedEntity extends LocalizableNamePersistedEntity implements FranchiseReplicatableEntity {

    /**
     * Written to XML under the name uniqueId rather than the field name.
     */
    @DefaultNull
    @XmlElement(name = "uniqueId")
    @Nullable
    private Guid franchiseUniqueId;

    /**
     * Written to XML under the name originalId and reached only through the deprecated accessors.
     */
    @Deprecated
    @DefaultNull
    @XmlElement(name = "originalId")
    @Nullable
    private Guid franchiseOriginalId;

    /**
     * Written to XML under the name masterId.
     */
    @DefaultNull
    @XmlElement(name = "masterId")
    @Nullable
    private Guid franchiseMasterId;

    /**
     * Leaves all three franchise ids null.
     */
    protected FranchiseReplicatableNamedEntity() {
    }

    /**
     * Each of these constructors sets only the id and the name through the parent, so every
     * franchise id starts null until its setter is called.
     */
    protected FranchiseReplicatableNamedEntity(Guid id, @NotNull String name) {
        super(id, name);
    }

    protected FranchiseReplicatableNamedEntity(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
    }

    protected FranchiseReplicatableNamedEntity(Guid id, @NotNull LocalizableValue name) {
        super(id, name);
    }

    @Nullable
    @Override
    public Guid getFranchiseUniqueId() {
        return franchiseUniqueId;
    }

    @Override
    public void setFranchiseUniqueId(@Nullable Guid uniqueId) {
        this.franchiseUniqueId = uniqueId;
    }

    @Deprecated
    @Nullable
    @Override
    public Guid getFranchiseOriginalId() {
        return franchiseOriginalId;
    }

    @Deprecated
    @Override
    public void setFranchiseOriginalId(@Nullable Guid originalId) {
        this.franchiseOriginalId = originalId;
    }

    @Nullable
    @Override
    public Guid getFranchiseMasterId() {
        return franchiseMasterId;
    }

    @Override
    public void setFranchiseMasterId(@Nullable Guid masterId) {
        this.franchiseMasterId = masterId;
    }
}
