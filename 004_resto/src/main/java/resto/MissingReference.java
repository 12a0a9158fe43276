/*
 * Describes one dangling reference: the entity being referenced, the entity that refers to it, and
 * the property path between them. It is mapped as a JPA embeddable with field access. Constructors
 * either snapshot CachedEntity objects into new CachedEntityInfo values or take such values
 * directly. equals and hashCode use all three fields and accept nulls, so duplicates collapse in
 * hash-based sets such as the ones IncorrectReferenceException keeps. toString produces the line
 * that exception puts in its message.
 */
package resto;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;
import resto.db.DataClass;

@Embeddable
@AccessType("field")
@DataClass
public class MissingReference {

    @Embedded
    private final CachedEntityInfo referenced, referencing;

    private final String referencingPath;

    protected MissingReference() {
        referenced = null;
        referencing = null;
        referencingPath = null;
    }

    public MissingReference(@NotNull CachedEntity referenced, @NotNull CachedEntity referencing, @NotNull String referencingPath) {
        // Wraps each entity in a fresh CachedEntityInfo, so only what that class captures is kept.
        this.referenced = new CachedEntityInfo(referenced);
        this.referencing = new CachedEntityInfo(referencing);
        this.referencingPath = referencingPath;
    }

    public MissingReference(@NotNull CachedEntityInfo referencedInfo, @NotNull CachedEntityInfo referencingInfo, @NotNull String referencingPath) {
        this.referenced = referencedInfo;
        this.referencing = referencingInfo;
        this.referencingPath = referencingPath;
    }

    @NotNull
    public CachedEntityInfo getReferenced() {
        return referenced;
    }

    @NotNull
    public CachedEntityInfo getReferencing() {
        return referencing;
    }

    @NotNull
    public String getReferencingPath() {
        return referencingPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof MissingReference)) {
            return false;
        } else {
            MissingReference that = (MissingReference)o;
            // Null-safe comparison: two null fields count as equal, and one null against a
            // non-null does not.
            if (referenced != null ? !referenced.equals(that.referenced) : that.referenced != null) {
                return false;
            } else if (referencing != null ? !referencing.equals(that.referencing) : that.referencing != null) {
                return false;
            } else {
                return referencingPath != null ? referencingPath.equals(that.referencingPath) : that.referencingPath == null;
            }
        }
    }

    @Override
    public int hashCode() {
        // 31-based combination matching equals. With all fields null the result is 0; with only
        // referencingPath "a" it is 31*(31*0+0)+97 = 97.
        int result = referenced != null ? referenced.hashCode() : 0;
        result = 31 * result + (referencing != null ? referencing.hashCode() : 0);
        result = 31 * result + (referencingPath != null ? referencingPath.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Referenced side prints as class name and id, the referencing side through getToString.
        // For example: 'Product[42]' is referenced by 'Order 1' via 'items' path. Null fields
        // print as "null".
        return String.format("'%s[%s]' is referenced by '%s' via '%s' path", referenced != null ? referenced.getClassName() : null,
                             referenced != null ? referenced.getEntityId() : null, referencing != null ? referencing.getToString() : null,
                             referencingPath);
    }
}
