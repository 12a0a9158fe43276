/*
 * Loads the close-session events of the given cash sessions. It hands PropertyUtil.split1 a
 * criteria query that matches the session id against one part of the ids at a time, and returns
 * the list that split1 gives back.
 */
package resto.back.sales.dao;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.sales.CloseSessionEvent;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.event.UserActionEvent;

/**
 * Чтение событий закрытия смен из базы. Требует открытой сессии Hibernate.
 */
public class CloseSessionEventsDao {

    @NotNull
    public List<CloseSessionEvent> getBySessionIds(@NotNull Collection<Guid> sessionIds) {
        return PropertyUtil.split1(sessionIds, sessionIdsPart ->
                TypedCriteria.forClass(CloseSessionEvent.class)
                        .add(UserActionEvent.SESSION_ID.isIn(sessionIdsPart))
                        .list());
    }
}
