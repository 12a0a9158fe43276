/*
 * Keeps a process-wide registry of named locks, both plain monitor objects and read-write locks,
 * so code can check at chosen points that the current thread holds none of them. Registering
 * stores each lock under its owner name, and a second lock under the same name replaces the first
 * with a warning. The check runs only once enabled, and strict mode turns each hit into a thrown
 * exception instead of a logged warning.
 */
package resto.utils.deadlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

public class DeadlockManager {
  private static final RestoLogger LOG = RestoLogger.getLogger();
  public static final DeadlockManager INSTANCE = new DeadlockManager();
  /**
   * Volatile so a setter call on one thread is seen by threads running the check; it starts false,
   * so checks do nothing until setEnabled(true).
   */
  private volatile boolean enabled;
  private volatile boolean strict;
  private final Map<String, LockObject> monitors = new ConcurrentHashMap<>();
  private final Map<String, ReentrantReadWriteLock> rwLocks = new ConcurrentHashMap<>();

  // Reports any registered lock held by the current thread: throws in strict mode, otherwise logs a warning.
  public void assertNoLocks() {
    if (!this.enabled) return;
    for (Map.Entry<String, LockObject> monitor : this.monitors.entrySet()) {
      // Thread.holdsLock reports only the calling thread's own monitor hold on that object.
      if (Thread.holdsLock(monitor.getValue())) {
        RestoException e = RestoException.format("Thread holds lock when it is not expected: '%s' %s", new Object[]{monitor.getKey(), monitor.getValue()});
        if (this.strict) {
          // In strict mode the first held lock found ends the scan, so later held locks go
          // unreported.
          throw e;
        } else {
          LOG.warn.stacktrace(e);
        }
      }
    }

    for (Map.Entry<String, ReentrantReadWriteLock> rwLock : this.rwLocks.entrySet()) {
      // getReadHoldCount counts only the current thread's read holds, so locks held by other
      // threads are not reported.
      if (rwLock.getValue().getReadHoldCount() > 0 || rwLock.getValue().isWriteLockedByCurrentThread()) {
        RestoException e = RestoException.format("Thread holds lock when it is not expected: '%s' %s", new Object[]{rwLock.getKey(), rwLock.getValue()});
        if (this.strict) {
          throw e;
        } else {
          LOG.warn.stacktrace(e);
        }
      }
    }
  }

  @Contract(pure=true)
  @NotNull
  public final <TLock extends LockObject> TLock register(@NotNull String ownerName, @NotNull TLock lockObject) {
    // After a replacement, the old lock is no longer checked.
    LockObject old = this.monitors.put(ownerName, lockObject);
    if (old != null) {
      LOG.warn.format("Replacing lock for '%s': %s with %s", new Object[]{ownerName, old, lockObject});
    }

    return lockObject;
  }

  @Contract(pure=true)
  @NotNull
  public final ReentrantReadWriteLock register(@NotNull String ownerName, @NotNull ReentrantReadWriteLock rwLock) {
    ReentrantReadWriteLock old = this.rwLocks.put(ownerName, rwLock);
    if (old != null) {
      LOG.warn.format("Replacing lock for '%s': %s with %s", new Object[]{ownerName, old, rwLock});
    }

    return rwLock;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setStrict(boolean strict) {
    this.strict = strict;
  }
}
