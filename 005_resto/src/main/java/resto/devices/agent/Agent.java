/*
 * Stores a device agent as a cached, persisted entity with a localizable name and the addresses
 * where the agent can be reached. The address list is copied on every read and every write, so no
 * caller ever holds the stored list. Writes are wrapped in the base class's updating() and
 * update() calls.
 */
package resto.devices.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Агент устройств, подключившийся к серверу.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Agent extends LocalizableNamePersistedEntity {

    /** Адреса, по которым агент доступен. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<String> addresses = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Agent() {
    }

    public Agent(Guid id, String name) {
        super(id, name);
    }

    /**
     * Копия списка адресов; её можно менять и во время обхода.
     */
    @org.jetbrains.annotations.NotNull
    public Collection<String> getAddresses() {
        return new CopyOnWriteArrayList<>(addresses);
    }

    public void setAddresses(@org.jetbrains.annotations.NotNull Collection<String> addresses) {
        // The new list is assigned between updating() and update(). Any further change to this
        // entity should follow the same pattern.
        updating();
        this.addresses = new ArrayList<>(addresses);
        update();
    }
}
