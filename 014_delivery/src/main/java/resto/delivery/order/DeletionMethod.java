/*
 * Embeddable value recording how something was removed: a required removal type and an optional
 * comment of up to 1000 characters. Both fields are final, so an instance never changes after it
 * is built. Equality and hashing use the same two fields, so instances with equal type and comment
 * are interchangeable as set members or map keys.
 */
package resto.delivery.order;

import com.google.common.base.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.DataClassEntityField;
import resto.front.order.RemovalType;

@DataClassEntityField
@Embeddable
@AccessType("field")
public class DeletionMethod {

    @Column(length = 1000)
    private final String comment;

    @NotNull
    @Column
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private final RemovalType removalType;

    protected DeletionMethod() {
        // Both fields stay null here. With field access declared, Hibernate fills them after
        // construction.
        this.removalType = null;
        this.comment = null;
    }

    /**
     * @param comment     комментарий удаления
     * @param removalType способ удаления
     */
    public DeletionMethod(String comment, @org.jetbrains.annotations.NotNull RemovalType removalType) {
        this.comment = comment;
        this.removalType = removalType;
    }


    public String getComment() {
        return comment;
    }

    @org.jetbrains.annotations.NotNull
    public RemovalType getRemovalType() {
        return removalType;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so any two equal instances produce the same hash.
        return Objects.hashCode(removalType, comment);
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check returns false for null and accepts subclasses.
        if (!(obj instanceof DeletionMethod)) return false;
        final DeletionMethod deletionMethod = (DeletionMethod) obj;
        return
                Objects.equal(removalType, deletionMethod.getRemovalType()) &&
                        Objects.equal(comment, deletionMethod.getComment());
    }
}
