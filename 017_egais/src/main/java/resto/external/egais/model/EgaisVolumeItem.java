/*
 * Contract for items that expose a nullable integer volume.
 */
package resto.external.egais.model;

import org.jetbrains.annotations.Nullable;

public interface EgaisVolumeItem {

    @Nullable
    Integer getVolume();
}
