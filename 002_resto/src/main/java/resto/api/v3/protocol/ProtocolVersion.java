package resto.api.v3.protocol;

import org.jetbrains.annotations.NotNull;

import resto.Version;

/**
 * Names of APIv3 protocol versions. A protocol version names its description file
 * (/resto/api/v3/protocol/versions/&lt;version&gt;.xml): the major.minor of a release serves all
 * its builds, the full build number serves one build.
 */
public final class ProtocolVersion {

    private ProtocolVersion() {
    }

    /**
     * For example "9.2" for version 9.2.7014.0.
     */
    @NotNull
    public static String majorMinor(@NotNull Version version) {
        // Build and revision are dropped, so every 9.2 build maps to the same "9.2".
        return String.format("%d.%d", version.getMajor(), version.getMinor());
    }

    /**
     * The build number in the form X.X.XXXX.X, for example "9.2.7014.0" for version 9.2.7014.0.
     */
    @NotNull
    public static String buildNumber(@NotNull Version version) {
        // Always four parts, with the revision written even when it is 0.
        return String.format("%d.%d.%d.%d", version.getMajor(), version.getMinor(), version.getBuild(),
                version.getRevision());
    }
}
