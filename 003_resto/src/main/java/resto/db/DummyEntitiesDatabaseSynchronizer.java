/*
 * Provides a do-nothing synchronizer. Flush, kill and clear calls return at once, and waiting for
 * any revision reports success straight away. Status queries give a zero unsaved period, the
 * current time as the last flush, and null for every error.
 */
package resto.db;

import java.util.Date;

import resto.RestoException;
import resto.db.maintenance.DatabaseErrorCode;

public class DummyEntitiesDatabaseSynchronizer implements EntitiesDatabaseSynchronizer {
	@Override
	public void flushNow() throws RestoException {
	}

	@Override
	public void flushOnStartup() throws RestoException {
	}

	@Override
	public void killFlush() {
	}

	@Override
	public long getLastFlushedRevision() {
		// This implementation has no flushed revision to report, so callers get
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getLastSuccessfulFlushDate() {
		return new Date();
	}

	@Override
	public boolean waitUntilRevisionFlushed(long targetRevision) throws InterruptedException, FlushFailedException {
		return true;
	}

	@Override
	public void updateLastBypassedRevision(long newBypassedRevision) {
	}

	@Override
	public long getUnsavedPeriodMillis() {
		return 0;
	}

	@Override
	public DatabaseErrorCode getLastErrorCode() {
		return null;
	}

	@Override
	public Throwable getLastException() {
		return null;
	}

	@Override
	public Throwable getLastExceptionInvalidData() {
		return null;
	}

	@Override
	public void clearPendingFlush() {
	}

	@Override
	public boolean subscribe(FlushTaskListener listener) {
		// Listeners are never stored, so both subscribe and unsubscribe report false.
		return false;
	}

	@Override
	public boolean unsubscribe(FlushTaskListener listener) {
		return false;
	}
}
