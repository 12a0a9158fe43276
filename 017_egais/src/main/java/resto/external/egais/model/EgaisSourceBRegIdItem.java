/*
 * Contract for items that expose a nullable getSourceBRegId value.
 */
package resto.external.egais.model;

import org.jetbrains.annotations.Nullable;

public interface EgaisSourceBRegIdItem {

    /**
     * Идентификация поставщика.
     */
    @Nullable
    String getSourceBRegId();
}
