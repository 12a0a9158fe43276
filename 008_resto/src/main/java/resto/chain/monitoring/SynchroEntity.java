package resto.chain.monitoring;

import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * The state of the synchronization of a department's server with the chain office, as the chain
 * monitoring shows it.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class SynchroEntity extends PersistedEntity {

    /**
     * Null until a department is set; nothing in this class sets it, and the getter returns it as
     * stored, so callers must handle null.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected SynchroEntity() {
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }
}
