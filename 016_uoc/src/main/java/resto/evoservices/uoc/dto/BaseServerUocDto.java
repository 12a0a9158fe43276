/*
 * Holds the server-level fields shared by the chain and RMS payloads: fingerprints, version,
 * revision, a force-import flag and optional user, executed-script, change-set and password-hash
 * collections. The class is abstract, so it is filled only through a subclass, whose toString
 * reads these values through the getters. Each getter returns the stored reference itself, so a
 * caller that changes a returned list, set or map changes this object's state as well.
 */
package resto.evoservices.uoc.dto;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import resto.evoservices.uoc.ServerFingerPrintsDto;
import resto.replication.ExecutedScriptDto;

public abstract class BaseServerUocDto {
    private ServerFingerPrintsDto serverFingerPrints;
    private String version;
    @Nullable
    private String iikoUid;
    /**
     * Defaults to 0 until set; both subclasses print it first in their toString output.
     */
    private int revision;
    /**
     * Defaults to false when never set.
     */
    private boolean forceImport;
    @Nullable
    private List<UserUocDto> users;
    @Nullable
    private List<ExecutedScriptDto> executedScripts;
    @Nullable
    private Set<String> serverChangeSet;
    /**
     * May be null; the subclasses print only its size, so the hash values never appear in their
     * string form.
     */
    @Nullable
    private Map<String, String> passwordHashes;

    public ServerFingerPrintsDto getServerFingerPrints() {
        return serverFingerPrints;
    }

    public void setServerFingerPrints(ServerFingerPrintsDto serverFingerPrints) {
        this.serverFingerPrints = serverFingerPrints;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Nullable
    public String getIikoUid() {
        return iikoUid;
    }

    public void setIikoUid(@Nullable String iikoUid) {
        this.iikoUid = iikoUid;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public boolean isForceImport() {
        return forceImport;
    }

    public void setForceImport(boolean forceImport) {
        this.forceImport = forceImport;
    }

    @Nullable
    public List<UserUocDto> getUsers() {
        return users;
    }

    public void setUsers(@Nullable List<UserUocDto> users) {
        this.users = users;
    }

    @Nullable
    public List<ExecutedScriptDto> getExecutedScripts() {
        return executedScripts;
    }

    public void setExecutedScripts(@Nullable List<ExecutedScriptDto> executedScripts) {
        this.executedScripts = executedScripts;
    }

    @Nullable
    public Set<String> getServerChangeSet() {
        return serverChangeSet;
    }

    public void setServerChangeSet(@Nullable Set<String> serverChangeSet) {
        this.serverChangeSet = serverChangeSet;
    }

    @Nullable
    public Map<String, String> getPasswordHashes() {
        return passwordHashes;
    }

    public void setPasswordHashes(@Nullable Map<String, String> passwordHashes) {
        this.passwordHashes = passwordHashes;
    }
}
