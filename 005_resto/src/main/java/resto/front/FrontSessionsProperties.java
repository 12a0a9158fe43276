package resto.front;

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

    @ConstructorWithoutArgs(publicInSharp = true)
    public FrontSessionsProperties() {
        super(Guid.next());
    }
}
