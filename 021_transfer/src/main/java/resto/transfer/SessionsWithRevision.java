/*
 * Holds a list of ExternalCafeSession together with a revision number; the public constructor sets
 * both, and the protected no-argument one leaves both null.
 */
package resto.transfer;

import java.util.List;

import resto.db.DataClass;
import resto.db.DefaultNull;

@DataClass
public class SessionsWithRevision {
    @DefaultNull
    private List<ExternalCafeSession> sessions;

    private Integer revision;

    protected SessionsWithRevision() {
    }

    public SessionsWithRevision(List<ExternalCafeSession> sessions, Integer revision) {
        this.sessions = sessions;
        this.revision = revision;
    }

    public List<ExternalCafeSession> getSessions() {
        return sessions;
    }

    public Integer getRevision() {
        return revision;
    }
}
