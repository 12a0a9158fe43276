/*
 * A guest of an order, with a name and a Guid fixed at construction. The no-argument constructor
 * uses an empty name and Guid.EMPTY, so neither field is ever null.
 */
package resto.front.order;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Гость заказа, на которого записаны позиции.
 */
@DataClass
public class OrderGuest {

    @NotNull
    private String name;
    @NotNull
    private Guid id;

    @ConstructorWithoutArgs
    protected OrderGuest() {
        name = "";
        id = Guid.EMPTY;
    }

    public OrderGuest(@NotNull String name, @NotNull Guid id) {
        this.name = name;
        this.id = id;
    }
}
