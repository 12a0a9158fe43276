package resto.back.store;

import resto.utils.DecimalUtils;
import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;

/**
 * Строка накладной: товар (возможно, в фасовке), заявленное и фактическое количество.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractInvoiceItem extends AbstractProductWithUnitDocumentItem {

    /** Properties of the items of the subclasses that have them (the document is "invoice"). */
    public static final Property<AbstractDocument<?>> INVOICE = new Property<>("invoice");
    /**
     * Names of the persisted fields, for criteria on the subclasses that keep them.
     */
    public static final Property<Product> PRODUCT = new Property<>("product");
    public static final Property<Store> STORE = new Property<>("store");
    public static final ComparableProperty<BigDecimal> AMOUNT = new ComparableProperty<>("amount");
    public static final ComparableProperty<BigDecimal> SUM = new ComparableProperty<>("sum");
    public static final ComparableProperty<BigDecimal> DISCOUNT_SUM = new ComparableProperty<>("discountSum");

    protected AbstractInvoiceItem() {
    }

    protected AbstractInvoiceItem(Guid id, int num) {
        super(id, num);
    }

    /** Фактически принятое количество в основной единице товара. */
    @Nullable
    public abstract BigDecimal getActualAmount();

    /**
     * Price with VAT of a unit (of the container, when given) from the amount in the product's main
     * unit and the sum: the sum over the amount (times the count of the container); null when the
     * amount or the sum is not known or the amount is zero.
     */
    @Nullable
    public static BigDecimal calcPrice(@Nullable BigDecimal amount, @Nullable BigDecimal sum, @org.jetbrains.annotations.NotNull Product product,
                                       @Nullable Container container) {
        // A zero amount would divide by zero; the price is then unknown rather than zero.
        if (amount == null || sum == null || amount.signum() == 0) {
            return null;
        }
        BigDecimal price = DecimalUtils.MATH_MONEY_STRATEGY.divide(sum, amount);
        // Example: sum 150 over amount 3 gives 50 per main unit; a container with count 0.5 gives
        // 25 per container. A container without a count leaves the price per main unit.
        return container == null || container.getCount() == null ? price : DecimalUtils.MATH_MONEY_STRATEGY.multiply(price, container.getCount());
    }
}
