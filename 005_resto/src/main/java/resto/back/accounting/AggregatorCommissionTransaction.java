/*
 * Stores a delivery aggregator's commission as an accounting transaction with its own
 * discriminator, adding only the id of the order it was charged for.
 */
package resto.back.accounting;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Комиссия агрегатора доставки за заказ.
 */
@Entity
@DiscriminatorValue("AGGC")
@AccessType("field")
public class AggregatorCommissionTransaction extends AccountingTransaction {

    /** Заказ, за который взята комиссия. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid orderId;

    @ConstructorWithoutArgs
    protected AggregatorCommissionTransaction() {
    }

    /**
     * Returns null when no order id was stored.
     */
    @Nullable
    public Guid getOrderId() {
        return orderId;
    }
}
