/*
 * A persisted, cached settings entity that holds one optional payment type for the discounts of
 * the loyalty card service. The field is updatable and annotated to default to null, and only a
 * getter exposes it here.
 */
package resto.front.card_processing.iikoCard5;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.payment.PaymentType;

/**
 * Settings of the loyalty card service: the payment type that its discounts are paid with.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IikoCard5Settings extends PersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private PaymentType relatedTypeForDiscount;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IikoCard5Settings() {
    }

    /**
     * Null when no payment type has been set.
     */
    @Nullable
    public PaymentType getRelatedTypeForDiscount() {
        return relatedTypeForDiscount;
    }
}
