/*
 * Holds the state of one terminal's session and binds one session to each thread through a static
 * ThreadLocal, so static helpers can read it without a session argument. The state is the
 * terminal, a lazily created user context, the operation timestamp, the locale, the client type
 * and version, and the transaction timeout. When no session is bound, the helpers fall back to
 * defaults: the current time, a null user, a timeout of -1 and false. setSession or
 * rememberLocally binds a session and copies its user into the logging context. forgetLocally
 * removes the binding.
 */
package resto.caller;

import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.ClientTypes;
import resto.RestoException;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.devices.Terminal;
import resto.front.User;
import resto.localization.RestoMessageSourceAccessor;
import resto.permissions.Permission;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.log4j.MdcUtils;

public class TerminalSessionImpl implements TerminalSession {

    /**
     * Each thread sees only its own binding, so a new worker thread starts with no session until
     * one is bound there.
     */
    private static final ThreadLocal<TerminalSession> SESSION_THREAD_LOCAL = new ThreadLocal<TerminalSession>();

    private Terminal terminal;

    /** Контекст с пользователем. */
    private BackSession backSession;

    private Date operationTimestamp;

    private volatile Locale locale;

    private String clientType;

    private String clientVersion;
    /**
     * -1 means no timeout was set. getTransactionTimeoutMsSafe also returns -1 when no session is
     * bound.
     */
    private int transactionTimeoutMs = -1;

    public TerminalSessionImpl() {
    }

    public TerminalSessionImpl(@NotNull Terminal terminal) {
        this.terminal = terminal;
        // A session is never built around a terminal that is still flagged deleted. The flag is
        // cleared on the given terminal object itself.
        if (terminal.isDeleted()) terminal.setDeleted(false);
    }

    @Override
    public void setOperationTimestamp(Date operationTimestamp) {
        this.operationTimestamp = DateUtils.copyDate(operationTimestamp);
    }

    @Override
    public Date getOperationTimestamp() {
        return operationTimestamp;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Throws a RestoException when nothing is bound. The cast fails if the bound session is some
     * other TerminalSession implementation.
     */
    public static TerminalSessionImpl get() {
        final TerminalSession result = SESSION_THREAD_LOCAL.get();
        if (result == null) {
            throw RestoException.format("No session assigned to current thread");
        }
        return (TerminalSessionImpl) result;
    }

    /**
     * Returns the previous binding so a caller can restore it afterwards. Passing null unbinds the
     * thread and clears the user id and login from the logging context.
     */
    public static TerminalSession setSession(@Nullable TerminalSession session) {
        TerminalSession result = SESSION_THREAD_LOCAL.get();
        SESSION_THREAD_LOCAL.set(session);
        // Runs after set, so getUserSafe reads the new session rather than the old one.
        putUserToLoggingContext(getUserSafe());
        if (session != null) {
            Locale locale = session.getLocale();
            if (locale != null) {
                RestoMessageSourceAccessor messageSourceAccessor = RestoServiceLocator.get(RestoMessageSourceAccessor.class);
                messageSourceAccessor.setCurrentLocale(locale);
            }
            // Fills a missing timestamp so getOpDate does not throw for this session. An existing
            // timestamp is kept.
            if (session.getOperationTimestamp() == null) {
                session.setOperationTimestamp(new Date());
            }
        }
        return result;
    }

    public static TerminalSession tryGet() {
        return SESSION_THREAD_LOCAL.get();
    }

    @Override
    public Terminal getTerminal() {
        return terminal;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public void rememberLocally() {
        // Unlike setSession, this always restarts the timestamp at now and does not touch the
        // locale.
        SESSION_THREAD_LOCAL.set(this);
        operationTimestamp = new Date();
        putUserToLoggingContext(getUserSafe());
    }

    /**
     * Only removes the binding. The user values left in the logging context stay until something
     * else overwrites them.
     */
    public static void forgetLocally() {
        final TerminalSession session = SESSION_THREAD_LOCAL.get();
        if (session == null) return;
        SESSION_THREAD_LOCAL.remove();
    }

    private static void putUserToLoggingContext(@Nullable User user) {
        MdcUtils.putUserId(user != null ? user.getId() : null);
        MdcUtils.putUserLogin(user != null ? user.getLoginNameOrCode() : null);
    }

    @Override
    @NotNull
    public synchronized BackSession back() {
        if (backSession == null) {
            backSession = new BackSession();
        }
        return backSession;
    }

    @NotNull
    public static Date getOpDate() {
        final TerminalSession session = SESSION_THREAD_LOCAL.get();
        if (session == null) {
            return new Date();
        } else {
            final Date date = session.getOperationTimestamp();
            if (date == null) {
                throw Exceptions.illegalState("Terminal Session timestamp is null");
            }
            return date;
        }
    }

    @Nullable
    public static User getUserSafe() {
        TerminalSession session = tryGet();
        return (session != null) ? session.back().getUserSafe() : null;
    }

    @NotNull
    public static OperationInfo getOperationInfo() {
        return new OperationInfo(getOpDate(), getUserSafe());
    }

    /** Проверить разрешения на операцию. */
    public static boolean checkPermission(final Permission permission) {
        final User user = getUserSafe();

        final RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);

        // The user is read on the calling thread before the executor runs the check. A null user
        // yields false without asking about any permission.
        return executor.execNow(() -> user != null && user.hasPermission(permission));
    }

    @Override
    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public static boolean isHumanInterfaceClient() {
        TerminalSession session = tryGet();
        return (session != null) && ClientTypes.isHumanInteractionClient(session.getClientType());
    }

    @Override
    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    @Override
    public void setTransactionTimeoutMs(int transactionTimeoutMs) {
        this.transactionTimeoutMs = transactionTimeoutMs;
    }

    @Override
    public int getTransactionTimeoutMs() {
        return transactionTimeoutMs;
    }

    /**
     * Lets code that has no bound session still get a value: -1, the same marker as an unset
     * timeout.
     */
    public static int getTransactionTimeoutMsSafe() {
        TerminalSession session = tryGet();
        return (session != null) ? session.getTransactionTimeoutMs() : -1;
    }

    @Override
    public String toString() {
        return String.format("%s{operationTimestamp=%s, terminal id=%s'}'",
                TerminalSessionImpl.class.getSimpleName(), operationTimestamp, terminal == null ? null : terminal.getId());
    }
}
