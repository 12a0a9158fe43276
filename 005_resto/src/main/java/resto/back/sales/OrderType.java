/*
 * Describes a kind of order as a persisted, cached entity with a localizable name: the service
 * type its orders are served by, and whether it is the default type for that service type. Both
 * fields are marked updatable. The full constructor sets both, while the other two constructors
 * leave COMMON and false.
 */
package resto.back.sales;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Тип заказа (например, в зале, доставка, с собой).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class OrderType extends LocalizableNamePersistedEntity {

    /**
     * Never null; it starts as COMMON so that entities made by the shorter constructors still have
     * a service type.
     */
    @Updatable
    @NotNull
    private OrderServiceType orderServiceType = OrderServiceType.COMMON;

    /** Whether orders of the service type get this type when none is chosen. */
    @Updatable
    private boolean defaultForServiceType;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected OrderType() {
    }

    protected OrderType(Guid id) {
        super(id, "");
    }

    public OrderType(Guid id, @NotNull LocalizableValue name, @NotNull OrderServiceType orderServiceType,
                     boolean defaultForServiceType) {
        super(id, name);
        this.orderServiceType = orderServiceType;
        this.defaultForServiceType = defaultForServiceType;
    }

    @NotNull
    public OrderServiceType getOrderServiceType() {
        return orderServiceType;
    }

    public boolean getDefaultForServiceType() {
        return defaultForServiceType;
    }
}
