/*
 * Base type for the identifiers that match entities during a transfer. Subclasses supply getKey,
 * the string form of their identity, and may override createObject. The base createObject returns
 * null, so no entity is created. safeDecode parses integer ids for the local-id identifier.
 */
package resto.transfer.mappings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.db.DataClass;
import resto.db.PersistedEntity;
import resto.transfer.EntityResolvingStrategy;
import resto.transfer.settings.MappingStrategyConfig;

@DataClass
public abstract class MappingIdentifier {
    protected MappingIdentifier() {
    }

    @Nullable
    public <T extends PersistedEntity> T createObject(Class<T> entityClass, MappingStrategyConfig mappingStrategy,
                                                      EntityResolvingStrategy resolvingStrategy) {
        return null;
    }

    @NotNull
    public abstract String getKey();

    /**
     * Parses an integer id; returns null for blank or non-numeric input.
     */
    @Nullable
    public static Integer safeDecode(@Nullable String stringId) {
        if (!StringUtils.hasText(stringId)) {
            return null;
        } else {
            int intValue;
            try {
                // Integer.valueOf throws NumberFormatException for text such as "abc", " 5" or
                // "3000000000", which is past int range; the catch turns each of these into null.
                intValue = Integer.valueOf(stringId);
            } catch (Exception e) {
                return null;
            }
            return intValue;
        }
    }
}
