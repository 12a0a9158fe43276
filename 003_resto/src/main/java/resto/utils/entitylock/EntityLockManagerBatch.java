/*
 * Keeps one fair reentrant lock per entity Guid and ties each held lock to the current request id,
 * taken from the logging context, so that all locks a request takes are released together.
 * callRetry registers the request and waits, up to one shared deadline, for the ids learned from
 * earlier conflicts, taken in sorted order. It then runs the body, which calls lockAll to lock
 * without waiting, and releases everything in a finally block. When lockAll meets a lock held
 * elsewhere it throws RestoLockedException; its ids are added to the set, and the next of at most
 * ten attempts waits for them before the body runs again. The locks and requests maps are guarded
 * by the instance monitor, while the timed waits run outside it.
 */
package resto.utils.entitylock;

import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RuntimeManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.utils.DateUtils;
import resto.utils.Pair;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;
import resto.utils.log4j.RestoLoggerForLevel;

/**
 * Менеджер блокировки нескольких сущностей одновременно,
 * с возможностью повторных блокировок в рамках одного запроса,
 * с освобождением блокировок запроса после выполнения (afterExecuteUnlock),
 * с повтором выполнения при конфликте блокировок (callRetry)
 * и с проверкой, что класс блокируемой сущности не меняется.
 */
public class EntityLockManagerBatch implements EntityLockManager {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Caps the debug lines of each kind per request (later ones go to trace) and the number of ids
     * shown in abbreviated lists.
     */
    private static final int MAX_SPAM = 5;
    /**
     * Minimum quiet gap, one minute, before the locking-not-implemented warning is logged again.
     */
    private static final long SPAM_COOLDOWN_MILLIS = DateUtils.MILLIS_PER_MINUTE;

    /**
     * Returns EntityLockManagerLogger in both cases; only the inner manager depends on the
     * all-entities advisory locking property, with EntityLockManagerNull tagged "ALL" used when it
     * is off.
     */
    public static @NotNull EntityLockManager newInstance(@NotNull RestoCoreProperties restoProperties, @NotNull RuntimeManager runtimeManager) {
        EntityLockManager inner = restoProperties.isEntityAdvisoryLockingAllEnabled()
                                  ? new EntityLockManagerBatch(restoProperties, runtimeManager)
                                  : new EntityLockManagerNull("ALL");
        return new EntityLockManagerLogger(inner);
    }

    private final RestoCoreProperties restoProperties;
    private final RuntimeManager runtimeManager;
    @GuardedBy("this")
    private final Map<Guid, LockValue> locks = new LinkedHashMap<>();
    @GuardedBy("this")
    private final Map<Guid, RequestValue> requests = new LinkedHashMap<>();
    @GuardedBy("this")
    private Date dateLastSpamLockingNotImplemented = new Date(0);

    private EntityLockManagerBatch(@NotNull RestoCoreProperties restoProperties, @NotNull RuntimeManager runtimeManager) {
        this.restoProperties = restoProperties;
        this.runtimeManager = runtimeManager;
    }


