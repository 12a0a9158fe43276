package resto.evoservices.uoc.handshake;

import org.jetbrains.annotations.Nullable;

import resto.evoservices.uoc.ServerFingerPrintsDto;

/**
 * The handshake request: who the server is and the hashes of what UOC may already hold of it
 * (executed upgrade scripts, server change set, overridden passwords). Sent as JSON.
 */
public class SettingsRequest {

    private final ServerFingerPrintsDto serverFingerPrints;
    @Nullable
    private final String executedScriptsHash;
    @Nullable
    private final String serverChangeSetHash;
    /**
     * Names the encoding of the password hashes; set even when passwordHashesHash is null.
     */
    private final String passwordHashesEncodeFormat;
    @Nullable
    private final String passwordHashesHash;

    /**
     * The three hashes may be null; the fingerprints and the encode format are always passed.
     */
    public SettingsRequest(ServerFingerPrintsDto serverFingerPrints, @Nullable String executedScriptsHash,
                           @Nullable String serverChangeSetHash, String passwordHashesEncodeFormat,
                           @Nullable String passwordHashesHash) {
        this.serverFingerPrints = serverFingerPrints;
        this.executedScriptsHash = executedScriptsHash;
        this.serverChangeSetHash = serverChangeSetHash;
        this.passwordHashesEncodeFormat = passwordHashesEncodeFormat;
        this.passwordHashesHash = passwordHashesHash;
    }

    /**
     * Prints every field, the hashes included.
     */
    @Override
    public String toString() {
        return "SettingsRequest{serverFingerPrints=" + serverFingerPrints + ", executedScriptsHash=" + executedScriptsHash
                + ", serverChangeSetHash=" + serverChangeSetHash + ", passwordHashesEncodeFormat=" + passwordHashesEncodeFormat
                + ", passwordHashesHash=" + passwordHashesHash + '}';
    }
}
