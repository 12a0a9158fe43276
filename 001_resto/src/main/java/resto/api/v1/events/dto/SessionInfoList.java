package resto.api.v1.events.dto;

import java.util.List;

import resto.front.CafeSessionInfo;

/**
 * Cash sessions: id and operational day of each.
 */
public class SessionInfoList {
    private final List<CafeSessionInfo> sessions;

    /**
     * The list is kept as given, not copied, and the getter returns it.
     */
    public SessionInfoList(List<CafeSessionInfo> sessions) {
        this.sessions = sessions;
    }

    public List<CafeSessionInfo> getSessions() {
        return sessions;
    }
}
