/*
 * Embeddable value holding optional organization details: a customer id, a name, a code, an
 * accounting reason code and an address, stored as nullable columns of the owning entity. Every
 * field has a setter, so an instance can change after construction. Equality and hashing cover all
 * five fields, so changing any field of an instance held in a hash-based collection changes its
 * hash and can make it unreachable there.
 */
package resto.delivery.paymentitem;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;

@DataClassEntityField
@Embeddable
@AccessType("field")
public class OrganizationDetailsInfo {

    /**
     * Shared column length for all four string fields, in characters.
     */
    public static final int MAX_COUNTERAGENT_LENGTH = 4000;
    /**
     * Mapped through a custom Hibernate Guid type, not a relation, so it holds only the
     * identifier.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid customerId;

    @Column(length = MAX_COUNTERAGENT_LENGTH)
    @Nullable
    private String name;

    @Column(length = MAX_COUNTERAGENT_LENGTH)
    @DefaultNull
    @Nullable
    private String code;

    @Column(length = MAX_COUNTERAGENT_LENGTH)
    @DefaultNull
    @Nullable
    private String accountingReasonCode;

    @Column(length = MAX_COUNTERAGENT_LENGTH)
    @DefaultNull
    @Nullable
    private String address;

    /**
     * Leaves every field null, for the persistence layer. An instance whose fields are all null is
     * read back by Hibernate as a null component in the owner.
     */
    protected OrganizationDetailsInfo() {}

    public OrganizationDetailsInfo(@Nullable Guid customerId,
                                   @Nullable String name,
                                   @Nullable String code,
                                   @Nullable String accountingReasonCode,
                                   @Nullable String address) {
        this.customerId = customerId;
        this.name = name;
        this.code = code;
        this.accountingReasonCode = accountingReasonCode;
        this.address = address;
    }

    @Nullable
    public Guid getCustomerId() {
        return customerId;
    }

    public void setCustomerId(@Nullable Guid customerId) {
        this.customerId = customerId;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setAccountingReasonCode(@Nullable String accountingReasonCode) {
        this.accountingReasonCode = accountingReasonCode;
    }

    @Nullable
    public String getAccountingReasonCode() {
        return accountingReasonCode;
    }

    public void setAddress(@Nullable String address) {
        this.address = address;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass is never equal to a base
        // instance with the same values.
        if (o == null || getClass() != o.getClass()) return false;
        OrganizationDetailsInfo that = (OrganizationDetailsInfo) o;
        return Objects.equals(customerId, that.customerId) &&
                Objects.equals(name, that.name) &&
                Objects.equals(code, that.code) &&
                Objects.equals(accountingReasonCode, that.accountingReasonCode) &&
                Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal instances always give equal hashes.
        return Objects.hash(customerId, name, code, accountingReasonCode, address);
    }
}
