package resto.back.accounting;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.front.payment.PaymentType;

/**
 * Транзакция оплаты заказа каким-либо типом оплаты. Конкретные виды оплат — наследники.
 */
@Entity
@AccessType("field")
@TableIndexes({
        @TableIndex(columnNames = {"orderId"})
})
public abstract class OrderPaymentTransaction extends AccountingTransaction {

    public static final Property<Guid> ORDER_ID = new Property<Guid>("orderId");

    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private PaymentType paymentType;

    @ConstructorWithoutArgs
    protected OrderPaymentTransaction() {
        orderId = null;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getOrderId() {
        return orderId;
    }

    @Nullable
    public PaymentType getPaymentType() {
        return paymentType;
    }
}
