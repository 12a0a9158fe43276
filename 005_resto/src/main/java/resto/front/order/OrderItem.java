package resto.front.order;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.utils.DecimalUtils;

/**
 * Блюдо заказа (со своими модификаторами - {@link ChoiceOrderItem}): размер блюда, гость, которому
 * оно записано, и напечатано ли оно на кухню.
 */
@DataClass
public class OrderItem extends OrderEntry {

    @DefaultNull
    @Nullable
    private ProductSize size;
    @DefaultNull
    @Nullable
    private OrderGuest guest;
    /**
     * Only markPrinted changes this flag, and only to true.
     */
    private boolean printed;

    @ConstructorWithoutArgs
    protected OrderItem() {
    }

    public OrderItem(@NotNull Guid id, @NotNull Product dish, @Nullable ProductSize size) {
        super(id, dish);
        this.size = size;
    }

    /** Сумма позиции: цена, умноженная на количество, округлённая до денег. */
    @NotNull
    public static BigDecimal getSum(@NotNull BigDecimal price, @NotNull BigDecimal amount) {
        // For example, a price of 12.50 times an amount of 0.333 gives 4.16250 before rounding.
        return DecimalUtils.MATH_MONEY_STRATEGY.round(price.multiply(amount));
    }

    @Nullable
    public ProductSize getSize() {
        return size;
    }

    /**
     * Null means the dish is not assigned to any guest.
     */
    public void setGuest(@Nullable OrderGuest guest) {
        this.guest = guest;
    }

    /** Отмечает блюдо напечатанным на кухню. */
    public void markPrinted() {
        printed = true;
    }

    public boolean isPrinted() {
        return printed;
    }
}
