/*
 * A persisted scale device tied to an agent, a driver and a terminal. Weighing requests go to the
 * driver together with this device, and device tests reuse the same weighing path. The constructor
 * saves the entity at once, and changing the terminal persists it through update.
 */
package resto.front.scale;

import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.devices.AgentDevice;
import resto.devices.Terminal;
import resto.devices.agent.AgentOkResult;
import resto.devices.agent.Callback;
import resto.front.print.DeviceTestKind;
import resto.utils.log4j.RestoLogger;

@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ScaleDevice extends AgentDevice<ScaleDeviceDriver> {
    @Updatable
    private Terminal terminal;
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @SuppressWarnings("UnusedDeclaration")
    protected ScaleDevice(){}

    public ScaleDevice(Guid agentId,
                       Guid deviceId,
                       ScaleDeviceDriver driver,
                       String friendlyName,
                       Terminal terminal) {
        super(agentId, deviceId, driver, friendlyName);
        this.terminal = terminal;
        save();
    }

    public void getWeight(Callback<? super ScaleWeightResult> callback) {
        getDriver().getWeight(callback, this);
    }

    public void executeDeviceTest(Callback<AgentOkResult> callback, DeviceTestKind deviceTestKind) {
        // The test kind is ignored and every test performs a weighing. The OK callback is accepted
        // here because ScaleWeightResult is an AgentOkResult, so the weight result reaches that
        // callback.
        getWeight(callback);
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
        update();
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public boolean isAgentDevice() {
        return getDriver().isAgentDriver();
    }

    @Override public String getDeviceName() {
        return "ScaleDevice";
    }

    /**
     * Deletion here consists only of markDeleted; no other step runs.
     */
    @Override public void detachAndMarkDeleted() {
        markDeleted();
    }

}
