package resto.front.marketing;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Where a customer learned of the restaurant or where an order came from (advertising channel).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class MarketingSource extends LocalizableNamePersistedEntity {

    /** The keys of the sources of outside orders that count as this marketing source. */
    @Updatable
    @DefaultNull
    @Nullable
    private List<String> attachedSources;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected MarketingSource() {
    }

    @NotNull
    public List<String> getAttachedSources() {
        // A stored null becomes an empty list on first read, which the field then keeps, so
        // callers may add to it.
        if (attachedSources == null) {
            attachedSources = new ArrayList<>();
        }
        return attachedSources;
    }

    /** Whether the source key (case ignored) is attached to this marketing source. */
    public boolean isMatchSource(@NotNull String source) {
        // Case is ignored, nothing else: "Web" matches "WEB" but not " web"; no attached sources
        // matches nothing.
        return getAttachedSources().stream().anyMatch(source::equalsIgnoreCase);
    }
}
