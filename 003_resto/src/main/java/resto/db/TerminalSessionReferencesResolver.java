package resto.db;

/**
 * Interface for components which knows how to resolve
 * terminal-session references to current active terminal sessions
 */
public interface TerminalSessionReferencesResolver {

    /**
     * Points terminal-session references at the currently active terminal sessions.
     */
    void resolveCurrentSessionReferences();
}
