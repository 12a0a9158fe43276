/*
 * A modifier line of an order: an OrderEntry with its own id and product, tied to the OrderItem it
 * was taken for. The parent is set once by the constructor and is only ever read back through its
 * getter.
 */
package resto.front.order;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Модификатор блюда заказа.
 */
@DataClass
public class ChoiceOrderItem extends OrderEntry {

    @NotNull
    private OrderItem parent;

    @ConstructorWithoutArgs
    protected ChoiceOrderItem() {
        parent = null;
    }

    public ChoiceOrderItem(@NotNull Product dish, @NotNull Guid id, @NotNull OrderItem parent) {
        super(id, dish);
        this.parent = parent;
    }

    /** Блюдо, к которому взят модификатор. */
    @NotNull
    public OrderItem getParent() {
        return parent;
    }
}
