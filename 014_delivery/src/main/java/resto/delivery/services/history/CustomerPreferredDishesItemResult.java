/*
 * Pairs a PreferredDishesItem with the PreferredDishesItemValues accumulated for it; both
 * references are final and fixed at construction.
 */
package resto.delivery.services.history;

import org.jetbrains.annotations.NotNull;

import resto.caller.Arg;
import resto.db.DataClass;

/**
 * Предпочитаемое блюдо клиента вместе с накопленными по нему значениями.
 */
@DataClass
public class CustomerPreferredDishesItemResult {

    @NotNull
    private final PreferredDishesItem preferredDishesItem;

    @NotNull
    private final PreferredDishesItemValues preferredDishesItemValues;

    protected CustomerPreferredDishesItemResult() {
        this.preferredDishesItem = null;
        this.preferredDishesItemValues = null;
    }

    /**
     * Stores both references exactly as given; the values object has no getter in this class.
     */
    public CustomerPreferredDishesItemResult(@Arg("preferredDishesItem") @NotNull final PreferredDishesItem preferredDishesItem,
                                             @Arg("preferredDishesItemValues") @NotNull final PreferredDishesItemValues preferredDishesItemValues) {
        this.preferredDishesItem = preferredDishesItem;
        this.preferredDishesItemValues = preferredDishesItemValues;
    }

    @NotNull
    public PreferredDishesItem getPreferredDishesItem() {
        return preferredDishesItem;
    }

}
