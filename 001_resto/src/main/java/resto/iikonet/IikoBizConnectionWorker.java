/*
 * Lazily creates and caches a single RabbitMQ connection and the factory behind it, each guarded
 * by its own read-write lock with a check-then-recheck pattern. On first need, getConnection
 * builds the factory through getFactory, which calls createFactory (inside a database transaction
 * in DB mode). The factory turns on automatic connection and topology recovery, retries consumer
 * recovery on every failure, logs driver errors through a nested handler, and sends client
 * properties that identify this server. closeConnection drops the cached connection so the next
 * getConnection opens a new one, while the factory stays cached.
 */
package resto.iikonet;

import com.google.common.collect.Maps;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ExceptionHandler;
import com.rabbitmq.client.TopologyRecoveryException;
import com.rabbitmq.client.impl.recovery.TopologyRecoveryRetryHandlerBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import resto.RestoProperties;
import resto.config.ServerInfo;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.licensing.LicenseService;
import resto.utils.exceptions.BaseRabbitMqExceptionHandler;
import resto.utils.log4j.RestoLogger;

public class IikoBizConnectionWorker {

    private static RestoLogger log = RestoLogger.getLogger(IikoBizConnectionWorker.class);

    /**
     * Guards the connection field; being static, one lock is shared by every instance of the
     * class.
     */
    private static final ReadWriteLock RW_LOCK = new ReentrantReadWriteLock();
    /**
     * Taken while RW_LOCK's write lock is already held (getConnection calls getFactory), so the
     * lock order is RW_LOCK first, then this one.
     */
    private static final ReadWriteLock FACTORY_RW_LOCK = new ReentrantReadWriteLock();

    /**
     * Passed to the driver as the delay between automatic recovery attempts.
     */
    private final long rabbitMqNetworkRecoveryInterval;
    private final String uriString;

    /**
     * Built once, on the first connection request, and reused afterwards, including after
     * closeConnection.
     */
    private ConnectionFactory factory = null;
    /**
     * Null until the first getConnection and again after closeConnection.
     */
    private Connection connection;

    private final ExceptionHandler exceptionHandler = new RabbitMqExceptionHandler();

    public IikoBizConnectionWorker(RestoProperties restoProperties) {
        this.rabbitMqNetworkRecoveryInterval = restoProperties.getRabbitMqNetworkRecoveryInterval();
        this.uriString = restoProperties.getRabbitMqUri();
    }

    public Connection getConnection() throws KeyManagementException, TimeoutException,
            NoSuchAlgorithmException, IOException, URISyntaxException {
        RW_LOCK.readLock().lock();
        try {
            if (connection != null) {
                // Connection is already created or reopened by the driver
                return connection;
            }
        } finally {
            RW_LOCK.readLock().unlock();
        }

        // A read lock cannot be upgraded, so it is released first; the null check is then repeated
        // under the write lock because another thread may have created the connection in the gap.
        RW_LOCK.writeLock().lock();
        try {
            if (connection != null) {
                // Connection was created by another thread in this moment
                return connection;
            }

            // If here then we need to create the connection
            connection = getFactory().newConnection();

            if (log.isTraceEnabled()) {
                log.trace("RabbitMQ connection is successfully created.");
            }
        } finally {
            RW_LOCK.writeLock().unlock();
        }

        return connection;
    }

    public String getUriString() {
        return uriString;
    }

    /**
     * Closes and clears the reference, so a later call to getConnection creates a new
     * connection.
     */
    public void closeConnection() {
        RW_LOCK.writeLock().lock();
        try {
            // Only an open connection is closed; a null or already closed one is simply dropped.
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        } catch (IOException e) {
            // Close failures are logged rather than thrown, so callers can always treat the
            // connection as discarded.
            log.error.format(e, "Exception while closing connection");
        } finally {
            // Clearing the field in finally means the reference is dropped even when close fails.
            connection = null;
            RW_LOCK.writeLock().unlock();
        }
    }

