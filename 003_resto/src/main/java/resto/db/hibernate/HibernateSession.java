/*
 * Binds at most one Hibernate session to each thread through a thread-local, opening it with an
 * interceptor and a transaction timeout and telling registered lifecycle listeners when it opens
 * and closes. A read-write session starts a transaction at once; a read-only one gets manual flush
 * and no transaction, and isReadonly later tells the two apart only by whether a transaction is
 * active. The exec family wraps a worker. If a session is already open, the worker joins it after
 * compatibility checks. Otherwise a fresh session is opened, the worker runs, a read-write session
 * is committed, and the session is closed unless the result is lazy, with retries on lock or
 * "Rerun the query" errors.
 */
package resto.db.hibernate;

import java.sql.Connection;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Interceptor;
import org.hibernate.JDBCException;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.exception.LockAcquisitionException;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.DBUtil;
import resto.utils.CallableToRunnableAdapter;
import resto.utils.Exceptions;
import resto.utils.Listeners;
import resto.utils.RuntimeUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Управляет жизненным циклом Hibernate-сессии. Одна Hibernate-сессия соответствует одной DB-транзакции. Переоткрытие
 * сессии может привести к потере ошибок то выполнению запросов.
 */
public class HibernateSession {
	private static final RestoLogger LOG = RestoLogger.getLogger();

	/**
	 * The value being non-null is what "opened" means everywhere in this class; close and failed
	 * opens remove it so the thread never keeps a stale session.
	 */
	private static final ThreadLocal<Session> THREAD_LOCAL_SESSION = new ThreadLocal<Session>();
	private static final Listeners<SessionLifecycleListener> SESSION_LIFECYCLE_LISTENERS =
			Listeners.create(SessionLifecycleListener.class);

	/**
	 * Total number of runs, the first attempt included, not extra retries.
	 */
	public static final int RETRY_ON_DEADLOCK_ATTEMPT_COUNT = 5;

	/**
	 * Throws instead of returning null, so callers can chain calls on the result without checks.
	 */
	public static Session get() {
		if (!isOpened()) {
			throw Exceptions.illegalState("Hibernate session is not opened");
		}

		return THREAD_LOCAL_SESSION.get();
	}

	public static void assetNotOpened() {
		if (isOpened()) {
			throw Exceptions.illegalState("Operation is not allowed within an opened Hibernate session.");
		}
	}

	public static Connection getJDBCConnection() {
		return HibernateUtil.getJDBCConnection(get());
	}

	public static void open() {
		open(null, false);
	}

	public static void open(@Nullable Interceptor interceptor, boolean readonly) {
		open(interceptor, readonly, -1);
	}

	/**
	 * Unlike openUnchecked, these public open variants first refuse to run inside an executor
	 * context, or on an HTTP thread once the server has started.
	 */
	public static void open(@Nullable Interceptor interceptor, boolean readonly, int transactionTimeoutMs) {
		RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
		RuntimeUtil.assertNotHttpThreadOrServerStarted();

		openUnchecked(interceptor, readonly, transactionTimeoutMs);
	}

	public static void openReadonly() {
		RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
		RuntimeUtil.assertNotHttpThreadOrServerStarted();

		openUnchecked(null, true);
	}

	public static void openUnchecked() {
		openUnchecked(null, false);
	}

	public static void openUnchecked(@Nullable Interceptor interceptor, boolean readonly) {
		openUnchecked(interceptor, readonly, -1);
	}

