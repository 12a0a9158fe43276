package resto.back.store.api;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * The hierarchy of products as external systems see it through the API; the database holds one,
 * under {@link #EXTERNAL_HIERARCHY_ID}.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ExternalHierarchy extends PersistedEntity {

    public static final Guid EXTERNAL_HIERARCHY_ID = Guid.named("ExternalHierarchy");

    @ConstructorWithoutArgs(publicInSharp = true)
    public ExternalHierarchy() {
    }
}
