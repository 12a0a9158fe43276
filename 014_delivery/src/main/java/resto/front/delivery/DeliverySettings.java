package resto.front.delivery;

import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.DeliveryNumberGenerationOption;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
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

    /**
     * Null when none are set.
     */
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

    /** How the numbers of the orders from outside are made; in order when not set. */
    @Updatable
    @DefaultNull
    @Nullable
    private DeliveryNumberGenerationOption deliveryNumberGenerationOption;

    /** Whether the courier's application checks that he is at the address when he completes a delivery. */
    @Updatable
    @DefaultBool(false)
    private boolean validateCourierLocationOnCompleteDelivery;

    /** How far (m) from the address the courier may complete a delivery. */
    @Updatable
    @DefaultNull
    @Nullable
    private Integer rangeAroundAddressForCompleteDelivery;

    /** How often (s) the courier's application exchanges with the server. */
    @Updatable
    @DefaultNull
    @Nullable
    private Integer mobileDeliveryUpdateFrequency;

    /** Whether the courier's application shows the timer of an order that is late. */
    @Updatable
    @DefaultBool(false)
    private boolean showAlertTimerInMobile;

    /**
     * For the persistence layer; unlike the Guid constructor, it does not save.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected DeliverySettings() {
    }

    /**
     * The settings of a new database, saved.
     */
    public DeliverySettings(Guid id) {
        super(id);
        // Saved at once, so building one writes it to the database.
        save();
    }

    /**
     * Never null: an unset option reads as SEQUENTIAL, so callers need no check.
     */
    public DeliveryNumberGenerationOption getDeliveryNumberGenerationOption() {
        return deliveryNumberGenerationOption == null ? DeliveryNumberGenerationOption.SEQUENTIAL : deliveryNumberGenerationOption;
    }

    public boolean isValidateCourierLocationOnCompleteDelivery() {
        return validateCourierLocationOnCompleteDelivery;
    }

    @Nullable
    public Integer getRangeAroundAddressForCompleteDelivery() {
        // Null when not set; no default is put in its place here.
        return rangeAroundAddressForCompleteDelivery;
    }

    @Nullable
    public Integer getMobileDeliveryUpdateFrequency() {
        // Null when not set; no default is put in its place here.
        return mobileDeliveryUpdateFrequency;
    }

    public boolean isShowAlertTimerInMobile() {
        return showAlertTimerInMobile;
    }

    public int getDefaultSelfServiceDeliveryDurationInMinutes() {
        // Zero when never set, as an int field starts so.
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