	/**
	 * If a session is already bound, the assert fails when assertions are enabled; without them
	 * the old session is force-closed and the new one replaces it.
	 */
	public static void openUnchecked(@Nullable Interceptor interceptor, boolean readonly, int transactionTimeoutMs) {
		if (isOpened()) {
			if (LOG.isTraceEnabled()) {
				LOG.trace("Session is already opened, but there is requested to open new one!");
			}
			assert false : "Session is already opened";
			try {
				LOG.warn.format("Session is already opened. Force close session");
				close();
			} catch (Throwable e) {
				LOG.warn.format(e, "Force close session failed");
			}
		}

		Session session = null;
		if (interceptor == null) {
			// The default interceptor is given the readonly flag.
			interceptor = new DefaultHibernateInterceptor(readonly);
		}
		try {
			session = RestoServiceLocator.get(HibernateConfiguration.class).openSession(interceptor,
					getParamTimeoutOrDefault(transactionTimeoutMs));
			// Not starting a transaction is what later marks the session as read-only for
			// isReadonly and exec.
			if (!readonly) {
				session.beginTransaction();
			} else {
				session.setFlushMode(FlushMode.MANUAL);
			}
			open(session);
		} catch (Exception e) {
			throw RestoException.rethrow(e);
		} finally {
			// If the new session never got bound to the thread-local, because beginTransaction,
			// setFlushMode or a listener failed, it is closed here so it does not leak.
			if (session != null && THREAD_LOCAL_SESSION.get() == null) {
				try {
					session.close();
				} catch (Exception e) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Cannot close session", e);
					}
				}
			}
		}
	}

	/**
	 * A negative value selects the configured default, so -1 gives the property value while 0 or
	 * 30000 pass through unchanged.
	 */
	private static int getParamTimeoutOrDefault(int transactionTimeoutMs) {
		return transactionTimeoutMs < 0 ? RestoServiceLocator.get(RestoCoreProperties.class)
				.getDbDefaultTransactionTimeoutMs() : transactionTimeoutMs;
	}

	/**
	 * The session is bound before listeners run so they can call get(); if a listener throws, the
	 * binding is undone and the caller's finally block closes the session.
	 */
	private static void open(Session session) {
		if (isOpened()) {
			throw Exceptions.illegalState("Session is already opened");
		}

		THREAD_LOCAL_SESSION.set(session);
		try {
			SESSION_LIFECYCLE_LISTENERS.getMulticaster().onOpened(session);
		} catch (RuntimeException | Error e) {
			THREAD_LOCAL_SESSION.remove();
			throw e;
		}

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("Session %s was opened and associated with thread local context", session));
		}
	}

	public static boolean isOpened() {
		return THREAD_LOCAL_SESSION.get() != null;
	}

	public static void flush() {
		get().flush();
	}

	/**
	 * Commits only an active transaction, then always begins a new one so the session stays
	 * usable. With no active transaction there is nothing to commit, but a transaction is still
	 * begun. On failure, chained SQL exceptions and the failing statement text are attached as
	 * suppressed exceptions before the error is rethrown.
	 */
	public static void commit() {
		Session session = get();
		Transaction tx = session.getTransaction();
		if (tx.isActive()) {
			try {
				tx.commit();
			} catch (HibernateException e) {
				DBUtil.addSqlNextExceptionsAsSuppressed(e);

				JDBCException jdbcException = RestoException.getCauseOfType(e, JDBCException.class);
				if (jdbcException != null && !StringUtils.isEmpty(jdbcException.getSQL())) {
					e.addSuppressed(RestoException.format(
							"Statement that has been executing when the error occurred and might otherwise have been lost:%n\t%s",
							jdbcException.getSQL()));
				}

				throw e;
			}

			if (LOG.isTraceEnabled()) {
				LOG.trace(String.format("committed %s", tx));
			}
		}
		session.beginTransaction();
	}

	/**
	 * The interceptor is read before close because getInterceptor needs an open session; the
	 * reopen uses the unchecked path with the default timeout and always in read-write mode.
	 */
	public static void commitAndReopen() {
		Interceptor interceptor = getInterceptor();
		commit();
		close();
		openUnchecked(interceptor, false);
	}

	/**
	 * Returns null when the session is not a SessionImplementor.
	 */
	@Nullable
	public static Interceptor getInterceptor() {
		Interceptor interceptor = null;
		Session session = get();
		if (session instanceof SessionImplementor) {
			interceptor = ((SessionImplementor) session).getInterceptor();
		}
		return interceptor;
	}

	/**
	 * Clearing after the commit detaches all loaded entities, so later work starts with an empty
	 * first-level cache.
	 */
	public static void commitAndClear() {
		commit();
		get().clear();
	}

	/**
	 * Flushing before clear writes pending changes first; clearing alone would discard them.
	 */
	public static void flushAndClear() {
		flush();
		get().clear();
	}

	/**
	 * Does nothing when no transaction is active, as in a read-only session.
	 */
	public static void rollback() {
		Transaction transaction = get().getTransaction();
		if (transaction.isActive()) {
			transaction.rollback();
		}
	}

	/**
	 * Safe to call when nothing is open. The finally block unbinds the session and notifies
	 * listeners even when session.close() fails, which is only logged.
	 */
	public static void close() {
		if (!isOpened()) {
			return;
		}

		Session session = get();

		try {
			session.close();
			if (LOG.isTraceEnabled()) {
				LOG.trace(String.format("Session %s was closed", session), new RuntimeException("To print current stack trace"));
			}
		} catch (Exception e) {
			LOG.warn.format(e, "Cannot close session");
		} finally {
			THREAD_LOCAL_SESSION.remove();
			SESSION_LIFECYCLE_LISTENERS.getMulticaster().onClosed(session);
		}
	}

	/**
	 * To commit session, use {@link HibernateSession#commit()}.
	 */
	public static void exec(Runnable worker) {
		exec(worker, false, false, false);
	}

	public static void execReadonly(Runnable worker) {
		exec(worker, false, true, false);
	}

	public static <T> T execReadonly(Callable<T> callable) {
		return exec(callable, false, true, false);
	}

	public static <T> T exec(Callable<T> worker) {
		return exec(worker, false, false, false);
	}

	/**
	 * Выполняет код в транзакции заданной продолжительности.
	 *
	 * @param transactionTimeoutMs таймаут транзакции. В миллисекундах
	 * @param worker               код, который будет вызыван в HibernateSession
	 */
	public static <T> T exec(int transactionTimeoutMs, Callable<T> worker) {
		return exec(worker, false, false, false, transactionTimeoutMs, null);
	}

	public static <T> T execAndUpdateRevision(Callable<T> worker) {
		int transactionTimeout = RestoServiceLocator.get(RestoCoreProperties.class).getDbRevisionUpdateTransactionTimeoutMs();
		return execAndUpdateRevision(transactionTimeout, worker);
	}

	public static <T> T execAndUpdateRevision(int transactionTimeoutMs, Callable<T> worker) {
		// try-with-resources closes the interceptor after exec returns or fails; any checked
		// exception, including one from close, is rethrown wrapped.
		try (RevisionUpdateInterceptor interceptor = new RevisionUpdateInterceptor()) {
			return exec(worker, false, false, false, transactionTimeoutMs, interceptor);
		} catch (Exception e) {
			throw RestoException.rethrow(e);
		}
	}

	public static void execAndUpdateRevision(Runnable worker) {
		int transactionTimeout = RestoServiceLocator.get(RestoCoreProperties.class).getDbRevisionUpdateTransactionTimeoutMs();
		execAndUpdateRevision(transactionTimeout, worker);
	}

	public static void execAndUpdateRevision(int transactionTimeoutMs, Runnable worker) {
		try (RevisionUpdateInterceptor interceptor = new RevisionUpdateInterceptor()) {
			exec(worker, false, false, false, transactionTimeoutMs, interceptor);
		} catch (Exception e) {
			throw RestoException.rethrow(e);
		}
	}

	/**
	 * To commit session, use {@link HibernateSession#commit()}.
	 */
	public static <T> T exec(Callable<T> worker, boolean retryOnDeadlock, boolean readonly, boolean lazyResult) {
		return exec(worker, retryOnDeadlock, readonly, lazyResult, null);
	}

	public static <T> T exec(Callable<T> worker, boolean retryOnDeadlock, boolean readonly, boolean lazyResult,
			@Nullable Interceptor interceptor) {
		return exec(worker, retryOnDeadlock, readonly, lazyResult, -1, interceptor);
	}

	/**
	 * The Callable is adapted to a Runnable so a single code path handles both; its result is read
	 * after the run returns.
	 */
	public static <T> T exec(Callable<T> worker, boolean retryOnDeadlock, boolean readonly, boolean lazyResult,
			int transactionTimeoutMs, @Nullable Interceptor interceptor) {
		CallableToRunnableAdapter<T> runnableWorker = CallableToRunnableAdapter.wrap(worker);
		exec(runnableWorker, retryOnDeadlock, readonly, lazyResult, transactionTimeoutMs, interceptor);
		return runnableWorker.getResult();
	}

	public static void exec(Runnable worker, boolean retryOnDeadlock, boolean readonly, boolean lazyResult) {
		exec(worker, retryOnDeadlock, readonly, lazyResult, -1, null);
	}

	public static void exec(Runnable worker, boolean retryOnDeadlock, boolean readonly, boolean lazyResult,
			@Nullable Interceptor interceptor) {
		exec(worker, retryOnDeadlock, readonly, lazyResult, -1, interceptor);
	}

	public static void exec(Runnable worker, boolean retryOnDeadlock, boolean readonly, boolean lazyResult,
			int transactionTimeoutMs, @Nullable Interceptor interceptor) {
		LOG.trace.format("Execute in HibernateSession with attributes {retryOnDeadlock=%s, readonly=%s, lazyResult=%s}",
				retryOnDeadlock, readonly, lazyResult);

		RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();

		// Joining path: the outer owner of the session commits and closes, so nothing here
		// commits, closes or retries.
		if (isOpened()) {
			if (retryOnDeadlock) {
				throw Exceptions.illegalState("Cannot join to another transaction with retryOnDeadlock");
			}

			// A read-write worker cannot join a session that has no active transaction.
			if (!readonly && !get().getTransaction().isActive()) {
				throw Exceptions.illegalState("Cannot join in read-write mode to read-only transaction");
			}

			Interceptor oldInterceptor = getInterceptor();
			// A null interceptor joins any session; a non-null one must be equal to the session's
			// interceptor.
			if (interceptor != null && !interceptor.equals(oldInterceptor)) {
				throw Exceptions.illegalState("Cannot join to transaction having different interceptor: %s, required: %s",
						oldInterceptor, interceptor);
			}

			try {
				worker.run();
			} catch (Throwable e) {
				throw RestoException.rethrow(e);
			}

			return;
		}

		// The counter is decremented before the check. With retryOnDeadlock it starts at 5, so
		// failures leave 4, 3, 2, 1 and the fifth failure reaches 0 and is rethrown, giving five
		// runs; without it the first failure is rethrown.
		int attemptsLeft = retryOnDeadlock ? RETRY_ON_DEADLOCK_ATTEMPT_COUNT : 1;

		for (;;) {
			boolean needClose = true;
			// Each attempt opens a new session through the checked open, so a retry never reuses
			// state from the failed attempt.
			open(interceptor, readonly, transactionTimeoutMs);

			try {
				worker.run();
				// The commit is skipped when the transaction is no longer active, for example
				// after the worker called rollback().
				if (!readonly && !isReadonly()) {
					commit();
				}
				// With lazyResult a successful run leaves the session open for the caller to
				// close; failures still close it because needClose stays true.
				needClose = !lazyResult;
				break;
			} catch (Exception e) {
				// Retries only when a HibernateException is somewhere in the cause chain and
				// matches isRerunnableException; every other failure is rethrown at once.
				HibernateException hibernateException = RestoException.getCauseOfType(e, HibernateException.class);
				if (hibernateException != null && isRerunnableException(hibernateException) &&
						--attemptsLeft > 0) {
					LOG.warn.format(e, "Caught rerunnable exception, restart operation %s. Attempts left: %d", worker, attemptsLeft);
				} else {
					throw RestoException.rethrow(e);
				}
			} finally {
				if (needClose) {
					close();
				}
			}
		}
	}

	/**
	 * Read-only is inferred from the lack of an active transaction, so this also returns true
	 * after a rollback in a read-write session.
	 */
	public static boolean isReadonly() {
		return !get().getTransaction().isActive();
	}

	/**
	 * Rerunnable-ошибка, может возникнуть в любой момент в любом SQL-запросе, чтобы решить эту проблему надо перезапустить код,
	 * который исполняется в сессии.
	 */
	private static boolean isRerunnableException(HibernateException e) {
		// Matches lock acquisition failures, or any Hibernate error whose message contains the
		// text "Rerun the query".
		return e instanceof LockAcquisitionException
				|| (e.getMessage() != null && e.getMessage().contains("Rerun the query"));
	}

	/**
	 * Listeners are static and shared, so each one receives open and close events for sessions on
	 * every thread.
	 */
	public static void addSessionLifecycleListener(SessionLifecycleListener listener) {
		SESSION_LIFECYCLE_LISTENERS.add(listener);
	}

	public static void removeSessionLifecycleListener(SessionLifecycleListener listener) {
		SESSION_LIFECYCLE_LISTENERS.remove(listener);
	}

	/**
	 * Обратные вызовы для управления жизненным циклом Hibernate сессий.
	 */
	public interface SessionLifecycleListener {
		void onOpened(Session session);
		void onClosed(Session session);
	}

}
