/*
 * Records paying an order with vouchers as a card-type order payment that also keeps the voucher
 * count and the nominal of one voucher. The constructor passes the CARD transaction type up to
 * CardOrderTransaction and copies the nominal from the payment type at creation. Because of this
 * copy, assigning a different nominal to the payment type later leaves this transaction's stored
 * nominal as it was.
 */
package resto.back.accounting;

import resto.front.payment.VoucherPaymentType;
import resto.back.sales.OrderPaymentEvent;
import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.hibernate.Property;

/**
 * Оплата заказа ваучерами (купонами).
 */
@Entity
@DiscriminatorValue("VOUCH")
@AccessType("field")
public class VoucherOrderTransaction extends CardOrderTransaction {

    /**
     * Names the vouchersNum field for building queries.
     */
    public static final Property<Integer> VOUCHERS_NUM = new Property<Integer>("vouchersNum");

    /** Количество ваучеров. */
    @DefaultNull
    @Nullable
    private Integer vouchersNum;

    /** Номинал ваучера. */
    @DefaultNull
    @Nullable
    private BigDecimal nominal;

    @ConstructorWithoutArgs
    protected VoucherOrderTransaction() {
    }

    /** Оплата заказа события vouchersNum ваучерами типа оплаты (их номинал — номинал типа). */
    public VoucherOrderTransaction(@org.jetbrains.annotations.NotNull VoucherPaymentType paymentType,
                                   @org.jetbrains.annotations.NotNull BigDecimal sum, @Nullable Account account,
                                   @org.jetbrains.annotations.NotNull OrderPaymentEvent event, int vouchersNum) {
        // Stored with the CARD transaction type; this subclass is told apart by its VOUCH
        // discriminator, not by the type.
        super(TransactionType.CARD, paymentType, sum, account, event);
        this.vouchersNum = vouchersNum;
        this.nominal = paymentType.getNominal();
    }

    @Nullable
    public Integer getVouchersNum() {
        return vouchersNum;
    }

    @Nullable
    public BigDecimal getNominal() {
        return nominal;
    }
}
