package resto;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.cache.UpdateManager;
import resto.config.ServerComponent;
import resto.core.RequestProcessingInfo;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.db.EntitiesDatabaseSynchronizer;
import resto.db.EntitiesFlushTimer;
import resto.db.EntityManager;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.hibernate.HibernateSession;
import resto.db.revisions.RevisionDao;
import resto.db.revisions.RevisionManager;
import resto.db.upgrade.DbUpgradeRunner;
import resto.db.upgrade.DdlInfo;
import resto.front.CafeSetup;
import resto.licensing.LicenseConnectionResultType;
import resto.rpc.RestrictionsHandler;
import resto.rpc.ServicesRegistry;
import resto.server.RuntimeContext;
import resto.server.ServerState;
import resto.uoc.UocService;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoJsonLayout;
import resto.utils.log4j.RestoLogger;
import resto.utils.log4j.RestoPatternLayout;
import resto.web.ServiceUnavailableException;

/**
 * Runs the server's life: startup (the database schema, the remote services, the entities, the
 * licence), the server state that requests check before they are served, scheduled tasks and
 * shutdown.
 * <p>
 * The state goes NEW, WAITING_LICENSE, STARTING, then STARTED_SUCCESSFULLY or START_FAILED, and at
 * the end STOPPING and STOPPED. Every change is announced to the threads waiting for one.
 */
