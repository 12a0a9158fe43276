/*
 * Holds the tasks the server hands to an agent. AgentRequest.process builds it from the tasks it
 * drains from AgentQueue.
 */
package resto.devices.agent;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Ответ сервера агенту: задания, которые агент должен выполнить.
 */
@DataClass
public class ServerResponse {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<AgentTask<?>> tasks = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    public ServerResponse() {
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the response.
     */
    public ServerResponse(@org.jetbrains.annotations.NotNull List<AgentTask<?>> tasks) {
        this.tasks = new ArrayList<>(tasks);
    }
}
