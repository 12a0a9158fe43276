package resto.devices.agent;

import org.jetbrains.annotations.NotNull;

/**
 * Получатель результата задания, выполняемого агентом асинхронно.
 *
 * @param <R> тип результата
 */
public interface Callback<R> {

    /**
     * For one queued task, AgentQueue calls either onResult or onError, at most once. A
     * RuntimeException thrown here is logged and not propagated.
     */
    void onResult(@NotNull R result);

    /**
     * Called with a RestoException holding the task id and the agent's error text.
     */
    void onError(@NotNull Exception error);
}
