/*
 * Converts a persisted entity, with an optional mapping element, into the identifier used for
 * matching, or null when none applies.
 */
package resto.transfer.mappings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.PersistedEntity;
import resto.transfer.MappingElement;

public interface MappingCreatorEntity {
    @Nullable
    MappingIdentifier entity2mappingIdentifierElement(@NotNull PersistedEntity entity, @Nullable MappingElement mappingElement);
}
