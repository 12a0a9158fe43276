package resto.front.card_processing.iikonet;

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
 * Settings of the connection to the loyalty service of the iikoNet payment system.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IikoNetSettings extends PersistedEntity {

    /** The address of the service. */
    @Updatable
    @DefaultNull
    @Nullable
    private String serverUrl;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IikoNetSettings() {
    }

    public IikoNetSettings(Guid id, @NotNull String serverUrl) {
        super(id);
        this.serverUrl = serverUrl;
    }

    @Nullable
    public String getServerUrl() {
        return serverUrl;
    }
}
