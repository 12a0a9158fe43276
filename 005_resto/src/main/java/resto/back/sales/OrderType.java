package resto.back.sales;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Тип заказа (например, в зале, доставка, с собой).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class OrderType extends PersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected OrderType() {
    }

    protected OrderType(Guid id) {
        super(id);
    }
}
