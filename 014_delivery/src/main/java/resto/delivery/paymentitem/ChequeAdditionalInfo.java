/*
 * Embeddable value that holds optional receipt details: whether a receipt is wanted, a phone, an
 * email and a settlement place, stored as nullable columns in the owning entity's table. It has no
 * setters, so its content comes from the public constructor or from the persistence layer through
 * field access. Equality and hashing cover all four fields, so two instances with the same values
 * count as equal.
 */
package resto.delivery.paymentitem;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultNull;

@DataClassEntityField
@Embeddable
@AccessType("field")
public class ChequeAdditionalInfo {

    /**
     * Column length for settlementPlace, in characters; longer values do not fit the mapped
     * column.
     */
    public static final int MAX_SETTLEMENT_PLACE_LENGTH = 255;

    /**
     * Boxed so that a row with this column unset loads as null, even though the public constructor
     * always stores a true or false.
     */
    @Column
    @DefaultNull
    @Nullable
    private Boolean needReceipt;
    @Column
    @DefaultNull
    @Nullable
    private String phone;
    @Column
    @DefaultNull
    @Nullable
    private String email;
    @Column(length = MAX_SETTLEMENT_PLACE_LENGTH)
    @DefaultNull
    @Nullable
    private String settlementPlace;

    /**
     * Leaves every field null; used by the persistence layer before it fills the fields.
     */
    protected ChequeAdditionalInfo() {}

    public ChequeAdditionalInfo(boolean needReceipt,
                                @Nullable String phone,
                                @Nullable String email,
                                @Nullable String settlementPlace) {
        this.needReceipt = needReceipt;
        this.phone = phone;
        this.email = email;
        this.settlementPlace = settlementPlace;
    }

    public boolean isNeedReceiptStrict() {
        // Throws NullPointerException when the stored flag is null, such as for a row loaded
        // without it; otherwise unboxes it.
        return Objects.requireNonNull(needReceipt);
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getSettlementPlace() {
        return settlementPlace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChequeAdditionalInfo that = (ChequeAdditionalInfo) o;
        return Objects.equals(needReceipt, that.needReceipt) &&
                Objects.equals(phone, that.phone) &&
                Objects.equals(email, that.email) &&
                Objects.equals(settlementPlace, that.settlementPlace);
    }

    @Override
    public int hashCode() {
        return Objects.hash(needReceipt, phone, email, settlementPlace);
    }
}