public class RestoRuntimeManager implements RuntimeManager
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Unit of the delays given without one.
     */
    private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;

    @NotNull
    private final RestoProperties properties;

    /**
     * Guards state and the fields below it, and is what state changes are announced on.
     */
    private final Object stateLock = new Object();

    @NotNull
    private ServerState state = ServerState.NEW;

    @Nullable
    private Date startTime;

    @Nullable
    private Throwable startError;

    @Nullable
    private Thread startupThread;

    /**
     * Why requests that need a licence are refused; SUCCESS once a licence is held. This build
     * holds none.
     */
    @NotNull
    private volatile LicenseConnectionResultType licenseResult = LicenseConnectionResultType.NO_LICENSE;

    @Nullable
    private volatile Date clientPeriodStartDate;

    private final List<ShutdownListener> shutdownListeners = new ArrayList<>();

    @NotNull
    private final ScheduledThreadPoolExecutor scheduler;

    public RestoRuntimeManager(@NotNull RestoProperties properties)
    {
        this.properties = properties;
        // One core thread, so scheduled tasks run one after another and a long task delays the
        // next.
        this.scheduler = new ScheduledThreadPoolExecutor(1, NamedThreadFactory.multiDaemon("runtime-scheduler"));
    }

    //~ Startup --------------------------------------------------------------------------------------------------------

    @Override
    public void startupLater(boolean noWait)
    {
        synchronized (stateLock)
        {
            // Every servlet asks for startup in its init; only the first request starts it.
            if (startupThread == null && state == ServerState.NEW)
            {
                // startupNow(true), so a start that is already under way or finished leaves this
                // thread doing nothing instead of throwing.
                startupThread = new Thread(() -> startupNow(true), "startup");
                startupThread.start();
            }
        }
        // With noWait false the caller blocks until the start has ended, whether it succeeded or
        // failed.
        if (!noWait)
            waitStarted();
    }

    @Override
    public void startupNow(boolean leaveIfActive)
    {
        synchronized (stateLock)
        {
            // Only a new server or one whose start failed may start, so a failed start can be
            // retried.
            if (state != ServerState.NEW && state != ServerState.START_FAILED)
            {
                // a started server is left as it is: each servlet of the start asks for it
                if (leaveIfActive || state == ServerState.STARTED_SUCCESSFULLY)
                    return;
                // Reached only with leaveIfActive false while the server is starting, stopping or
                // stopped.
                throw Exceptions.illegalState("Cannot start the server: it is %s", state);
            }
            // The error of an earlier failed start is cleared, so getStartError describes only
            // this attempt.
            startError = null;
            startTime = new Date();
            // Switching while holding the lock claims the start: a concurrent caller then sees
            // WAITING_LICENSE and either leaves or throws.
            switchState(ServerState.WAITING_LICENSE);
        }
        // nanoTime measures only the duration; unlike startTime, it is not affected by wall-clock
        // changes.
        final long startNanos = System.nanoTime();
        try
        {
            LOG.info.format("Starting server %s", Version.getCurrentVersion().getFullVersion());
            loadLicenseWithWait();
            // The long steps below run without stateLock, so state readers are not blocked for the
            // whole start.
            switchState(ServerState.STARTING);

            final RuntimeContext runtimeContext = getRuntimeContext();
            if (runtimeContext.usesDatabase())
                updateDatabaseSchema();

            ServicesRegistry.INSTANCE.registerAllServices();
            LOG.info.format("Remote services registered: %s", new TreeSet<>(ServicesRegistry.INSTANCE.getServices().keySet()));
            RestrictionsHandler.INSTANCE.initialize();

            if (runtimeContext.needsLoadDatabase())
            {
                RestoServiceLocator.get(DbUpgradeRunner.class).upgradeBeforeLoad();
                loadEntities();
            }

            // The state becomes STARTED_SUCCESSFULLY before UOC registration, so an exception from
            // registerInUoc still reaches the catch and switches the server to START_FAILED.
            switchState(ServerState.STARTED_SUCCESSFULLY);
            RestoPatternLayout.setServerStarted(true);
            RestoJsonLayout.setServerStarted(true);
            // The elapsed milliseconds divided by 1000 are logged as seconds with one decimal.
            LOG.info.format("Server started in %.1f s", DateUtils.convertNanosToMillis(System.nanoTime() - startNanos) / 1000);
            registerInUoc();
        }
        catch (Throwable e)
        {
            // Throwable and not just Exception, so an Error thrown during startup still ends in
            // START_FAILED and releases the threads blocked in waitStarted.
            LOG.fatal.format(e, "Server startup failed");
            synchronized (stateLock)
            {
                // The error is set in the same lock hold as the state, so a waiter woken by
                // START_FAILED always finds it.
                startError = e;
                switchState(ServerState.START_FAILED);
            }
        }
    }

    /**
     * Creates the tables, keys, columns and indexes that the mapped entities need and the database
     * lacks, and the revision record of a new database.
     */
    private void updateDatabaseSchema() throws SQLException
    {
        final HibernateConfiguration hibernateConfiguration = RestoServiceLocator.get(HibernateConfiguration.class);
        try (Connection connection = hibernateConfiguration.getConnectionProperties().createUserConnection())
        {
            // Holds only statements for what the database lacks; an up-to-date schema gives an
            // empty script.
            final List<DdlInfo> script = hibernateConfiguration.generateUpdateScript(connection, null);
            LOG.info.format("Updating database schema: %d statements", script.size());
            try (Statement statement = connection.createStatement())
            {
                // The first failing statement throws out of the start, and the rest of the script
                // is not run.
                for (DdlInfo ddl : script)
                {
                    LOG.debug.format("Executing: %s", ddl.getSql());
                    statement.execute(ddl.getSql());
                }
            }
            // In autocommit mode each statement is already committed, and JDBC commit would throw.
            if (!connection.getAutoCommit())
                connection.commit();
        }
        // Runs after the DDL is committed, so the tables it reads exist.
        final int revision = HibernateSession.exec(() -> RestoServiceLocator.get(RevisionDao.class).initDbVersion());
        LOG.info.format("Database revision: %d", revision);
    }

    /**
     * Loads the entities and initializes the server components around them: the revision manager
     * before the load (it reads the revision in a session of its own, outside the executor), then
     * the entity manager (its load listeners), the update manager and the database synchronizer
     * (unsaved data of an earlier run), which need the loaded entities, then the upgrade of the
     * database on the loaded entities (a new database gets its first rows), then the other server
     * components of the context (those of the parts); the flush timer of the in-memory mode starts
     * last.
     */
    private void loadEntities()
    {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        final EntitiesDatabaseSynchronizer synchronizer = RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class);
        final RestoExecutor executor = RestoServiceLocator.get(RestoExecutor.class);
        RestoServiceLocator.get(RevisionManager.class).initialize();
        // the load reads the database in sessions of its own on the executor's thread (execUnsafe);
        // the in-memory entity manager ends it itself, the database one is ended here
        final int revision = executor.execNow(() -> executor.execUnsafe(() -> {
            final int loadedRevision = entityManager.loadData();
            if (!entityManager.isEntitiesLoaded())
                entityManager.finishLoadData();
            return loadedRevision;
        }));
        // the components read the database in sessions of their own too
        final List<Object> coreComponents = Arrays.asList(entityManager, RestoServiceLocator.get(UpdateManager.class), synchronizer);
        executor.execNow(() -> executor.execUnsafe(() -> {
            for (Object component : coreComponents)
            {
                if (component instanceof ServerComponent)
                    ((ServerComponent) component).initialize();
            }
        }));
        // Runs between the core components and the others, so the first rows of a new database
        // exist before the components of the parts initialize.
        RestoServiceLocator.get(DbUpgradeRunner.class).upgradeAfterLoad();
        executor.execNow(() -> executor.execUnsafe(() -> {
            entityManager.initClientPeriodStartDate();
            // the revision manager was initialized before the load; UOC once the server has started (registerInUoc)
            for (ServerComponent component : RestoServiceLocator.getInstance().getServices(ServerComponent.class).values())
            {
                // contains compares the located instances, so a core component that is also
                // registered as a ServerComponent is not initialized again.
                if (!coreComponents.contains(component) && !(component instanceof RevisionManager) && !(component instanceof UocService))
                    component.initialize();
            }
            LOG.info.format("Entities loaded, revision %d", revision);
        }));
        // Started last, so no flush runs before every component has been initialized.
        if (synchronizer instanceof EntitiesFlushTimer)
            ((EntitiesFlushTimer) synchronizer).start();
    }

    /**
     * UOC: the server registers there once it has started; the service checks the settings and the
     * licence itself, logs why it can't register yet and tries again later, and after registering
     * uploads the server's changes on its own timer.
     */
    private void registerInUoc()
    {
        final UocService uocService = RestoServiceLocator.getInstance().tryGetService(UocService.class);
        if (uocService != null)
        {
            // Initialized here and not with the other components, because registration needs a
            // started server.
            if (uocService instanceof ServerComponent)
                ((ServerComponent) uocService).initialize();
            uocService.registerInUoc();
        }
    }

    /**
     * This build holds no licence and has no way to obtain one, so the result stays NO_LICENSE:
     * requests that need a licence are refused, the others are served.
     */
    @Override
    public void loadLicenseWithWait()
    {
        licenseResult = LicenseConnectionResultType.NO_LICENSE;
        LOG.warn.format("No licence: requests that need a licence are refused (%s)", licenseResult);
    }

    @Override
    public boolean isLicenseCheckEnabled()
    {
        // Always true, so while no licence is held every request that requires one is refused.
        return true;
    }

    /**
     * Why requests that need a licence are refused; SUCCESS only once a licence is held.
     */
    @NotNull
    public LicenseConnectionResultType getLicenseResult()
    {
        return licenseResult;
    }

    //~ State ----------------------------------------------------------------------------------------------------------

    @Override
    public void switchState(ServerState newState)
    {
        synchronized (stateLock)
        {
            LOG.info.format("Server state: %s -> %s", state, newState);
            state = newState;
            // notifyAll wakes every waiter; waitStarted and awaitChangingState both loop and
            // re-check the state.
            stateLock.notifyAll();
        }
    }

    @Override
    public ServerState getState()
    {
        synchronized (stateLock)
        {
            return state;
        }
    }

    @Override
    public void awaitChangingState(ServerState prevState, long millis) throws InterruptedException
    {
        // The wait is bounded by a deadline, so a wakeup that leaves the state unchanged only
        // shortens the next wait: with millis 500 and a wakeup after 200 ms, 300 ms remain. A
        // millis of zero or less returns at once.
        final long deadline = System.currentTimeMillis() + millis;
        synchronized (stateLock)
        {
            long left = millis;
            while (state == prevState && left > 0)
            {
                stateLock.wait(left);
                left = deadline - System.currentTimeMillis();
            }
        }
    }

    /**
     * Blocks while the server is starting (or has not started yet) and tells whether it started.
     */
    @Override
    public boolean waitStarted()
    {
        synchronized (stateLock)
        {
            while (isBeforeStarted(state))
            {
                try
                {
                    stateLock.wait();
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw RestoException.wrap(e).format("Interrupted while waiting for the server to start");
                }
            }
            // START_FAILED and the stopping states end the wait with false.
            return state == ServerState.STARTED_SUCCESSFULLY;
        }
    }

    private static boolean isBeforeStarted(@NotNull ServerState state)
    {
        return state == ServerState.NEW || state == ServerState.WAITING_LICENSE || state == ServerState.STARTING;
    }

    @Override
    public void assertStarted(RequestProcessingInfo requestProcessingInfo)
    {
        ServerState currentState = getState();
        if (isBeforeStarted(currentState))
        {
            switch (requestProcessingInfo.getProcessingType())
            {
                case REJECT_WHILE_STARTING:
                    throw new ServiceUnavailableException(LicenseConnectionResultType.SERVER_STARTING,
                            String.format("Server is starting (%s)", currentState));
                case AWAIT_STARTED:
                    // The state is read again after the wait, so a failed start is refused by the
                    // check below.
                    waitStarted();
                    currentState = getState();
                    break;
                case PROCESS_WHILE_STARTING:
                    break;
            }
        }
        // Servers that have not finished starting pass only for PROCESS_WHILE_STARTING; failed,
        // stopping and stopped servers are refused.
        if (currentState != ServerState.STARTED_SUCCESSFULLY && !isBeforeStarted(currentState))
            throw new ServiceUnavailableException(LicenseConnectionResultType.SERVER_NOT_WORKING,
                    String.format("Server is not working (%s)", currentState));
        if (requestProcessingInfo.isLicenseRequired() && isLicenseCheckEnabled() && licenseResult != LicenseConnectionResultType.SUCCESS)
            throw new ServiceUnavailableException(licenseResult, String.format("Request needs a licence: %s", licenseResult));
    }

    /**
     * Starting and started servers work; long operations call assertWorking to stop once the
     * server is shutting down.
     */
    @Override
    public boolean isWorking()
    {
        final ServerState currentState = getState();
        // WAITING_LICENSE does not count, so work is accepted only after the licence step.
        return currentState == ServerState.STARTING || currentState == ServerState.STARTED_SUCCESSFULLY;
    }

    @Override
    public void assertWorking()
    {
        if (!isWorking())
            throw new ServiceUnavailableException(LicenseConnectionResultType.SERVER_NOT_WORKING,
                    String.format("Server is not working (%s)", getState()));
    }

    @Override
    public boolean isStopped()
    {
        return getState() == ServerState.STOPPED;
    }

    @Override
    public boolean isStarting()
    {
        final ServerState currentState = getState();
        return currentState == ServerState.WAITING_LICENSE || currentState == ServerState.STARTING;
    }

    @Override
    public boolean isStarted()
    {
        return getState() == ServerState.STARTED_SUCCESSFULLY;
    }

    @Override
    public boolean isStartFailed()
    {
        return getState() == ServerState.START_FAILED;
    }

    @Override
    public Throwable getStartError()
    {
        synchronized (stateLock)
        {
            return startError;
        }
    }

    @Override
    public Date getStartTime()
    {
        synchronized (stateLock)
        {
            // Date is mutable, so a copy is returned and callers cannot change the guarded field.
            return startTime == null ? null : new Date(startTime.getTime());
        }
    }

    //~ Shutdown -------------------------------------------------------------------------------------------------------

    @Override
    public void addShutdownListener(ShutdownListener shutdownListener)
    {
        synchronized (shutdownListeners)
        {
            shutdownListeners.add(shutdownListener);
        }
    }

    /**
     * Calls the shutdown listeners, latest first, and stops the scheduler and the executor. A
     * failing listener is logged and the others still run.
     */
    @Override
    public void shutdown()
    {
        synchronized (stateLock)
        {
            if (state == ServerState.STOPPING || state == ServerState.STOPPED)
                return;
        }
        switchState(ServerState.STOPPING);
        final List<ShutdownListener> listeners;
        synchronized (shutdownListeners)
        {
            // The list is copied and cleared under the lock, so the listeners run without holding
            // it and each runs at most once.
            listeners = new ArrayList<>(shutdownListeners);
            shutdownListeners.clear();
        }
        // Latest first, so a listener added later shuts down before the earlier ones.
        for (int i = listeners.size() - 1; i >= 0; i--)
        {
            try
            {
                listeners.get(i).onShutdown();
            }
            catch (Throwable e)
            {
                LOG.error.format(e, "Shutdown listener failed: %s", listeners.get(i));
            }
        }
        // shutdownNow drops the tasks that are still scheduled and interrupts a task that is
        // running.
        scheduler.shutdownNow();
        switchState(ServerState.STOPPED);
        // The executor stops only after the listeners, so they can still use it while shutting
        // down.
        RestoServiceLocator.get(RestoExecutor.class).shutdown();
        LOG.info("Server stopped");
    }

    //~ Scheduling and the rest ----------------------------------------------------------------------------------------

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long delay)
    {
        return scheduleAtFixedRate(command, initialDelay, delay, DEFAULT_TIME_UNIT);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long delay, TimeUnit unit)
    {
        return scheduler.scheduleAtFixedRate(command, initialDelay, delay, unit);
    }

    @Override
    public ScheduledExecutorService getScheduler()
    {
        return scheduler;
    }

    @Override
    public RuntimeContext getRuntimeContext()
    {
        return RuntimeContext.getRuntimeContext();
    }

    @Override
    public RestoCoreProperties getProperties()
    {
        return properties;
    }

    @Override
    public String getCompanyName()
    {
        return CafeSetup.getCompanyName();
    }

    @Override
    public void setClientPeriodStartDate(Date clientPeriodStartDate)
    {
        // The stored value is a copy; the log shows the caller's date.
        this.clientPeriodStartDate = DateUtils.copyDate(clientPeriodStartDate);
        LOG.info.format("Client period start date: %s", clientPeriodStartDate);
    }
}
