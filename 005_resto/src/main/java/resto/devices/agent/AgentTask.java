/*
 * Base class for a task sent to an agent for one device connected to it. R ties each task to the
 * AgentOkResult subtype the agent sends back for it.
 */
package resto.devices.agent;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;
import resto.db.Guid;

/**
 * Задание агенту для устройства, подключённого к нему.
 *
 * @param <R> тип результата, который агент вернёт по заданию
 */
@DataClass
public abstract class AgentTask<R extends AgentOkResult> {

    /**
     * Each task gets a new id when it is created. AgentQueue keys its callbacks by this id, and
     * the agent returns results and errors under it.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid taskId = Guid.next();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid deviceId;

    /**
     * deviceId is left null here. Only the other constructor sets it.
     */
    protected AgentTask() {
        deviceId = null;
    }

    protected AgentTask(@org.jetbrains.annotations.NotNull Guid deviceId) {
        this.deviceId = deviceId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getTaskId() {
        return taskId;
    }

    @Override
    public String toString() {
        return String.format("%s{taskId=%s, deviceId=%s}", getClass().getSimpleName(), taskId, deviceId);
    }
}