    /**
     * Synchronously returns the pre-created connection factory
     * if it is already created or builds new connection factory otherwise.
     */
    private ConnectionFactory getFactory() throws NoSuchAlgorithmException, KeyManagementException, URISyntaxException {
        // Same pattern as getConnection: a shared read for the common case, then a recheck under
        // the write lock before building.
        FACTORY_RW_LOCK.readLock().lock();
        try {
            if (factory != null) {
                return factory;
            }
        } finally {
            FACTORY_RW_LOCK.readLock().unlock();
        }

        FACTORY_RW_LOCK.writeLock().lock();
        try {
            if (factory != null) {
                return factory;
            }

            // in db-mode the client properties read the department in a database session
            factory = RestoServiceLocator.DB_MODE ? RestoServiceLocator.get(EntityManager.class).callTransacted(this::createFactory) : createFactory();
        } finally {
            FACTORY_RW_LOCK.writeLock().unlock();
        }

        return factory;
    }

    /**
     * Builds new connection factory.
     *
     * NB: Not thread-safe method. Always use it with Write lock, simultaneous access to this method should be avoided
     */
    private ConnectionFactory createFactory() throws URISyntaxException, NoSuchAlgorithmException, KeyManagementException {

        URI uri = URI.create(uriString);
        ConnectionFactory fac = new ConnectionFactory();
        // setUri takes the host, port, credentials and virtual host from the URI and declares the
        // URI and TLS exceptions passed on from here.
        fac.setUri(uri);

        // With recovery enabled, the driver reopens the connection and its channels after a
        // network failure, waiting the configured interval between attempts.
        fac.setAutomaticRecoveryEnabled(true);
        fac.setNetworkRecoveryInterval(this.rabbitMqNetworkRecoveryInterval);

        // Enable topology recovery
        fac.setTopologyRecoveryEnabled(true);

        // Set error handler
        fac.setExceptionHandler(this.exceptionHandler);

        // Starts from the driver's defaults, so the added keys extend them rather than replace
        // them.
        fac.setClientProperties(getClientProperties(fac.getClientProperties()));

        // Always retry consumer recovery
        fac.setTopologyRecoveryRetryHandler(
                new TopologyRecoveryRetryHandlerBuilder()
                        .consumerRecoveryRetryCondition((c, e) -> true)
                        .build());

        return fac;
    }

    private static Map<String, Object> getClientProperties(Map<String, Object> defaultClientProperties) {
        Map<String, Object> clientProperties = Maps.newHashMap();

        // Keys added after this copy override any default entries with the same name.
        clientProperties.putAll(defaultClientProperties);

        // Add some of our data to the client properties
        try {
            // Any failure, checked or runtime, is replaced by a fixed placeholder, so licensing
            // problems never stop the factory from being built.
            String crmId = LicenseService.processAndGetCrmIdOfCurrentDepartment();
            clientProperties.put("crmId", crmId);
        } catch (Exception ignored) {
            clientProperties.put("crmId", "Impossible to get crmId");
        }

        // These values travel to the broker with the connection handshake, which makes this
        // server's connection identifiable there.
        ServerInfo info = ServerInfo.newInstance();
        clientProperties.put("rmsVersion", info.getVersion());
        clientProperties.put("computerName", info.getComputerName());
        clientProperties.put("serverName", info.getServerName());

        return clientProperties;
    }

    /**
     * Each override calls the base handler first and only adds logging on top of it.
     */
    private static class RabbitMqExceptionHandler extends BaseRabbitMqExceptionHandler implements ExceptionHandler {
        @Override
        public void handleUnexpectedConnectionDriverException(final Connection conn, final Throwable throwable) {
            super.handleUnexpectedConnectionDriverException(conn, throwable);

            // The full stack trace is logged only at trace level; debug level gets only the
            // message.
            if (log.isTraceEnabled()) {
                log.trace("RabbitMQ connection problem", throwable);
            } else if (log.isDebugEnabled()) {
                log.debug(String.format("RabbitMQ connection problem: %s (see trace for details).", throwable.getMessage()));
            }
        }

        @Override
        public void handleTopologyRecoveryException(final Connection conn, final Channel ch,
                                                    final TopologyRecoveryException exception) {
            super.handleTopologyRecoveryException(conn, ch, exception);

            // Returning early avoids building the formatted message when trace output is off.
            if (!log.isTraceEnabled()) {
                return;
            }

            log.trace(String.format("Caught an exception when recovering topology for channel %d%n%s",
                    ch.getChannelNumber(), exception.getMessage()), exception);
        }

        @Override
        public void handleChannelRecoveryException(final Channel ch, final Throwable exception ) {
            super.handleChannelRecoveryException(ch, exception);
            // Failures to recover a channel are always logged as errors, whatever the log level.
            log.error.format(exception, "RabbitMQ could not recover channel %d.", ch.getChannelNumber());
        }
    }
}
