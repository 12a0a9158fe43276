package resto.back.store.recompute.service.slidingavg;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the correction of cost prices by the sliding average; the setup writes the default one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CostCorrectionSettings extends PersistedEntity {

    /**
     * Even the constructor without arguments takes a new id, so no instance is left without one.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public CostCorrectionSettings() {
        super(Guid.next());
    }
}
