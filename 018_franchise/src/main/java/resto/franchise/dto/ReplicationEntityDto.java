/*
 * Common base of replicated DTOs. It holds a unique id, the original id the entity maps to, and a
 * deleted flag, and it defines equality, hashing and toString for all subclasses. The entity
 * constructor gets both ids from DtoHelper, then overwrites the deleted flag with the entity's own
 * value.
 */
package resto.franchise.dto;

import com.google.common.base.MoreObjects;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.franchise.FranchiseReplicatableEntity;

@XmlTransient
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class ReplicationEntityDto {

    /**
     * Written to XML as id rather than uniqueId.
     */
    @NotNull
    @XmlElement(name = "id")
    private UUID uniqueId;

    @NotNull
    private UUID originalId;

    private boolean deleted;

    /**
     * Used for unmarshalling only. Both ids stay null until JAXB fills them, and equals and
     * hashCode need originalId set before they are called.
     */
    protected ReplicationEntityDto() {
        this.deleted = false;
        this.uniqueId = null;
        this.originalId = null;
    }

    protected ReplicationEntityDto(@NotNull UUID uniqueId, @NotNull UUID originalId) {

        this.deleted = false;
        this.uniqueId = uniqueId;
        this.originalId = originalId;
    }

    protected ReplicationEntityDto(@NotNull FranchiseReplicatableEntity entity) {
        this(DtoHelper.getUniqueId(entity), DtoHelper.getOriginalUUID(entity));

        this.deleted = entity.isDeleted();
    }

    @NotNull
    public UUID getOriginalId() {
        return this.originalId;
    }

    @NotNull
    public Guid getOriginalGuid() {
        return Guid.parseUUID(this.originalId);
    }

    @NotNull
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public Guid getGuid() {
        return Guid.parseUUID(this.uniqueId);
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReplicationEntityDto that = (ReplicationEntityDto) o;

        // Equality uses only the original id and the exact class. Two ProductDto objects with the
        // same originalId but different unique ids are equal, so a set keeps just one of them. A
        // ProductDto and a TaxCategoryDto that share an originalId are not equal.
        return getOriginalId().equals(that.getOriginalId());
    }

    @Override
    public int hashCode() {
        return getOriginalId().hashCode();
    }

    /**
     * Subclasses override this to append their own fields; toString only renders the result.
     */
    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this)
                .add("id", uniqueId)
                .add("originalId", originalId)
                .add("deleted", deleted);
    }

    @Override
    public String toString() {
        return toStringHelper().toString();
    }
}
