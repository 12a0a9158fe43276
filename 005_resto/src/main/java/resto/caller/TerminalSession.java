package resto.caller;

import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import resto.devices.Terminal;

/**
 * Session of a client terminal, bound to the thread that serves its request.
 */
public interface TerminalSession {

    void setOperationTimestamp(Date operationTimestamp);

    Date getOperationTimestamp();

    Locale getLocale();

    Terminal getTerminal();

    /** Binds this session to the current thread. */
    void rememberLocally();

    /**
     * Never null, so callers use the back-office part without a check.
     */
    @NotNull
    BackSession back();

    String getClientType();

    String getClientVersion();

    /**
     * The value is in milliseconds.
     */
    void setTransactionTimeoutMs(int transactionTimeoutMs);

    int getTransactionTimeoutMs();
}
