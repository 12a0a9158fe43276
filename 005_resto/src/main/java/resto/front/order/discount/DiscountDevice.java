/*
 * A persisted discount-card reader bound to an agent and driven by a DiscountCardDriver. A setter
 * changes the system flag by placing the assignment between updating() and update(), as the other
 * updatable setters do.
 */
package resto.front.order.discount;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.devices.AgentDevice;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;

/**
 * A device by which the front reads discount cards.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DiscountDevice extends AgentDevice<DiscountCardDriver> {

    /** A device made by the server itself, which users can't delete. */
    @Updatable
    @DefaultBool(false)
    private boolean system;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountDevice() {
    }

    public DiscountDevice(@Nullable Guid agentId, @NotNull LocalizedMessages name, @NotNull Guid deviceId,
                          @NotNull DiscountCardDriver driver) {
        // The agent id may be null. The localized name is turned into a plain message for
        // AgentDevice. The system flag is not set here and keeps its false default.
        super(agentId, deviceId, driver, LocalizationUtil.getMessage(name));
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        updating();
        this.system = system;
        update();
    }

    @Override
    public String getDeviceName() {
        // Returns the same fixed name for every instance, whatever name the device was given.
        return "DiscountDevice";
    }

    @Override
    public void detachAndMarkDeleted() {
        // The override consists only of markDeleted(); no detaching step runs here.
        markDeleted();
    }
}