    /**
     * Блокировка для работы с сущностями.
     * Как только хотя бы для одного объекта захват блокировки не удался, сразу же падает исключение и больше ничего не происходит.
     * Но успешно захваченные блокировки остаются захваченными.
     */
    @Override
    public synchronized void lockAll(@NotNull Class<?> cls, @NotNull Collection<Guid> ids) {
        // The marker check comes before the startup check, so a class without
        // EntityLockingRequired is rejected even while the server starts.
        if (!(EntityLockingRequired.class.isAssignableFrom(cls)))
            throw RestoException.format("Class does not require locking: %s", cls.getSimpleName());
        // Before a successful start nothing is locked or recorded, matching callRetry, which runs
        // the body directly in that phase.
        if (runtimeManager.isStarting() || runtimeManager.isStartFailed()) {
            return;
        }

        Guid requestId = getCurrentRequestId();
        Thread currentThread = Thread.currentThread();

        RequestValue requestValue = requests.get(requestId);
        // ReentrantLock ownership is per thread, so only the thread that registered the request
        // could later unlock its locks in afterExecuteUnlock.
        if (requestValue != null && currentThread != requestValue.thread)
            throw RestoException.format("Cannot acquire locks: current thread differs from thread acquired first lock for this request: %s != %s, new requested locks: %s",
                    currentThread, requestValue.thread, CollectionsUtil.abbreviate(MAX_SPAM, ids));

        boolean acquiredLock;
        for (Guid id : ids) {
            // Entries created by getRequiredLocks have no class yet, and the first lockAll fills
            // it in. Example: id X pre-locked with class null, then lockAll(A, [X]) sets A, and a
            // later lockAll(B, [X]) throws.
            LockValue lockValue = locks.computeIfAbsent(id, $ -> new LockValue(cls));
            if (lockValue.cls == null)
                lockValue.cls = cls;
            else if (cls != lockValue.cls)
                throw RestoException.format("Cannot acquire lock for %s: class changed: %s != %s", id, cls, lockValue.cls);
            // Already held by this thread, either from pre-acquisition in callRetry or from an
            // earlier lockAll. It is not locked again, so the hold count stays one and the single
            // unlock in afterExecuteUnlock is enough.
            if (lockValue.lock.isHeldByCurrentThread()) {
                if (requestValue == null) {
                    // Without a request entry, afterExecuteUnlock would never run for this hold,
                    // so it is dropped before throwing.
                    lockValue.lock.unlock();
                    throw RestoException.format("Inconsistent locking data: request is missing but thread holds a lock: %s",
                            lockValue.lock);
                }
                if (LOG.isDebugEnabled()) {
                    // Counts per request: with 7 already-held ids, messages 1 to 5 go to debug, a
                    // notice follows the fifth, and 6 to 7 go to trace.
                    int spamCount = ++requestValue.spamHeld;
                    RestoLoggerForLevel log = (spamCount <= MAX_SPAM) ? LOG.debug : LOG.trace;
                    if (spamCount == MAX_SPAM)
                        LOG.debug.format("Lock already acquired: only first %d shown", MAX_SPAM);
                    log.format("Lock already acquired: %s[%s]", cls.getSimpleName(), id);
                }
            } else {
                // попытка захвата блокировки
                try {
                    // A zero timeout means no waiting while the monitor is held; waiting happens
                    // only in callRetry's pre-acquisition. The timed form still keeps the lock's
                    // fairness.
                    acquiredLock = lockValue.lock.tryLock(0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw RestoException.rethrow(e);
                }
                if (acquiredLock) {
                    // No registered request means lockAll was called outside callRetry. The lock
                    // is taken only to see that it is free, then released, and work goes on
                    // unlocked.
                    if (requestValue == null) {
                        lockValue.lock.unlock(); // без запроса блокировка не удерживается
                        Date dateLockAcquired = new Date();
                        if (dateLockAcquired.getTime() - dateLastSpamLockingNotImplemented.getTime() > SPAM_COOLDOWN_MILLIS)
                            LOG.warn.stacktrace(RestoException.format("Advisory locking is not implemented here. Proceeding without locking %s[%s] " +
                                                                              "(showing only first example after some cooldown)",
                                    cls.getSimpleName(), id));
                        // Updated on every unregistered acquisition, logged or not, so a new
                        // warning appears only after a full minute with no such acquisition.
                        dateLastSpamLockingNotImplemented = dateLockAcquired;
                    } else {
                        // The owner lets a conflicting request report who holds the lock, and
                        // lockIds tells afterExecuteUnlock what to release.
                        lockValue.ownerRequestId = requestId;
                        requestValue.lockIds.add(id);
                        if (LOG.isDebugEnabled()) {
                            int spamCount = ++requestValue.spamAcquired;
                            RestoLoggerForLevel log = (spamCount <= MAX_SPAM) ? LOG.debug : LOG.trace;
                            if (spamCount == MAX_SPAM)
                                LOG.debug.format("Lock acquired immediately: only first %d shown", MAX_SPAM);
                            log.format("Lock acquired immediately: %s[%s]", cls.getSimpleName(), id);
                        }
                    }
                } else {
                    // не удалось захватить - бросаем исключение
                    Guid ownerRequestId = lockValue.ownerRequestId;
                    RequestValue owner = (ownerRequestId == null) ? null : requests.get(lockValue.ownerRequestId);
                    Thread ownerThread = (owner == null) ? null : owner.thread;
                    // A sorted union of the newly requested ids and those this request already
                    // holds. callRetry adds it to its required set, so the next attempt waits for
                    // all of them up front. Locks taken earlier in this loop stay held until
                    // callRetry's finally.
                    Set<Guid> oldAndNewRequestedLockIds = new TreeSet<>(ids);
                    if (requestValue != null)
                        oldAndNewRequestedLockIds.addAll(requestValue.lockIds);
                    throw RestoLockedException.locked(ownerRequestId, ownerThread, cls, oldAndNewRequestedLockIds, id);
                }
            }
        }
    }


    @SuppressWarnings({"java:S1149", "java:S1188", "java:S1612", "java:S3776"})
    /**
     * Выполняет body, заранее захватывая требуемые блокировки и повторяя выполнение при конфликте блокировок.
     */
    @Override
    public <V> V callRetry(long waitTimeoutMillis, @NotNull Supplier<V> body) {
        if (HibernateSession.isOpened())
            throw RestoException.format("HibernateSession is already opened");

        if (runtimeManager.isStarting() || runtimeManager.isStartFailed()) {
            LOG.debug.format("Do not locking anything before server start");
            return body.get();
        }

        // A non-positive timeout falls back to the remote call timeout property.
        if (waitTimeoutMillis <= 0)
            waitTimeoutMillis = restoProperties.getRemoteCallTimeout();

        // One deadline serves all attempts: with 5000 ms, every tryLock waits only for what is
        // left of those 5 s. nanoTime drives the waiting, and the wall-clock value is used only in
        // the %tT log.
        long waitStartNanos = System.nanoTime();
        long waitUntilNanos = waitStartNanos + waitTimeoutMillis * DateUtils.NANOS_PER_MILLI;
        long waitUntilMillis = System.currentTimeMillis() + waitTimeoutMillis;

        // Grows across attempts and never shrinks. Its sorted order makes every callRetry wait for
        // shared ids in the same order.
        NavigableSet<Guid> requiredLockIds = new TreeSet<>();
        int maxTryCount = 10;
        for (int tryCount = 1; tryCount <= maxTryCount; tryCount++) {
            if (!requiredLockIds.isEmpty() && LOG.isDebugEnabled())
                LOG.debug.format("Trying to acquire locks held by another threads (timeout %d ms elapsing in %s ms at ~%tT), attempt #%d: %s",
                        waitTimeoutMillis, (waitUntilNanos - System.nanoTime()) / DateUtils.NANOS_PER_MILLI, waitUntilMillis, tryCount, CollectionsUtil.abbreviate(MAX_SPAM, requiredLockIds));
            LOG.trace.format("Current state (before lockAll): %s", this);
            // Registers the request before any acquisition, because setOwner and the body's
            // lockAll look up this entry.
            beforeExecuteValidate();
            try {
                beforeExecuteLockAll(waitUntilNanos, waitTimeoutMillis, requiredLockIds);
            } catch (RuntimeException e) {
                // The finally below does not cover pre-acquisition, so locks taken so far and the
                // request entry are released here. A timeout is not retried.
                afterExecuteUnlock();
                throw e;
            }
            long waitDurationNanos = System.nanoTime() - waitStartNanos;
            if (!requiredLockIds.isEmpty() && LOG.isDebugEnabled())
                LOG.debug.format("All required locks acquired in %d ms, attempt #%d: %s", waitDurationNanos / DateUtils.NANOS_PER_MILLI, tryCount, CollectionsUtil.abbreviate(MAX_SPAM, requiredLockIds));
            LOG.trace.format("Current state (before run): %s", this);
            try {
                return body.get();
            } catch (RestoLockedException e) {
                // Retries only when the conflict brought new ids. Example: the body fails on X
                // while holding A, so the set becomes {A, X}, and attempt 2 waits for both before
                // running the body.
                boolean added = requiredLockIds.addAll(e.getRequiredLockIds());
                if (added) {
                    // повторяем попытку, заранее захватив и новые блокировки
                    LOG.debug.format("Some locks were held by another threads, attempt #%d rolled back: %s", tryCount, e.getCause().getMessage());
                    // continue still runs the finally, so every lock is released before the next
                    // attempt's wait.
                    continue;
                }
                // новых блокировок не запрошено - повтор не поможет
                e.addSuppressed(RestoException.format("Lock acquisition failed but no new locks requested on attempt #%d", tryCount));
                throw e;
            } finally {
                LOG.trace.format("Current state (before unlock): %s", this);
                // Runs on success too: the request entry is removed and its locks are released
                // whatever the body did.
                afterExecuteUnlock();
                LOG.debug.format("Current state (after unlock): %s", this);
            }
        }
        // количество попыток исчерпано
        if (requiredLockIds.isEmpty())
            throw RestoLockedException.locked(null, null, null, requiredLockIds, null);
        // After ten attempts, the smallest required id supplies the owner and class details for
        // the exception, read under the monitor because the maps are shared.
        Guid exampleLockId = requiredLockIds.iterator().next();
        synchronized (this) {
            LockValue lockValue = locks.get(exampleLockId);
            Class<?> cls = (lockValue == null) ? null : lockValue.cls;
            Guid ownerRequestId = (lockValue == null) ? null : lockValue.ownerRequestId;
            RequestValue requestValue = (ownerRequestId == null) ? null : requests.get(ownerRequestId);
            Thread ownerThread = (requestValue == null) ? null : requestValue.thread;
            throw RestoLockedException.locked(ownerRequestId, ownerThread, cls, requiredLockIds, null);
        }
    }

    private synchronized void beforeExecuteValidate() {
        Guid requestId = getCurrentRequestId();
        Thread currentThread = Thread.currentThread();

        RequestValue requestValue = requests.computeIfAbsent(requestId, $ -> new RequestValue(currentThread));
        if (currentThread != requestValue.thread) // проверяем что запрос не обрабатывается другой нитью
            throw RestoException.format("Request already associated with another thread: <%s>/<%s> [%s]",
                    requestId, MdcUtils.generateShortToken(requestId), requestValue.thread.getName());
    }

    /**
     * Not synchronized, so other threads can release locks while this one waits. Each map access
     * goes through a synchronized helper. The remaining time is recomputed per lock, and once the
     * deadline is past the timeout is thrown without trying.
     */
    private void beforeExecuteLockAll(long waitUntilNanos, long waitTimeoutMillis, @NotNull NavigableSet<Guid> requiredLockIds) {
        NavigableMap<Guid, LockValue> requiredLocks = getRequiredLocks(requiredLockIds);
        for (Iterator<Map.Entry<Guid, LockValue>> iterator = requiredLocks.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Guid, LockValue> entry = iterator.next();
            Guid lockId = entry.getKey();
            ReentrantLock lock = entry.getValue().lock;
            Class<?> cls = entry.getValue().cls;
            long remainingTimeNanos = waitUntilNanos - System.nanoTime();
            try {
                // At exactly zero remaining time a single non-waiting attempt is still made.
                if (remainingTimeNanos >= 0 && lock.tryLock(remainingTimeNanos, TimeUnit.NANOSECONDS))
                    setOwner(lockId, entry.getValue());
                else {
                    Pair<Guid, Thread> ownerPair = getOwner(entry.getValue());
                    throw RestoLockedException.timeout(waitTimeoutMillis, ownerPair.getFirst(), ownerPair.getSecond(), cls, requiredLockIds, lockId);
                }
            } catch (InterruptedException e) {
                Pair<Guid, Thread> ownerPair = getOwner(entry.getValue());
                throw RestoLockedException.wrap(e, ownerPair.getFirst(), ownerPair.getSecond(), cls, requiredLockIds, lockId);
            }
        }
    }

    @SuppressWarnings("AccessStaticViaInstance")
    private synchronized @NotNull NavigableMap<Guid,LockValue> getRequiredLocks(@NotNull NavigableSet<Guid> requiredLockIds) {
        NavigableMap<Guid, LockValue> requiredLocks = new TreeMap<>();
        requiredLockIds.forEach(id ->
                requiredLocks.put(id, locks.computeIfAbsent(id, $ -> new LockValue(null))));
        return requiredLocks;
    }

    /**
     * Reads the owner under the monitor, and either part may be null when the owner request has
     * already finished.
     */
    private synchronized @NotNull Pair<Guid, Thread> getOwner(@NotNull LockValue lockValue) {
        Guid ownerRequestId = lockValue.ownerRequestId;
        RequestValue requestValue = (ownerRequestId == null) ? null : requests.get(ownerRequestId);
        Thread ownerThread = (requestValue == null) ? null : requestValue.thread;
        return Pair.create(ownerRequestId, ownerThread);
    }

    /**
     * Relies on beforeExecuteValidate having registered the current request, so the lookup below
     * finds an entry.
     */
    private synchronized void setOwner(@NotNull Guid lockId, @NotNull LockValue lockValue) {
        // заносим id запроса, из которого захватили блокировку
        Guid requestId = getCurrentRequestId();
        lockValue.ownerRequestId = requestId;
        // добавляем в список связанных с запросом блокировок, это нужно для afterExecuteUnlock
        RequestValue requestValue = requests.get(requestId);
        requestValue.lockIds.add(lockId);
    }

    /**
     * Removes the request entry before the checks, so even when they throw the request is no
     * longer registered.
     */
    private synchronized void afterExecuteUnlock() {
        Guid requestId = getCurrentRequestId();
        Thread currentThread = Thread.currentThread();
        RequestValue requestValue = requests.remove(requestId);
        if (requestValue == null) // не должно быть, но проверим
            throw RestoException.format("Cannot release locks: lock info for request is lost: <%s>/<%s>",
                    requestId, MdcUtils.generateShortToken(requestId));
        Thread requestThread = requestValue.thread;
        if (currentThread != requestThread) // проверяем что запрос не обрабатывается другой нитью
            throw RestoException.format("Cannot release locks acquired by <%s>/<%s> [%s]: current thread differs from thread acquired first lock for this request: [%s] != [%s]",
                    requestId, MdcUtils.generateShortToken(requestId), currentThread.getName(), currentThread, requestThread);
        for (Guid lockId : requestValue.lockIds) {
            LockValue lockValue = locks.get(lockId);
            // lockIds is a set and holds stay at one per id, so one unlock per id releases it
            // fully; other ids are logged instead of unlocked.
            if (lockValue != null && lockValue.lock.isHeldByCurrentThread()) {
                lockValue.lock.unlock();
                LOG.debug.format("Lock released: %s[%s]", lockValue.getClassSimpleName(), lockId);
            } else
                LOG.warn.format("Inconsistent locking data: trying to release locks for request <%s>/<%s> [%s], but there is no lock or it is not held by current thread. Object %s[%s], lock: %s",
                        requestId, MdcUtils.generateShortToken(requestId), currentThread.getName(), (lockValue == null) ? null : lockValue.getClassSimpleName(), lockId, (lockValue == null) ? null : lockValue.lock);
        }
    }

    /**
     * The request id comes from the logging context's request token; a token that parses to null
     * rejects any locking.
     */
    private static @NotNull Guid getCurrentRequestId() {
        Guid requestId = Guid.parseUUID(MdcUtils.getRequestToken());
        if (requestId == null)
            throw RestoException.format("Cannot acquire lock: current request id is not set");
        return requestId;
    }


    @Override
    public synchronized String toString() {
        return MoreObjects.toStringHelper(this).
                add("locks", CollectionsUtil.tryGetSize(locks)).
                add("requests", CollectionsUtil.tryGetSize(requests)).
                toString();
    }


    /**
     * A fair lock, so waiting threads get it in arrival order. ownerRequestId is not cleared on
     * release, so it may name a finished request.
     */
    private static class LockValue {
        @NotNull
        private final ReentrantLock lock = new ReentrantLock(true);
        @Nullable
        private Class<?> cls;
        @Nullable
        private Guid ownerRequestId;

        public LockValue(@Nullable Class<?> cls) {
            this.cls = cls;
        }

        public @Nullable String getClassSimpleName() {
            return (cls == null) ? null : cls.getSimpleName();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).
                    add("lock", lock).
                    add("cls", (cls == null) ? null : cls.getSimpleName()).
                    add("ownerRequestId", ownerRequestId).
                    toString();
        }
    }

    /**
     * lockIds keeps insertion order, so afterExecuteUnlock releases locks in the order they were
     * taken. The spam counters limit debug logging within one request.
     */
    private static class RequestValue {
        @NotNull
        private final Set<Guid> lockIds = new LinkedHashSet<>();
        @NotNull
        private final Thread thread;
        private int spamAcquired = 0;
        private int spamHeld = 0;

        public RequestValue(@NotNull Thread thread) {
            this.thread = thread;
        }
    }
}
