package resto.front.payment;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Тип оплаты заказа.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class, inheritance = true)
public abstract class PaymentType extends PersistedEntity {

    @ConstructorWithoutArgs
    protected PaymentType() {
    }

    protected PaymentType(Guid id) {
        super(id);
    }
}
