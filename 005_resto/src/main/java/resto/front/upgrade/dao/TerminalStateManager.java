package resto.front.upgrade.dao;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.TerminalSession;
import resto.caller.TerminalSessionImpl;
import resto.db.Guid;
import resto.devices.Terminal;
import resto.utils.log4j.RestoLogger;

/**
 * Состояние терминалов: до какой ревизии сущностей и когда каждый терминал запрашивал обновления.
 */
public class TerminalStateManager {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Keyed by terminal id. The map is concurrent, so several sessions can record at once.
     */
    private final Map<Guid, TerminalState> states = new ConcurrentHashMap<>();

    /**
     * Отмечает, что терминал текущей сессии запросил обновления сущностей с ревизии fromRevision.
     * Запрос без сессии или терминала не отмечается.
     */
    public void fireEntitiesUpdate(int fromRevision) {
        TerminalSession session = TerminalSessionImpl.tryGet();
        Terminal terminal = session == null ? null : session.getTerminal();
        if (terminal == null) {
            return;
        }
        // Each request replaces the terminal's previous state, so only the latest revision and
        // time are kept. The time is this server's clock at the moment of the request.
        states.put(terminal.getId(), new TerminalState(fromRevision, new Date()));
        // The check saves building the message when trace logging is off.
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Terminal %s requested entities update from revision %d", terminal.getId(), fromRevision));
        }
    }

    /** Последний запрос обновлений терминала, или null, если он их не запрашивал. */
    @Nullable
    public TerminalState getState(@NotNull Guid terminalId) {
        return states.get(terminalId);
    }

    public static class TerminalState {
        private final int revision;
        @NotNull
        private final Date date;

        TerminalState(int revision, @NotNull Date date) {
            this.revision = revision;
            this.date = date;
        }

        public int getRevision() {
            return revision;
        }

        @NotNull
        public Date getDate() {
            return date;
        }
    }
}
