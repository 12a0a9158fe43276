/*
 * Ping message between the servers of a franchise, carried as JAXB XML. Each new instance gets a
 * random id and the current time at construction. The sender then sets the type, the text and the
 * connection ids through the setters, and a response sets parentId to the id of its request. When
 * JAXB reads XML, the object is created the same way, and the elements present in the XML replace
 * the generated id and time.
 */
package resto.franchise.dto;

import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ping between the servers of a franchise: a request goes from a source connection, the response
 * names the request as its parent.
 */
@XmlRootElement(name = "ping")
@XmlAccessorType(XmlAccessType.FIELD)
public class PingMessageDto {

    /**
     * The id has no setter, so within code it is fixed at construction. A response refers to its
     * request only through parentId.
     */
    @NotNull
    private UUID id = UUID.randomUUID();

    @Nullable
    private UUID parentId;

    /**
     * The time is taken from the local clock when the object is created, not when it is sent.
     */
    @NotNull
    private Date dateTime = new Date();

    private PingMessageType messageType;

    private String messageText;

    /**
     * Both connection ids stay null until they are set.
     */
    @Nullable
    private UUID sourceConnectionId;

    @Nullable
    private UUID targetConnectionId;

    @NotNull
    public UUID getId() {
        return id;
    }

    @Nullable
    public UUID getParentId() {
        return parentId;
    }

    public void setParentId(@Nullable UUID parentId) {
        this.parentId = parentId;
    }

    @NotNull
    public Date getDateTime() {
        return dateTime;
    }

    public PingMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(PingMessageType messageType) {
        this.messageType = messageType;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    @Nullable
    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(@Nullable UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    @Nullable
    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(@Nullable UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }

    /**
     * The text lists all seven fields.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("parentId", parentId)
                .add("dateTime", dateTime)
                .add("messageType", messageType)
                .add("messageText", messageText)
                .add("sourceConnectionId", sourceConnectionId)
                .add("targetConnectionId", targetConnectionId)
                .toString();
    }
}
