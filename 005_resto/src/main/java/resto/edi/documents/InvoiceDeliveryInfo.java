/*
 * Holds the optional delivery details of an incoming EDI invoice (shipping date, expected delivery
 * date and the codes of the shipping and delivery places) as a value embedded in the owning entity
 * and read by field access. Each field may be null. Equality and the hash code both cover all four
 * fields, so two instances with the same values count as the same embedded value.
 */
package resto.edi.documents;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;

/**
 * Сведения о доставке по приходной ЭДО-накладной.
 */
@Embeddable
@DataClassEntityField
@AccessType("field")
public class InvoiceDeliveryInfo {

    /** Дата отгрузки. */
    @DefaultNull
    @Nullable
    private Date shippingDate;

    /** Ожидаемая дата доставки. */
    @DefaultNull
    @Nullable
    private Date estimatedDeliveryDate;

    /** GLN места отгрузки. */
    @DefaultNull
    @Nullable
    private String shipFrom;

    /** GLN места доставки. */
    @DefaultNull
    @Nullable
    private String shipTo;

    /**
     * Needed so the persistence layer can create the value before filling its fields; every field
     * starts as null.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public InvoiceDeliveryInfo() {
    }

    @Nullable
    public Date getShippingDate() {
        return shippingDate;
    }

    public void setShippingDate(@Nullable Date shippingDate) {
        this.shippingDate = shippingDate;
    }

    @Nullable
    public Date getEstimatedDeliveryDate() {
        return estimatedDeliveryDate;
    }

    public void setEstimatedDeliveryDate(@Nullable Date estimatedDeliveryDate) {
        this.estimatedDeliveryDate = estimatedDeliveryDate;
    }

    public void setShipFrom(@Nullable String shipFrom) {
        this.shipFrom = shipFrom;
    }

    public void setShipTo(@Nullable String shipTo) {
        this.shipTo = shipTo;
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        // A same-class check rather than instanceof, so an instance of a subclass never equals a
        // plain instance.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InvoiceDeliveryInfo that = (InvoiceDeliveryInfo) o;
        return Objects.equals(shippingDate, that.shippingDate)
                && Objects.equals(estimatedDeliveryDate, that.estimatedDeliveryDate)
                && Objects.equals(shipFrom, that.shipFrom)
                && Objects.equals(shipTo, that.shipTo);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal values always give equal hash
        // codes.
        return Objects.hash(shippingDate, estimatedDeliveryDate, shipFrom, shipTo);
    }
}
