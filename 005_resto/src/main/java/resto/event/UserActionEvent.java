/*
 * Base entity of the events journal table. Every subclass shares one table through single-table
 * inheritance, and the dtype value is at most five characters long. Besides the date and
 * department from RestoEvent, each event may carry the cash session it happened in, stored as the
 * embedded columns session_id, session_number and session_group. The table has one index on each
 * of date, dtype and session_id.
 */
package resto.event;

import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.front.CafeSessionProperties;

/**
 * Events journal: every kind of user action event shares the UserActionEvent table and is told
 * apart by its dtype.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class, inheritance = true)
@AccessType("field")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "dtype", length = 5, discriminatorType = DiscriminatorType.STRING)
@TableIndexes({
        @TableIndex(columnNames = {"date"}),
        @TableIndex(columnNames = {"dtype"}),
        @TableIndex(columnNames = {"session_id"})
})
public abstract class UserActionEvent extends RestoEvent {

    // Paths into the embedded session for queries: session.id maps to the session_id column and
    // session.number to session_number.
    public static final Property<Guid> SESSION_ID = new Property<Guid>("session.id");
    public static final ComparableProperty<Integer> SESSION_NUMBER = new ComparableProperty<Integer>("session.number");

    /** Кассовая смена, в которой произошло событие. */
    @Embedded
    @AttributeOverrides({
            // Gives each embedded field the session_ prefix, so the session's id does not collide
            // with the event's own id column.
            @AttributeOverride(name = "id", column = @Column(name = "session_id")),
            @AttributeOverride(name = "number", column = @Column(name = "session_number")),
            @AttributeOverride(name = "group", column = @Column(name = "session_group"))
    })
    @DefaultNull
    @Nullable
    private CafeSessionProperties session;

    // For the persistence layer; the session stays null until the row is loaded.
    protected UserActionEvent() {
    }

    protected UserActionEvent(Guid id, Date date, @Nullable CafeSessionProperties session) {
        super(id, date);
        this.session = session;
    }

    @Nullable
    public CafeSessionProperties getSession() {
        return session;
    }

    // Leaves the session null; callers can attach one later with setSession.
    protected UserActionEvent(Guid id, Date date) {
        super(id, date);
    }

    public void setSession(@Nullable CafeSessionProperties session) {
        this.session = session;
    }

    /** Идентификатор смены события; null, если смены нет. */
    @Nullable
    public Guid getSessionId() {
        return session == null ? null : session.getId();
    }
}
