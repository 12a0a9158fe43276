package resto.front.card_processing.iikonet;

import resto.front.payment.PaymentType;
import java.util.Set;
import java.util.HashSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the connection to the loyalty service of the network payment system.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IikoNetSettings extends PersistedEntity {

    /** The address of the service. */
    @Updatable
    @DefaultNull
    @Nullable
    private String serverUrl;

    /** The payment type of the payments of that system the settings are for; null for none. */
    @Updatable
    @DefaultNull
    @Nullable
    private PaymentType relatedType;

    /** Payment types its bonuses may be paid with together. */
    @Updatable
    @DefaultNull
    @Nullable
    private Set<PaymentType> applicablePaymentTypes;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IikoNetSettings() {
    }

    /**
     * Sets only the address; the related type and the applicable types start null.
     */
    public IikoNetSettings(Guid id, @NotNull String serverUrl) {
        super(id);
        this.serverUrl = serverUrl;
    }

    @Nullable
    public String getServerUrl() {
        return serverUrl;
    }

    @Nullable
    public PaymentType getRelatedType() {
        return relatedType;
    }

    public void setRelatedType(@Nullable PaymentType relatedType) {
        // Every change is made between updating() and update().
        updating();
        this.relatedType = relatedType;
        update();
    }

    /** Payment types its bonuses may be paid with together (a copy). */
    @NotNull
    public Set<PaymentType> getApplicablePaymentTypes() {
        // An empty set when none are stored; changes to the result do not reach the entity.
        return applicablePaymentTypes == null ? new HashSet<>() : new HashSet<>(applicablePaymentTypes);
    }

    public void addApplicablePaymentType(@NotNull PaymentType paymentType) {
        updating();
        // The set is created on the first add.
        if (applicablePaymentTypes == null) {
            applicablePaymentTypes = new HashSet<>();
        }
        applicablePaymentTypes.add(paymentType);
        update();
    }

    public void removeApplicablePaymentType(@NotNull PaymentType paymentType) {
        updating();
        // Removing when no set is stored changes nothing, but update() is still called.
        if (applicablePaymentTypes != null) {
            applicablePaymentTypes.remove(paymentType);
        }
        update();
    }
}
