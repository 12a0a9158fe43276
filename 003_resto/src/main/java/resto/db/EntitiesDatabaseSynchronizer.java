/*
 * Declares the contract for writing cached entities to the database and reporting on it. It covers
 * flush triggers, waiting on a revision, tracking bypassed revisions, unsaved-time and last-error
 * queries, and listeners for finished flush tasks. The last flush date and the three error queries
 * may return null.
 */
package resto.db;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.maintenance.DatabaseErrorCode;

public interface EntitiesDatabaseSynchronizer {

	void flushNow() throws RestoException;

	void flushOnStartup() throws RestoException;

	void killFlush();

	long getLastFlushedRevision();

	@Nullable
	Date getLastSuccessfulFlushDate();

	boolean waitUntilRevisionFlushed(long targetRevision) throws InterruptedException, FlushFailedException;

	void updateLastBypassedRevision(long newBypassedRevision);

	long getUnsavedPeriodMillis();

	@Nullable
	DatabaseErrorCode getLastErrorCode();

	@Nullable
	Throwable getLastException();

	@Nullable
	Throwable getLastExceptionInvalidData();

	void clearPendingFlush();

	boolean subscribe(FlushTaskListener listener);

	boolean unsubscribe(FlushTaskListener listener);
}
