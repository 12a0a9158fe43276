package resto.front.payment;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Updatable;

/**
 * Оплата сертификатами (ваучерами).
 */
@DataClass
public class VoucherPaymentType extends PaymentType {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected VoucherPaymentType() {
    }

    /** Номинал ваучера. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal nominal;

    @Nullable
    public BigDecimal getNominal() {
        return nominal;
    }
}
