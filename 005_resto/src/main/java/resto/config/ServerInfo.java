package resto.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jetbrains.annotations.NotNull;

import resto.Version;
import resto.chain.corporation.Department;
import resto.chain.menu.DepartmentService;

/**
 * What this server tells of itself to outside services: its version, the name of its computer and
 * its own name (that of its department; empty when it keeps none or several).
 */
public final class ServerInfo {

    @NotNull
    private final String version;
    @NotNull
    private final String computerName;
    @NotNull
    private final String serverName;

    /**
     * All three values are non-null; anything unknown is passed as an empty string.
     */
    private ServerInfo(@NotNull String version, @NotNull String computerName, @NotNull String serverName) {
        this.version = version;
        this.computerName = computerName;
        this.serverName = serverName;
    }

    @NotNull
    public static ServerInfo newInstance() {
        String computerName;
        try {
            // The host name lookup can fail; the computer name is then empty instead of the whole
            // call failing.
            computerName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            computerName = "";
        }
        // Can be null; the server name is then the empty string.
        final Department department = DepartmentService.getCurrentDepartmentUnsafe();
        return new ServerInfo(Version.getCurrentVersion().getLongDescription(), computerName,
                department != null ? department.getName() : "");
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    @NotNull
    public String getComputerName() {
        return computerName;
    }

    @NotNull
    public String getServerName() {
        return serverName;
    }
}
