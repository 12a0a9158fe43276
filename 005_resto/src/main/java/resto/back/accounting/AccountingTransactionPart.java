package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;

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

    @DefaultNull
    @Nullable
    private BigDecimal amount;

    @ConstructorWithoutArgs
    protected AccountingTransactionPart() {
    }

    public AccountingTransactionPart(@Nullable Account account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return String.format("{account=%s, product=%s, productSize=%s, amount=%s}", account, product, productSize, amount);
    }
}
