package resto.licensing;

import org.jetbrains.annotations.NotNull;

/**
 * The answer to connection requests: SUCCESS when every slot was granted, else why not.
 */
public class LicenseConnectionResponse {
    /**
     * One outcome for the whole batch; outcomes per request are not kept.
     */
    private final LicenseConnectionResultType type;

    public LicenseConnectionResponse(@NotNull LicenseConnectionResultType type) {
        this.type = type;
    }

    @NotNull
    public LicenseConnectionResultType getType() {
        return type;
    }
}
