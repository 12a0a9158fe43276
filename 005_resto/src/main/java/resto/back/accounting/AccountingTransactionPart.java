/*
 * Holds one side of an accounting transaction as a Hibernate embedded value. The side is an
 * account, optionally a counteragent, and for goods a product, product size and quantity. Each
 * constructor fills only the fields its arguments name and leaves the rest null. After
 * construction, only setCounteragent, which is visible within the package, changes a part. The
 * quantity is stored as Decimal but is taken in and handed out as BigDecimal, so callers only deal
 * with BigDecimal. equals and hashCode cover the same five fields.
 */
package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.hibernate.type.DecimalType;
import resto.front.User;
import resto.utils.DecimalUtils;
import resto.utils.math.Decimal;

/**
 * Сторона бухгалтерской транзакции: счёт и, для товарных счетов, товар, его размер и количество.
 */
@Embeddable
@AccessType("field")
public class AccountingTransactionPart {

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Account account;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Product product;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private ProductSize productSize;

    /**
     * Stored through DecimalType. The goods constructor converts the BigDecimal argument to
     * Decimal, and getAmount converts it back.
     */
    @Type(type = DecimalType.TYPE)
    @DefaultNull
    @Nullable
    private Decimal amount;

    /** Контрагент (поставщик, гость, сотрудник), по которому ведётся счёт. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User counteragent;

    @ConstructorWithoutArgs
    protected AccountingTransactionPart() {
    }

    public AccountingTransactionPart(@Nullable Account account) {
        this.account = account;
    }

    public AccountingTransactionPart(@Nullable Account account, @Nullable User counteragent) {
        this.account = account;
        this.counteragent = counteragent;
    }

    /** Сторона с товаром: товар в заданном количестве на счёте (складе). */
    public AccountingTransactionPart(@Nullable Account account, @Nullable Product product, @Nullable BigDecimal amount) {
        this.account = account;
        this.product = product;
        // A null quantity stays null rather than going through Decimal.valueOf. For example, an
        // amount of 2.5 is kept as Decimal 2.5 and read back by getAmount as 2.5.
        this.amount = amount == null ? null : Decimal.valueOf(amount);
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    @Nullable
    public User getCounteragent() {
        return counteragent;
    }

    @Nullable
    public Product getProduct() {
        return product;
    }

    @Nullable
    public BigDecimal getAmount() {
        return DecimalUtils.toBigDecimal(amount);
    }

    /**
     * Package-private, so only code in this package can change the counteragent once the part
     * exists.
     */
    void setCounteragent(@Nullable User counteragent) {
        this.counteragent = counteragent;
    }

    @Override
    public String toString() {
        return String.format("{account=%s, counteragent=%s, product=%s, productSize=%s, amount=%s}",
                account, counteragent, product, productSize, amount);
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares classes with getClass rather than instanceof, so a part never equals an
        // instance of a subclass and equality stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        AccountingTransactionPart that = (AccountingTransactionPart) o;
        return Objects.equals(account, that.account)
                && Objects.equals(product, that.product)
                && Objects.equals(productSize, that.productSize)
                && Objects.equals(amount, that.amount)
                && Objects.equals(counteragent, that.counteragent);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal parts always give the same
        // hash.
        return Objects.hash(account, product, productSize, amount, counteragent);
    }
}
