/*
 * Declares the contract for the server runtime. It covers loading the license, starting up now or
 * later, switching and querying a ServerState, waiting for startup or a state change, and shutting
 * down with registered listeners. It also schedules periodic work on a shared
 * ScheduledExecutorService and exposes the properties and the runtime context.
 */
package resto.core;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import resto.ShutdownListener;
import resto.server.RuntimeContext;
import resto.server.ServerState;

public interface RuntimeManager {


    void loadLicenseWithWait ();

    void shutdown();

    void addShutdownListener( ShutdownListener shutdownListener );

    boolean isWorking();

    boolean isStopped();

    boolean isLicenseCheckEnabled();

    void startupLater( boolean noWait );

    void startupNow( boolean leaveIfActive );

    void assertStarted(RequestProcessingInfo requestProcessingInfo);

    void assertWorking();

    Date getStartTime();

    void switchState( ServerState state );

    ServerState getState();

    Throwable getStartError();

    boolean isStarting();

    boolean isStarted();

    boolean waitStarted();

    /**
     * Declares InterruptedException, so a caller blocked waiting for the state to move on from
     * prevState must handle interruption.
     */
    void awaitChangingState(ServerState prevState, long millis) throws InterruptedException;

    boolean isStartFailed();

    String getCompanyName();

    /**
     * Unlike the next overload, this one takes no TimeUnit, so the implementation decides the unit
     * of initialDelay and delay.
     */
    ScheduledFuture<?> scheduleAtFixedRate( Runnable command, long initialDelay, long delay );

    ScheduledFuture<?> scheduleAtFixedRate( Runnable command, long initialDelay, long delay, TimeUnit unit );

    RuntimeContext getRuntimeContext();

    ScheduledExecutorService getScheduler();

    RestoCoreProperties getProperties();

    void setClientPeriodStartDate( Date clientPeriodStartDate );

}
