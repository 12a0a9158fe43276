/*
 * Data class for agent info that extends AgentOkResult with the agent's devices, its installed UI
 * culture string and its OEM code page number, all read through getters only. The device list
 * starts empty rather than null, and oemCodePage stays 0 until set.
 */
package resto.devices.agent;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

@DataClass
public class AgentInfo extends AgentOkResult {
    @NotNull
    private List<AgentDeviceInfo> agentDevices = new ArrayList<>();
    @NotNull
    private String installedUICulture;
    private int oemCodePage;

    @ConstructorWithoutArgs(publicInSharp = true)
    public AgentInfo() {
    }

    public List<AgentDeviceInfo> getAgentDevices() {
        return agentDevices;
    }

    public String getInstalledUICulture() {
        return installedUICulture;
    }

    public int getOemCodePage() {
        return oemCodePage;
    }
}
