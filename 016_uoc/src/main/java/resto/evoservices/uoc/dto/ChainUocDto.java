/*
 * Chain-level payload that adds a required string-to-UUID map to the shared server fields.
 */
package resto.evoservices.uoc.dto;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.utils.collect.CollectionsUtil;

public class ChainUocDto extends BaseServerUocDto {
    @NotNull
    private Map<String, UUID> installationIdRmsMap;

    /**
     * This is the only constructor, so every instance carries the map, and the given reference is
     * stored rather than copied.
     */
    public ChainUocDto(@NotNull Map<String, UUID> installationIdRmsMap) {
        this.installationIdRmsMap = installationIdRmsMap;
    }

    @Override
    public String toString() {
        // Prints the map in full but the inherited collections only as sizes, so hash values never
        // reach the output.
        return "ChainUocDto{" + "revision=" + getRevision() + ", forceImport=" + isForceImport() +
                ", installationIdRmsMap=" + installationIdRmsMap + ", users=" +
                CollectionsUtil.tryGetSizeNullable(getUsers()) + ", executedScripts=" +
                CollectionsUtil.tryGetSizeNullable(getExecutedScripts()) + ", serverChangeSet=" +
                CollectionsUtil.tryGetSizeNullable(getServerChangeSet()) + ", passwordHashes=" +
                CollectionsUtil.tryGetSizeNullable(getPasswordHashes()) + '}';
    }
}
