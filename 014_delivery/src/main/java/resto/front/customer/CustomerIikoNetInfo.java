package resto.front.customer;

import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * The customer's record in the loyalty cloud service: its id there.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class CustomerIikoNetInfo {

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid iikoNetId;

    protected CustomerIikoNetInfo() {
    }

    /**
     * A null id leaves every column null, so the customer is loaded back with no info at all.
     */
    public CustomerIikoNetInfo(@Nullable Guid iikoNetId) {
        this.iikoNetId = iikoNetId;
    }

    @Nullable
    public Guid getIikoNetId() {
        return iikoNetId;
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomerIikoNetInfo that = (CustomerIikoNetInfo) o;
        // Two infos with null ids are equal.
        return Objects.equals(iikoNetId, that.iikoNetId);
    }

    @Override
    public int hashCode() {
        // Keep the same fields as equals.
        return Objects.hash(iikoNetId);
    }
}
