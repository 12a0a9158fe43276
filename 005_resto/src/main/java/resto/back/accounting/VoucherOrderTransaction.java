package resto.back.accounting;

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

    @Nullable
    public Integer getVouchersNum() {
        return vouchersNum;
    }

    @Nullable
    public BigDecimal getNominal() {
        return nominal;
    }
}
