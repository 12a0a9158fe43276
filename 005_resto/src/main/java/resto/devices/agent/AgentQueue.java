package resto.devices.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.Guid;
import resto.utils.log4j.RestoLogger;

/**
 * Очередь заданий агентам. Задание ждёт в очереди своего агента, пока тот не придёт за ним со
 * следующим запросом; результат, присланный агентом позже, передаётся получателю задания.
 */
public class AgentQueue {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * There is one shared queue. The constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static final AgentQueue INSTANCE = new AgentQueue();

    /** Задания, ещё не отданные агенту, по агентам. */
    private final Map<Guid, Queue<AgentTask<?>>> waitingTasks = new ConcurrentHashMap<>();

    /** Получатели результатов по идентификаторам заданий (и ещё не отданных, и отданных агенту). */
    private final Map<Guid, Callback<?>> callbacks = new ConcurrentHashMap<>();

    private AgentQueue() {
    }

    @NotNull
    public static AgentQueue getInstance() {
        return INSTANCE;
    }

    /** Ставит задание в очередь агента; результат или ошибку получит callback. */
    public <R extends AgentOkResult> void putTask(@NotNull Guid agentId, @NotNull AgentTask<R> task, @NotNull Callback<? super R> callback) {
        // The callback is registered before the task becomes visible in the agent's queue. A task
        // taken and answered at once therefore still finds its receiver.
        callbacks.put(task.getTaskId(), callback);
        // Each agent gets its queue on its first task. Queues are never removed, so an agent with
        // no work keeps an empty queue.
        waitingTasks.computeIfAbsent(agentId, id -> new ConcurrentLinkedQueue<>()).add(task);
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Task %s is queued for agent %s", task, agentId));
        }
    }

    /** Забирает все задания, ждущие агента. */
    @NotNull
    List<AgentTask<?>> takeTasks(@NotNull Guid agentId) {
        // Returns an empty list when the agent has no queue or nothing waits. Polling one task at
        // a time drains tasks added concurrently without losing or duplicating any.
        List<AgentTask<?>> result = new ArrayList<>();
        Queue<AgentTask<?>> queue = waitingTasks.get(agentId);
        if (queue != null) {
            AgentTask<?> task;
            while ((task = queue.poll()) != null) {
                result.add(task);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    void onTaskResult(@NotNull Guid taskId, @NotNull AgentOkResult result) {
        // remove makes delivery one-shot. A repeated result for the same task id finds no
        // callback.
        Callback<AgentOkResult> callback = (Callback<AgentOkResult>) callbacks.remove(taskId);
        // Null for an id that was never queued or has already been answered. Such results are
        // dropped with a warning.
        if (callback == null) {
            LOG.warn.format("Result of unknown agent task %s is ignored", taskId);
            return;
        }
        // A failing callback is only logged, so the remaining results of the same agent request
        // are still delivered.
        try {
            callback.onResult(result);
        } catch (RuntimeException e) {
            LOG.error.format(e, "Failed to process result of agent task %s", taskId);
        }
    }

    void onTaskError(@NotNull Guid taskId, @NotNull String error) {
        // Uses the same one-shot removal as results, so a task gets either onResult or onError,
        // never both.
        Callback<?> callback = callbacks.remove(taskId);
        if (callback == null) {
            LOG.warn.format("Error of unknown agent task %s is ignored: %s", taskId, error);
            return;
        }
        try {
            // The agent's text is wrapped into a RestoException together with the task id.
            callback.onError(RestoException.format("Agent task %s failed: %s", taskId, error));
        } catch (RuntimeException e) {
            LOG.error.format(e, "Failed to process error of agent task %s", taskId);
        }
    }
}
