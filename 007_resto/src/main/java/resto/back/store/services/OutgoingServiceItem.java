package resto.back.store.services;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AbstractInvoiceItem;
import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * Строка акта оказания услуг: услуга, её количество и сумма.
 */
@Entity
@AccessType("field")
public class OutgoingServiceItem extends AbstractInvoiceItem {

    @ManyToOne
    @Nullable
    private OutgoingService invoice;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    @DefaultNull
    @Nullable
    private BigDecimal sum;

    @ConstructorWithoutArgs
    protected OutgoingServiceItem() {
        product = null;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    /** Services are rendered as written: the amount. */
    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getActualAmount() {
        return amount;
    }

    /** Services come in no container. */
    @Override
    @Nullable
    public Guid getContainerId() {
        return null;
    }
}
