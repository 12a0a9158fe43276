package resto.front.order;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Позиция заказа: блюдо, его количество и цена; удалённая позиция знает тип и способ удаления.
 */
@DataClass
public abstract class OrderEntry {

    @NotNull
    private Guid id;
    @NotNull
    private Product dish;
    /**
     * Each new entry starts with an amount of one.
     */
    @NotNull
    private BigDecimal amount = BigDecimal.ONE;
    /** Цена позиции; null - цена блюда по умолчанию. */
    @DefaultNull
    @Nullable
    private BigDecimal fixedPrice;
    @DefaultNull
    @Nullable
    private RemovalType removalType;
    @DefaultNull
    @Nullable
    private OrderDeletionMethod deletionMethod;

    protected OrderEntry() {
        // Placeholder values for no-argument construction: an empty id and no dish.
        id = Guid.EMPTY;
        dish = null;
    }

    protected OrderEntry(@NotNull Guid id, @NotNull Product dish) {
        this.id = id;
        this.dish = dish;
    }

    @NotNull
    public Guid getId() {
        return id;
    }

    @NotNull
    public Product getDish() {
        return dish;
    }

    @NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(@NotNull BigDecimal amount) {
        this.amount = amount;
    }

    /** Цена единицы позиции: заданная, иначе цена блюда по умолчанию (0, если её нет). */
    @NotNull
    public BigDecimal getPrice() {
        // Only null falls back to the dish price; a fixed price of 0 is still used.
        if (fixedPrice != null) {
            return fixedPrice;
        }
        // A dish with no default sale price gives 0, so the result is never null.
        return dish.getDefaultSalePrice() != null ? dish.getDefaultSalePrice() : BigDecimal.ZERO;
    }

    public void setFixedPrice(@Nullable BigDecimal fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    @Nullable
    public RemovalType getRemovalType() {
        return removalType;
    }

    /**
     * Independent of the deletion method: setting one does not set the other.
     */
    public void setRemovalType(@Nullable RemovalType removalType) {
        this.removalType = removalType;
    }

    /** Способ удаления удалённой позиции; null, если позиция не удалена. */
    @Nullable
    public OrderDeletionMethod getDeletionMethod() {
        return deletionMethod;
    }

    /** Удаляет позицию заданным способом. */
    public void setDeleted(@NotNull OrderDeletionMethod deletionMethod) {
        // The argument is not nullable, so a deletion cannot be undone through this method.
        this.deletionMethod = deletionMethod;
    }
}
