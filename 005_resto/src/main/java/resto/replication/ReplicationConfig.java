/*
 * Persists a named replication config that carries one direction of exchange.
 */
package resto.replication;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A replication config of the chain office: a named exchange of data in one direction.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ReplicationConfig extends LocalizableNamePersistedEntity {

    /**
     * The default of INCOMING covers configs made through the no-argument constructor. The
     * Hibernate Validator NotNull is checked on validation, while the JetBrains one only guides
     * tooling.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ReplicationMode mode = ReplicationMode.INCOMING;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ReplicationConfig() {
    }

    public ReplicationConfig(Guid id, @org.jetbrains.annotations.NotNull String name,
                             @org.jetbrains.annotations.NotNull ReplicationMode mode) {
        super(id, name);
        this.mode = mode;
    }

    @org.jetbrains.annotations.NotNull
    public ReplicationMode getMode() {
        return mode;
    }
}
