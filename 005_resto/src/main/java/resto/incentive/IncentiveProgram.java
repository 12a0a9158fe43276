package resto.incentive;

import resto.db.ConstructorWithoutArgs;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Программа стимулирования сотрудников, по которой им начисляются выплаты.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IncentiveProgram extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IncentiveProgram() {
    }
}
