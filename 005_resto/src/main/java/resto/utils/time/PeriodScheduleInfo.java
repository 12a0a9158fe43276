/*
 * A persisted entity, cached as a root and loaded by PersistedEntityLoader, that adds no state to
 * PersistedEntity; instances come from its two protected constructors.
 */
package resto.utils.time;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Расписание (периоды времени), по которому действует, например, строка прейскуранта.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PeriodScheduleInfo extends PersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PeriodScheduleInfo() {
    }

    protected PeriodScheduleInfo(Guid id) {
        super(id);
    }
}
