package resto.front.delivery;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Whether external delivery orders are given to a delivery terminal by the delivery zones
 * automatically, and what happens to an order that the restrictions reject. One in the database.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AutoAssignDeliveryTerminalSettings extends PersistedEntity {

    /**
     * Off until set, as a boolean field starts false.
     */
    @Updatable
    private boolean autoAssignExternalDeliveries;

    /**
     * Starts as CREATE_PROBLEM, so new settings take a rejected order with a problem noted rather
     * than refuse it.
     */
    @Updatable
    @NotNull
    private ActionOnValidationRejection actionOnValidationRejection = ActionOnValidationRejection.CREATE_PROBLEM;

    @ConstructorWithoutArgs(publicInSharp = true)
    public AutoAssignDeliveryTerminalSettings() {
        // The id comes from Guid.next(), not from a predefined id as in
        // DeliveryAppearanceSettings.
        super(Guid.next());
    }

    public boolean isAutoAssignExternalDeliveries() {
        return autoAssignExternalDeliveries;
    }

    public void setAutoAssignExternalDeliveries(boolean autoAssignExternalDeliveries) {
        this.autoAssignExternalDeliveries = autoAssignExternalDeliveries;
    }

    @NotNull
    public ActionOnValidationRejection getActionOnValidationRejection() {
        return actionOnValidationRejection;
    }

    public void setActionOnValidationRejection(@NotNull ActionOnValidationRejection actionOnValidationRejection) {
        this.actionOnValidationRejection = actionOnValidationRejection;
    }
}
