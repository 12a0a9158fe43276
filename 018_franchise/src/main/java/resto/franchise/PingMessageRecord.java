/*
 * Holds one ping message: an identifier, an optional parent message identifier, a timestamp, a
 * message type, free text, and optional source and target connection groups. The public
 * constructor sets all state once, and the getters are the only way to read it. With no setters, a
 * record changes only if a caller mutates an object it got back, such as the Date.
 */
package resto.franchise;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.Guid;
import resto.franchise.dto.PingMessageType;
import resto.utils.DateUtils;

/**
 * Представление записи пинга
 */
@SuppressWarnings("CanBeFinal")
@DataClass
public class PingMessageRecord {

    // уникальный идентификатор сообщения
    @NotNull
    private Guid id;

    // идентификатор связанного сообщения
    @Nullable
    private Guid parentId;

    // дата сообщения
    @NotNull
    private Date date;

    // тип сообщения
    @NotNull
    private PingMessageType messageType;

    // текст сообщения
    private String text;

    // группа соединения источника
    @Nullable
    private ConnectionGroup sourceConnectionGroup;

    // группа соединения назначения
    @Nullable
    private ConnectionGroup targetConnectionGroup;

    protected PingMessageRecord() {

    }

    public PingMessageRecord(@NotNull Guid id, @Nullable Guid parentId, @NotNull Date date, @NotNull PingMessageType messageType, String text,
                             @Nullable ConnectionGroup sourceConnectionGroup, @Nullable ConnectionGroup targetConnectionGroup) {
        this.id = id;
        this.parentId = parentId;
        // The date is the only argument passed through DateUtils.copyDate before being stored;
        // every other argument is kept as the caller's reference.
        this.date = DateUtils.copyDate(date);
        this.messageType = messageType;
        this.text = text;
        this.sourceConnectionGroup = sourceConnectionGroup;
        this.targetConnectionGroup = targetConnectionGroup;
    }

    @NotNull
    public Guid getId() {
        return id;
    }

    @Nullable
    public Guid getParentId() {
        return parentId;
    }

    @NotNull
    public PingMessageType getMessageType() {
        return messageType;
    }

    public String getText() {
        return text;
    }

    @Nullable
    public ConnectionGroup getSourceConnectionGroup() {
        return sourceConnectionGroup;
    }

    @Nullable
    public ConnectionGroup getTargetConnectionGroup() {
        return targetConnectionGroup;
    }

    /**
     * Returns the stored Date object itself, without passing it through copyDate again, so
     * changing the returned value changes this record.
     */
    @NotNull
    public Date getDate() {
        return date;
    }

}
