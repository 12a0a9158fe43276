package resto.front.payment;

import resto.db.PredefinedGuids;
import resto.db.Guid;
import resto.db.EntityManager;
import resto.core.RestoServiceLocator;
import resto.back.store.ProductTreeEntity;
import resto.back.accounting.Account;
import org.jetbrains.annotations.NotNull;
import java.util.Set;
import java.util.HashSet;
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
public class VoucherPaymentType extends NonCashPaymentType {

    /**
     * Used when a stored type is loaded; it does not save, unlike the public constructor.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected VoucherPaymentType() {
    }

    /** Номинал ваучера. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal nominal;

    /** Products and groups the vouchers may pay for; empty: all. */
    @Updatable
    @DefaultNull
    @Nullable
    private Set<ProductTreeEntity> productsAndGroups;

    /**
     * Makes the payment type (vouchers of the nominal, the revenue to the account; null for the
     * common one) and saves it.
     */
    public VoucherPaymentType(Guid id, @NotNull String name, @Nullable BigDecimal nominal, @Nullable Account revenueAccount) {
        // There is no payment group or method argument here; callers that need a method can use
        // getDefaultPaymentMethod.
        super(id, name, revenueAccount, null);
        this.nominal = nominal;
        // Making a voucher type saves it at once, so the nominal has to be set before this call.
        save();
    }

    @Nullable
    public BigDecimal getNominal() {
        return nominal;
    }

    public void setNominal(@Nullable BigDecimal nominal) {
        updating();
        this.nominal = nominal;
        update();
    }

    @NotNull
    public Set<ProductTreeEntity> getProductsAndGroups() {
        // A fresh empty set when none is stored; adding to it changes nothing stored, so use
        // setProductsAndGroups instead.
        return productsAndGroups == null ? new HashSet<>() : productsAndGroups;
    }

    public void setProductsAndGroups(@Nullable Set<ProductTreeEntity> productsAndGroups) {
        updating();
        this.productsAndGroups = productsAndGroups;
        update();
    }

    /** Payment method of vouchers: a prepayment (the voucher was paid for when sold). */
    @Nullable
    public PaymentMethod getDefaultPaymentMethod() {
        // The method is looked up by its predefined id on every call; it is not kept in a field of
        // the type.
        return RestoServiceLocator.get(EntityManager.class).get(PaymentMethod.class, PredefinedGuids.PAYMENT_METHOD_PREPAY.getId());
    }
}
