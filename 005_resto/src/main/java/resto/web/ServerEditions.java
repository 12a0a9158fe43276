/*
 * Maps edition names and legacy aliases to enum constants, so isCompatibleWith accepts either
 * form.
 */
package resto.web;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ServerEditions {
    RMS("IIKO_RMS"), CHAIN("IIKO_CHAIN");

    /**
     * Filled by the static block once all constants exist; both "RMS" and "IIKO_RMS" map to RMS.
     */
    private static final Map<String, ServerEditions> ALIAS_MAP = new HashMap<>();
    static {
        for (ServerEditions edition : values()) {
            ALIAS_MAP.put(edition.name(), edition);
            if (edition.legacyAlias != null) {
                ALIAS_MAP.put(edition.legacyAlias, edition);
            }
        }
    }

    @Nullable
    private final String legacyAlias;

    ServerEditions() {
        this.legacyAlias = null;
    }

    ServerEditions(@NotNull String legacyAlias) {
        this.legacyAlias = legacyAlias;
    }

    /**
     * Null or unknown names find no entry and give false; CHAIN.isCompatibleWith("IIKO_CHAIN") is
     * true.
     */
    public boolean isCompatibleWith(@Nullable String editionName) {
        ServerEditions edition = ALIAS_MAP.get(editionName);
        return this == edition;
    }
}
