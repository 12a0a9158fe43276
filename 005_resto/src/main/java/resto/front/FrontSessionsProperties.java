package resto.front;

import resto.db.Updatable;
import resto.db.DefaultNull;
import org.jetbrains.annotations.Nullable;
import java.util.Map;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the personal sessions of the front's users; the database holds one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class FrontSessionsProperties extends PersistedEntity {

    /** The longest a personal session of a user of each role may last, in milliseconds; null for no limits. */
    @Updatable
    @DefaultNull
    @Nullable
    private Map<Role, Long> maximumSessionDurationForRole;

    /**
     * Each call takes a fresh id from Guid.next(), so every instance made this way has its own id.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public FrontSessionsProperties() {
        super(Guid.next());
    }

    @Nullable
    public Map<Role, Long> getMaximumSessionDurationForRole() {
        // Null means no role has a limit.
        return maximumSessionDurationForRole;
    }

    /**
     * The map is kept, not copied. Later changes through the caller's map skip updating() and
     * update().
     */
    public void setMaximumSessionDurationForRole(@Nullable Map<Role, Long> maximumSessionDurationForRole) {
        updating();
        this.maximumSessionDurationForRole = maximumSessionDurationForRole;
        update();
    }
}
