package resto.external.egais.model.markinfo;

import org.jetbrains.annotations.Nullable;

import resto.devices.Terminal;

/**
 * A document that one terminal at a time may hold locked while editing it.
 */
public interface EgaisTerminalLockable {

    /**
     * Null when no terminal holds the document locked.
     */
    @Nullable
    Terminal getLockedByTerminal();

    /**
     * Passing null releases the lock.
     */
    void setLockedByTerminal(@Nullable Terminal lockedByTerminal);
}
