package resto.iikonet;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A command of the cloud service read from the RabbitMQ queue (JSON): the processor
 * ({@link #getCommandType()}, its service name), the command of that processor, its body and the
 * queue that takes the answer.
 */
public class IikoBizCommand {

    /**
     * Fields are filled only by reading the JSON. The body alone has a setter, so it can be
     * replaced before the command is called.
     */
    private UUID id;
    private String commandType;
    private String command;
    @Nullable
    private String body;
    private String responseQueue;
    /**
     * Null when the command carries no key. It is passed on as is to the methods that take one.
     */
    @Nullable
    private String sourceKey;
    /**
     * The time the command may take, in ms; 0: the default of the settings.
     */
    private long timeoutMs;

    public UUID getId() {
        return id;
    }

    public String getCommandType() {
        return commandType;
    }

    public String getCommand() {
        return command;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    public void setBody(@Nullable String body) {
        this.body = body;
    }

    public String getResponseQueue() {
        return responseQueue;
    }

    @Nullable
    public String getSourceKey() {
        return sourceKey;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}
