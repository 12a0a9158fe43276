package resto.devices.agent;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Сведения агента о подключённом к нему устройстве.
 */
@DataClass
public class AgentDeviceInfo {

    /**
     * Data class with no fields of its own. The constructor sets nothing.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public AgentDeviceInfo() {
    }
}
