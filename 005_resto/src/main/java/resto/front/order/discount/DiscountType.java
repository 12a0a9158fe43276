package resto.front.order.discount;

import resto.db.ConstructorWithoutArgs;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A kind of discount (or increase) that orders are given, kept in the back office.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class, inheritance = true)
public class DiscountType extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountType() {
    }
}
