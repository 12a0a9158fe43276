package resto.devices.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Запрос агента к серверу: кто он, по каким адресам доступен, его локальное время и результаты
 * заданий, выполненных с прошлого запроса.
 */
@DataClass
public class AgentRequest {

    /**
     * Required, but left null by the no-argument constructor until the request data is filled in.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid agentId;

    @DefaultNull
    @Nullable
    private String name;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<String> addresses = new ArrayList<>();

    /** Время агента в секундах от начала эпохи. */
    private long localTime;

    /** Результаты выполненных заданий по их идентификаторам. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Guid, AgentOkResult> results = new HashMap<>();

    /** Тексты ошибок невыполненных заданий по их идентификаторам. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Guid, String> errors = new HashMap<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    public AgentRequest() {
        // agentId must be set before process is called. takeTasks looks it up in a
        // ConcurrentHashMap, which throws on a null key.
        agentId = null;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getAgentId() {
        return agentId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Копия списка адресов; её можно менять и во время обхода.
     */
    @org.jetbrains.annotations.NotNull
    public Collection<String> getAddresses() {
        // The caller gets a copy, so changes to it never reach the request. Being a copy-on-write
        // list, it can be modified during iteration.
        return new CopyOnWriteArrayList<>(addresses);
    }

    public void setAddresses(@org.jetbrains.annotations.NotNull Collection<String> addresses) {
        // The argument is copied, so the caller's collection stays independent of the request.
        this.addresses = new ArrayList<>(addresses);
    }

    public long getLocalTime() {
        return localTime;
    }

    /**
     * Передаёт результаты и ошибки заданий их получателям и забирает из очереди новые задания
     * этого агента.
     */
    @org.jetbrains.annotations.NotNull
    public ServerResponse process(@org.jetbrains.annotations.NotNull AgentQueue queue) {
        // Results and errors are delivered before new tasks are taken. If a callback queues a
        // follow-up task for this agent, that task goes back in this same response.
        for (Map.Entry<Guid, AgentOkResult> result : results.entrySet()) {
            queue.onTaskResult(result.getKey(), result.getValue());
        }
        // A task id present in both maps reaches its callback only through results, because that
        // removes the callback first. The error is then logged as unknown.
        for (Map.Entry<Guid, String> error : errors.entrySet()) {
            queue.onTaskError(error.getKey(), error.getValue());
        }
        // The response owns its own copy of the taken tasks. Tasks taken here are no longer in the
        // queue.
        return new ServerResponse(queue.takeTasks(agentId));
    }

    @Override
    public String toString() {
        return String.format("AgentRequest{agentId=%s, name='%s', addresses=%s}", agentId, name, addresses);
    }
}
