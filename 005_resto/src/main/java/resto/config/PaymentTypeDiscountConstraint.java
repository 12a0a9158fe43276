package resto.config;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.order.discount.DiscountType;
import resto.front.payment.PaymentType;

/**
 * Whether a discount is bound to a payment type: a bound discount is only given to orders paid by
 * the payment type; an unbound one is given whatever the payment.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PaymentTypeDiscountConstraint extends PersistedEntity {

    /**
     * Null only in objects made by the no-argument constructor; the full constructor takes
     * non-null payment and discount types.
     */
    private PaymentType paymentType;
    private DiscountType discountType;
    private boolean unbound;

    @ConstructorWithoutArgs
    protected PaymentTypeDiscountConstraint() {
    }

    public PaymentTypeDiscountConstraint(@NotNull PaymentType paymentType, @NotNull DiscountType discountType, boolean unbound) {
        // Each new constraint gets its own fresh id; nothing here stops two constraints for the
        // same pair.
        super(Guid.next());
        this.paymentType = paymentType;
        this.discountType = discountType;
        this.unbound = unbound;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public DiscountType getDiscountType() {
        return discountType;
    }

    /**
     * True means the discount is given whatever the payment type.
     */
    public boolean isUnbound() {
        return unbound;
    }

    public void setUnbound(boolean unbound) {
        this.unbound = unbound;
    }
}
