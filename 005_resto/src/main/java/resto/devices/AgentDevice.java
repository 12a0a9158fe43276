package resto.devices;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.Updatable;

/**
 * Устройство, подключённое к агенту. Идентификатор устройства у агента служит и идентификатором
 * сущности.
 *
 * @param <D> тип драйвера устройства
 */
@DataClass
public abstract class AgentDevice<D> extends PersistedEntity {

    /** Агент, к которому подключено устройство. */
    @Updatable
    @DefaultNull
    @Nullable
    private Guid agentId;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private D driver;

    @Updatable
    @DefaultNull
    @Nullable
    private String friendlyName;

    protected AgentDevice() {
        driver = null;
    }

    /**
     * deviceId becomes the entity id, so it must not collide with the id of any other entity.
     */
    protected AgentDevice(@Nullable Guid agentId, @org.jetbrains.annotations.NotNull Guid deviceId,
                          @org.jetbrains.annotations.NotNull D driver, @Nullable String friendlyName) {
        super(deviceId);
        this.agentId = agentId;
        this.driver = driver;
        this.friendlyName = friendlyName;
    }

    @Nullable
    public Guid getAgentId() {
        return agentId;
    }

    @org.jetbrains.annotations.NotNull
    public D getDriver() {
        return driver;
    }

    /** Вид устройства. */
    public abstract String getDeviceName();

    /** Отвязывает устройство от того, что на него ссылается, и помечает удалённым. */
    public abstract void detachAndMarkDeleted();

    @Override
    protected String toStringOverride() {
        // Friendly name and agent print as null when unset.
        return String.format("%s {name='%s', agent=%s}", defaultToString(this), friendlyName, agentId);
    }
}
