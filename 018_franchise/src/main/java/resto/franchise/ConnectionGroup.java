package resto.franchise;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.User;

/**
 * Group of departments connected to the franchise server under one connection id. An inner group
 * is registered by this server and replicated through its broker; an outer group stands for a
 * counterpart server and is created when its documents arrive.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ConnectionGroup extends LocalizableNamePersistedEntity {

    /** Id of the connection on the franchise server; the queue names are made of it. */
    @DefaultNull
    @Nullable
    private Guid connectionId;

    /** Whether the franchise server has accepted the group. */
    @DefaultBool(false)
    private boolean registered;

    /**
     * True for a group that stands for a counterpart server rather than one registered by this
     * server.
     */
    @DefaultBool(false)
    private boolean outer;

    /**
     * Never null. getDepartments hands out this set itself, so additions made through it go
     * through no updating()/update() pair.
     */
    @Updatable
    @NotNull
    @org.hibernate.validator.NotNull
    private Set<DepartmentEntity> departments = new HashSet<>();

    /** Suppliers that stand for the outer entities (stores, departments) of an outer group. */
    @DefaultNull
    @Nullable
    private Set<User> representativeSuppliers;

    /** System user that stands for the group as the author of imported entities. */
    @DefaultNull
    @Nullable
    private User representativeUser;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ConnectionGroup() {
    }

    /**
     * Name must not be null. The group starts inner, unregistered and without a connection id, as
     * the field defaults give.
     */
    public ConnectionGroup(Guid id, @NotNull String name) {
        super(id, name);
    }

    public Guid getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(@Nullable Guid connectionId) {
        // Every field write here sits between updating() and update(), in that order.
        updating();
        this.connectionId = connectionId;
        update();
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        updating();
        this.registered = registered;
        update();
    }

    public boolean isOuter() {
        return outer;
    }

    public void setOuter(boolean outer) {
        updating();
        this.outer = outer;
        update();
    }

    /**
     * Returns the live set, not a copy.
     */
    @NotNull
    public Set<DepartmentEntity> getDepartments() {
        return departments;
    }

    /**
     * Null until a supplier is added or a set is given, so callers must check.
     */
    @Nullable
    public Set<User> getRepresentativeSuppliers() {
        return representativeSuppliers;
    }

    public void setRepresentativeSuppliers(@Nullable Set<User> representativeSuppliers) {
        updating();
        this.representativeSuppliers = representativeSuppliers;
        update();
    }

    public void addRepresentativeSupplier(@NotNull User supplier) {
        updating();
        // Created on first add, since the field defaults to null. Adding an equal supplier twice
        // leaves one entry.
        if (representativeSuppliers == null) {
            representativeSuppliers = new HashSet<>();
        }
        representativeSuppliers.add(supplier);
        update();
    }

    @Nullable
    public User getRepresentativeUser() {
        return representativeUser;
    }

    public void setRepresentativeUser(@Nullable User representativeUser) {
        updating();
        this.representativeUser = representativeUser;
        update();
    }
}
