package resto.caller;

import org.jetbrains.annotations.NotNull;

import resto.db.EntityManager;
import resto.db.TerminalSessionReferencesResolver;
import resto.devices.Terminal;
import resto.front.User;

/**
 * Points the terminal and the user of the current thread's terminal session at their instances in
 * the current transaction. With the entities in the database each transaction has instances of its
 * own, loaded on first use within that transaction only, so the ones a session kept from an earlier
 * transaction are replaced before each outer transaction starts.
 */
public class TerminalSessionReferencesResolverImpl implements TerminalSessionReferencesResolver {

    @NotNull
    private final EntityManager entityManager;

    public TerminalSessionReferencesResolverImpl(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public void resolveCurrentSessionReferences() {
        // With no session bound to this thread there is nothing to replace.
        TerminalSession session = TerminalSessionImpl.tryGet();
        if (session == null) {
            return;
        }
        // The cast assumes tryGet yields only TerminalSessionImpl, because setTerminal is not on
        // the interface.
        Terminal terminal = session.getTerminal();
        if (terminal != null) {
            ((TerminalSessionImpl) session).setTerminal(entityManager.get(Terminal.class, terminal.getId()));
        }
        BackSession backSession = session.back();
        // The user is reloaded by id into this transaction; a session with no user is left as it
        // is.
        User user = backSession.getUserSafe();
        if (user != null) {
            backSession.setUser(entityManager.get(User.class, user.getId()));
        }
    }
}
