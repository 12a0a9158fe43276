package resto.front.card_processing.iikoCard51;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the connection to the cloud loyalty service of the iikoCard 5.1 payment system.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IikoCard51Settings extends PersistedEntity {

    /** The address of the service. */
    @Updatable
    @DefaultNull
    @Nullable
    private String serverUrl;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IikoCard51Settings() {
    }

    public IikoCard51Settings(Guid id, @NotNull String serverUrl) {
        super(id);
        this.serverUrl = serverUrl;
    }

    @Nullable
    public String getServerUrl() {
        return serverUrl;
    }
}
