package resto.front.delivery;

import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the delivery of the restaurant. One in the database.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DeliverySettings extends PersistedEntity {

    /** How long a self-service order takes by default (from its creation until it is picked up). */
    @Updatable
    private int defaultSelfServiceDeliveryDurationInMinutes;

    @Updatable
    @DefaultNull
    @Nullable
    private DeliverySmsSendingSettings smsSendingSettings;

    @Updatable
    @DefaultNull
    @Nullable
    private DeliveryAppearanceSettings statusAppearanceSettings;

    /** The city of the addresses that name none. */
    @Updatable
    @DefaultNull
    @Nullable
    private Guid defaultCity;

    /** The payment type that new delivery orders take. */
    @Updatable
    @DefaultNull
    @Nullable
    private Guid defaultPaymentTypeId;

    /** The department that delivers the orders. */
    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DeliverySettings() {
    }

    /**
     * The settings of a new database, saved.
     */
    public DeliverySettings(Guid id) {
        super(id);
        save();
    }

    public int getDefaultSelfServiceDeliveryDurationInMinutes() {
        return defaultSelfServiceDeliveryDurationInMinutes;
    }

    @Nullable
    public DeliverySmsSendingSettings getSmsSendingSettings() {
        return smsSendingSettings;
    }

    public void setSmsSendingSettings(@Nullable DeliverySmsSendingSettings smsSendingSettings) {
        this.smsSendingSettings = smsSendingSettings;
    }

    @Nullable
    public DeliveryAppearanceSettings getStatusAppearanceSettings() {
        return statusAppearanceSettings;
    }

    public void setStatusAppearanceSettings(@Nullable DeliveryAppearanceSettings statusAppearanceSettings) {
        this.statusAppearanceSettings = statusAppearanceSettings;
    }

    @Nullable
    public Guid getDefaultCity() {
        return defaultCity;
    }

    public void setDefaultCity(@Nullable Guid defaultCity) {
        this.defaultCity = defaultCity;
    }

    @Nullable
    public Guid getDefaultPaymentTypeId() {
        return defaultPaymentTypeId;
    }

    public void setDefaultPaymentTypeId(@Nullable Guid defaultPaymentTypeId) {
        this.defaultPaymentTypeId = defaultPaymentTypeId;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    public void setDepartment(@Nullable DepartmentEntity department) {
        this.department = department;
    }
}
