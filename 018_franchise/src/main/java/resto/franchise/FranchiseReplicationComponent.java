/*
 * Runs an embedded, persistent ActiveMQ broker that bridges per-connection-group queues to a
 * remote franchise broker, and attaches a text-message listener to each inner group's incoming
 * queue. initialize hands setupBrokerService to a separate thread, which waits for server start,
 * then builds the connection factories, KahaDB store and network connector, starts the broker,
 * opens one connection and session, registers the listeners and finally subscribes a flush
 * listener. The broker, connection, session and template fields are shared state: setup writes
 * them, and stopBrokerService and onShutdown close them. Each listener deserializes the XML text,
 * dispatches it by class to a processor and sends an error message back when processing fails.
 */
package resto.franchise;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.network.DiscoveryNetworkConnector;
import org.apache.activemq.network.NetworkConnector;
import org.apache.activemq.store.PersistenceAdapter;
import org.apache.activemq.store.kahadb.KahaDBPersistenceAdapter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.core.JmsTemplate;

import resto.DisplayableException;
import resto.Err;
import resto.RestoEnvironment;
import resto.RestoException;
import resto.RestoProperties;
import resto.ShutdownListener;
import resto.caller.TerminalSessionImpl;
import resto.config.ServerComponent;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.db.EntitiesDatabaseSynchronizer;
import resto.db.EntityManager;
import resto.db.FlushTaskListener;
import resto.db.Guid;
import resto.franchise.dto.DocFlowMessageDto;
import resto.franchise.dto.ErrorMessageDto;
import resto.franchise.dto.FranchiseRequestDataDto;
import resto.franchise.dto.PingMessageDto;
import resto.franchise.dto.ReplicationWrapperDto;
import resto.monitoring.activity.ActivityManager;
import resto.monitoring.activity.RequestInfo;
import resto.monitoring.activity.RequestInfoFactory;
import resto.replication.ServerInstance;
import resto.rpc.RequestCallIdHelper;
import resto.rpc.ServiceMethodCaller;
import resto.utils.DateUtils;
import resto.utils.log4j.AccessLogger;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

import static com.google.common.collect.Maps.newHashMap;
import static java.lang.Math.min;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static java.util.stream.Collectors.toList;
import static org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace;
import static resto.brand.out.BrandInfo.FZ_MODULE;
import static resto.localization.generated.RestoServerResources.WATCHDOG_FRANCHISE_REPLICATION_UNAVAILABLE;
import static resto.utils.ShutdownLogHelper.logShutdown;

public class FranchiseReplicationComponent implements FranchiseReplicationManager, ServerComponent, ShutdownListener {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Assigned before start is called, so stopBrokerService and onShutdown can also stop a broker
     * whose startup fails afterwards.
     */
    @Nullable
    private BrokerService brokerService;

    @Nullable
    private Connection connection;

    /**
     * Single session on which createListenerImpl creates every consumer; while it is null,
     * createListenerImpl throws a displayable error instead of registering a consumer.
     */
    @Nullable
    private Session session;

    @Nullable
    private JmsTemplate eventQueueJmsTemplate;

    /**
     * Set to true only after setup completes, including the flush subscription; reset to false on
     * setup failure and at the start of stopBrokerService.
     */
    private boolean initialized = false;

    /**
     * Exception from the last failed setup, cleared on success; its cause chain becomes the body
     * and cause of the error thrown when no session exists.
     */
    @Nullable
    private Throwable initializationException;

    @Override
    public void initialize() {
        // Setup blocks in waitStarted until server startup finishes, so it runs on its own thread
        // and initialize returns at once.
        RestoProperties properties = RestoServiceLocator.get(RestoProperties.class);
        if (properties.isFranchiseReplicationEnabled()) {
            new Thread(this::setupBrokerService, "FranchiseReplicationComponent#setupBrokerService").start();
        } else {
            LOG.info("Franchise replication service is disabled");
        }
    }

    private void setupBrokerService() {

        RestoProperties properties = RestoServiceLocator.get(RestoProperties.class);

        LOG.info("Waiting for server to start successfully for franchise replication service");
        boolean isServerStartedSuccessfully = RestoServiceLocator.get(RuntimeManager.class).waitStarted();
        // On a failed start, the method returns without recording an exception, so isInitialized
        // stays false and getInitializationException returns null.
        if (!isServerStartedSuccessfully) {
            LOG.info("Check of server state is not started successfully: Franchise replication service won't be started.");
            return;
        }

        LOG.info("Starting franchise replication service");
        try {
            // Outer groups get neither bridged queues nor listeners; only inner groups are
            // replicated through this broker. The entities are read in a transaction of their own:
            // at the start this runs on a thread of its own.
            final EntityManager em = RestoServiceLocator.get(EntityManager.class);
            final List<ConnectionGroup> activeConnectionGroups = em.callTransacted(() -> em
                    .getAllNotDeletedCopy(ConnectionGroup.class).stream()
                    .filter(group -> !group.isOuter())
                    .collect(toList()), true);

            // Client factory for the in-VM transport to the broker built below; its connection
            // carries the listeners, and the caching wrapper carries the template.
            final ActiveMQConnectionFactory localConnectionFactory = new ActiveMQConnectionFactory();
            localConnectionFactory.setBrokerURL("vm://localhost:7001");
            RedeliveryPolicy redeliveryPolicy = new RedeliveryPolicy();
            // A value of -1 means unlimited redeliveries in ActiveMQ, so a message whose delivery
            // fails is retried without limit rather than moved aside.
            redeliveryPolicy.setMaximumRedeliveries(-1);
            localConnectionFactory.setRedeliveryPolicy(redeliveryPolicy);
            // Synchronous sends make each send wait for the broker's acknowledgement before
            // returning.
            localConnectionFactory.setAlwaysSyncSend(true);
            localConnectionFactory.setUseAsyncSend(false);
            localConnectionFactory.setUserName(properties.getFranchiseBrokerMqUsername());
            localConnectionFactory.setPassword(properties.getFranchiseBrokerMqPassword());

            // Caching wrapper used only by the JmsTemplate; it keeps up to 10 sessions and
            // reconnects after a connection exception.
            final CachingConnectionFactory cachingConnectionFactory = new CachingConnectionFactory();
            cachingConnectionFactory.setTargetConnectionFactory(localConnectionFactory);
            cachingConnectionFactory.setSessionCacheSize(10);
            cachingConnectionFactory.setReconnectOnException(true);

            final BrokerService franchiseBrokerService = new BrokerService();
            // With async start, start() returns before the broker is ready, which is why
            // waitUntilStarted follows the start call.
            franchiseBrokerService.setStartAsync(true);
            String activeMqUri = properties.getFranchiseBrokerMqUrl();

            File localMqDataPath = new File(properties.getFranchiseLocalMqDataPath());
            // Former default data location under the home directory, compared with the configured
            // path to decide on migration.
            File oldDefaultDirectory = RestoServiceLocator.get(RestoEnvironment.class).getRestoHomeFile("franchise-mq-data");

            // Must run before the broker is configured to use the directory, because KahaDB and
            // the tmp storage both live under localMqDataPath.
            validateFranchiseMqDirectory(localMqDataPath, oldDefaultDirectory);

            // Duplex lets the single bridge carry messages in both directions; a static bridge
            // forwards the listed queues without waiting for remote consumer demand.
            NetworkConnector connector = new DiscoveryNetworkConnector(URI.create(activeMqUri));
            connector.setDuplex(true);
            connector.setUserName(properties.getFranchiseBrokerMqUsername());
            connector.setPassword(properties.getFranchiseBrokerMqPassword());
            connector.setStaticBridge(true);
            List<ActiveMQDestination> connectionGroupDestinations = new ArrayList<>();
            // Two queues per group: for connection id X, "replication.rms.X" carries incoming
            // messages consumed here, and "replication.franchise.X" carries outgoing ones; with no
            // inner groups, no destinations are included.
            for (ConnectionGroup cg : activeConnectionGroups) {
                connectionGroupDestinations.add(new ActiveMQQueue(formatFromFranchiseQueueName(cg)));
                connectionGroupDestinations.add(new ActiveMQQueue(formatRmsToFranchiseQueueName(cg)));
            }
            connector.setStaticallyIncludedDestinations(connectionGroupDestinations);
            franchiseBrokerService.setNetworkConnectors(singletonList(connector));
            franchiseBrokerService.setTmpDataDirectory(new File(localMqDataPath, "tmp_storage"));

            PersistenceAdapter kahaPersistenceAdapter = new KahaDBPersistenceAdapter();
            kahaPersistenceAdapter.setDirectory(localMqDataPath);
            franchiseBrokerService.setPersistenceAdapter(kahaPersistenceAdapter);

            // The broker name is tied to the installation id; an empty id fails Validate with
            // IllegalArgumentException, which the catch below records as a setup failure.
            Guid installationId = em.callTransacted(() -> em.getSingleton(ServerInstance.class).getCurrentNode().getInstallationId(), true);
            Validate.isTrue(!Guid.EMPTY.equals(installationId), "Installation id of ServerInstance cannot be empty");
            franchiseBrokerService.setBrokerName(String.format("franchiseBridgedBroker-%s", installationId));
            franchiseBrokerService.setPersistent(true);

            final JmsTemplate franchiseJmsTemplate = new JmsTemplate(cachingConnectionFactory);

            // Fields and the shutdown listener are set before start, so a shutdown during a slow
            // start still reaches onShutdown with the broker known.
            this.brokerService = franchiseBrokerService;
            this.eventQueueJmsTemplate = franchiseJmsTemplate;

            RestoServiceLocator.get(RuntimeManager.class).addShutdownListener(this);

            brokerService.start();
            brokerService.waitUntilStarted();

            // The connection is opened on the raw local factory, not the caching one; with
            // AUTO_ACKNOWLEDGE, a message is acknowledged once onMessage returns normally.
            connection = localConnectionFactory.createConnection();
            connection.start();
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            // Uses the session just created; if any group's listener creation throws, the whole
            // setup is treated as failed.
            activeConnectionGroups.forEach(this::createListenerImpl);
        } catch (Exception e) {
            // Resources already assigned stay in their fields for later cleanup; the return skips
            // the flush subscription and leaves initialized false.
            LOG.error("Franchise replication service not started", e);
            initialized = false;
            initializationException = e;
            return;
        }

        EntitiesDatabaseSynchronizer flushTimer = RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class);
        // The listener is obtained through the service locator's manager rather than from this
        // instance; the boolean result only selects which log line is written.
        boolean flushListenerResult = flushTimer.subscribe(RestoServiceLocator.get(FranchiseReplicationManager.class).createOnFlushListener());

        if (flushListenerResult) {
            LOG.info.format("New FlushTaskListener for FranchiseJmsMessaging subscribed on %s", flushTimer);
        } else {
            LOG.info.format("Using old FlushTaskListener for FranchiseJmsMessaging on %s", flushTimer);
        }


        initialized = true;
        initializationException = null;
    }

    /**
     * Closes the session, then the connection, then the broker, each in its own try block so that
     * one failure does not skip the rest; the broker field and the template are left as they are.
     */
    private void stopBrokerService() {
        initialized = false;
        try {
            LOG.debug.format("Closing session %s...", session);
            if (session != null) {
                session.close();
            }
        } catch (Exception e) {
            LOG.warn.format(e, "Error when closing session %s", session);
        }
        session = null;

        try {
            LOG.debug.format("Closing connection %s...", connection);
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            LOG.warn.format(e, "Error when closing connection %s", connection);
        }
        connection = null;

        try {
            LOG.debug.format("Stopping broker service %s...", brokerService);
            if (brokerService != null) {
                brokerService.stop();
                brokerService.waitUntilStopped();
            }
        } catch (Exception e) {
            LOG.warn.format(e, "Error when closing brokerService %s", brokerService);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public @Nullable Throwable getInitializationException() {
        return initializationException;
    }

    /**
     * Case by case: with equal absolute paths, migration is skipped; if both directories exist, it
     * throws and asks for a manual move; if only the old one exists, it is moved atomically into a
     * newly created parent; if neither exists, nothing is moved. The target is then made to exist
     * as a directory and probed for write access.
     */
    private static void validateFranchiseMqDirectory(@NotNull File newDirectory, @NotNull File oldDirectory) {
        final boolean newDirectoryExists = newDirectory.exists();
        final boolean oldDirectoryExists = oldDirectory.exists();

        // При совпадении directories проверку путей и миграции следует пропустить.
        if (!Objects.equals(oldDirectory.getAbsoluteFile(), newDirectory.getAbsoluteFile())) {
            if (oldDirectoryExists && newDirectoryExists) {
                throw RestoException.format("Please move all files from old directory '%s' to new '%s' and then delete old directory",
                        oldDirectory.getAbsoluteFile(), newDirectory.getAbsoluteFile());
            } else if (oldDirectoryExists) {
                try {
                    RestoServiceLocator.get(RestoEnvironment.class).makeRestoHomeDir(newDirectory.toPath().getParent().toFile().getAbsolutePath());

                    final RestoException move = RestoException.format("Moving franchise temporary directory to new place: %s -> %s",
                            oldDirectory.getAbsoluteFile(), newDirectory.getAbsoluteFile());
                    LOG.warn.stacktrace(move);

                    // Пытаемся выполнить атомарный перенос.
                    Files.move(oldDirectory.toPath(), newDirectory.toPath(), StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException e) {
                    throw RestoException.rethrow(e);
                }
            }
        }

        // Uses the existence flag read before any move, so a freshly migrated directory takes the
        // else branch.
        if (newDirectoryExists) {
            if (!newDirectory.isDirectory()) {
                throw RestoException.format("Path is not a directory: %s", newDirectory.getAbsolutePath());
            }
        } else {
            RestoServiceLocator.get(RestoEnvironment.class).makeRestoHomeDir(newDirectory.getAbsolutePath());
        }

        // Files.createFile fails if test.dat already exists, so a leftover probe file also fails
        // this check.
        File testFile = new File(newDirectory, "test.dat");
        try {
            Files.createFile(testFile.toPath());
        } catch (IOException | SecurityException e) {
            throw RestoException.wrap(e).format("Unable to create an empty test file: %s", testFile.getAbsolutePath());
        }

        try {
            Files.delete(testFile.toPath());
        } catch (IOException | SecurityException e) {
            throw RestoException.wrap(e).format("Unable to delete an empty test file: %s", testFile.getAbsoluteFile());
        }
    }

    /**
     * Rebuilds the whole broker synchronously on the caller's thread, including the wait for
     * server start and the listeners for all inner groups, then attaches a listener for the given
     * group to the new session.
     */
    @NotNull
    @Override
    public MessageListener createListener(ConnectionGroup connectionGroup) {
        stopBrokerService();
        setupBrokerService();

        @NotNull MessageListener listener = createListenerImpl(connectionGroup);
        return listener;
    }

    /**
     * Builds this group's processor map and listener, then registers a consumer on the shared
     * session; a JMSException from queue or consumer creation is wrapped in a RuntimeException.
     */
    @NotNull
    private MessageListener createListenerImpl(ConnectionGroup connectionGroup) {
        MessageListener listener;
        try {
            Guid connectionId = connectionGroup.getConnectionId();
            String queueName = formatFromFranchiseQueueName(connectionGroup);
            LOG.info.format("Creating listener for queue '%s' of %s", queueName, connectionGroup);

            // Lookup uses the exact runtime class of the deserialized object; any other class,
            // subclasses included, finds no processor, and the message is then dropped without an
            // error reply.
            Map<Class, FranchiseIncomingMessageProcessor> incomingMessageProcessors = newHashMap();
            incomingMessageProcessors.put(PingMessageDto.class,
                    new FranchisePingMessageProcessor(connectionGroup));
            incomingMessageProcessors.put(FranchiseRequestDataDto.class,
                    new FranchiseRequestDataProcessor(connectionGroup));
            incomingMessageProcessors.put(ReplicationWrapperDto.class,
                    new FranchiseReplicationIncomingMessageProcessor(connectionGroup));
            incomingMessageProcessors.put(DocFlowMessageDto.class,
                    new FranchiseDocFlowIncomingMessageProcessor(connectionGroup));

            listener = jmsMessage -> {

                // Non-text messages are skipped and, under auto-acknowledge, still acknowledged.
                if (jmsMessage instanceof TextMessage) {
                    // Проверяем, является ли сообщение текстовым

                    // Выдаём request id
                    TextMessage textMessage = (TextMessage)jmsMessage;
                    Guid requestId = RequestCallIdHelper.newRequestId();
                    // The request id goes into the logging context so every log line of this
                    // message shares it; the outer finally clears it.
                    MdcUtils.putRequestToken(requestId.toString(), false);

                    try {
                        // Получение сообщения как строки (xml)
                        String text = textMessage.getText();
                        String textAccessLog = AccessLogger.escapeAndShorten(text);
                        // abbreviate with a width of 10243 leaves text of up to 10243 chars
                        // unchanged and turns longer text into its first 10240 chars plus "...";
                        // for a 15000-char text, the debug line reads "first 10240 of 15000" and
                        // shows that prefix.
                        String textFullLog = StringUtils.abbreviate(text, 10240 + 3);

                        // When trace is enabled, the count is 0 and the body is omitted, because
                        // the trace line below prints the full text.
                        LOG.d(log -> log.format("Received message through queue '%s' (first %d of %d chars, see trace log):%s",
                                queueName, LOG.isTraceEnabled() ? 0 : min(10240, text.length()), text.length(),
                                LOG.isTraceEnabled() ? "" : String.format("%n%s", textFullLog)));
                        LOG.trace.format("Received message through queue '%s' (full xml):%n%s", queueName, text);

                        // Логгирование начала лога
                        AccessLogger.FRANCHISE.logStart(null, queueName, textAccessLog, TerminalSessionImpl.getOpDate(), true);
                        // Timing starts before deserialization, so the duration logged in finally
                        // covers both parsing and processing.
                        long startNanos = System.nanoTime();
                        ServiceMethodCaller.initCurrentCallInfoStatistics();

                        @Nullable Exception processingException = null;
                        @Nullable Object obj = null;

                        try {
                            // Десериализуем полученную строку объект jaxbElement
                            obj = RestoServiceLocator.get(FranchiseSerializer.class).deserialize(new StringReader(text));

                            // Исшем обработчик полученного сообщения
                            FranchiseIncomingMessageProcessor processor = incomingMessageProcessors.get(obj.getClass());
                            // Activity tracking starts only when a processor is found, but
                            // finishTracking in the finally block runs for every message.
                            if (processor != null) {
                                // Логгирование обработчика
                                String processorName = processor.getClass().getSimpleName();
                                RequestInfo requestInfo = RequestInfoFactory.createFranchiseRequest(requestId, connectionId.toString(), processorName, queueName, singletonMap("message", textFullLog));
                                RestoServiceLocator.get(ActivityManager.class).startTracking(requestInfo);

                                // Обрабатываем jaxbElement
                                processor.processMessage(obj);
                            }
                        } catch (Exception processingEx) {
                            // The exception is not rethrown, so the message is acknowledged and
                            // not redelivered; the sender learns of the failure only from the
                            // reply sent below.
                            processingException = processingEx;
                            LOG.error.format(processingEx, "Error processing message from iikoFranchise");

                            // A failed replication is returned with status ERROR and the stack
                            // trace; other payloads, or a parse failure where obj is still null,
                            // produce an ErrorMessageDto carrying the abbreviated text.
                            if (obj instanceof ReplicationWrapperDto) {
                                ReplicationWrapperDto replication = (ReplicationWrapperDto)obj;
                                replication.getTaskObject().setStatus(FranchiseReplicationStatus.ERROR);
                                replication.setErrorMessage(ExceptionUtils.getStackTrace(processingEx));
                                FranchiseJmsMessaging.serializeAndSend(connectionGroup, replication);
                            } else {
                                ErrorMessageDto errorDto = new ErrorMessageDto(textFullLog, ExceptionUtils.getStackTrace(processingEx));
                                FranchiseJmsMessaging.serializeAndSend(connectionGroup, errorDto);
                            }
                        } finally {
                            double durationMs = DateUtils.convertNanosToMillis(System.nanoTime() - startNanos);

                            // Логгируем завершение обработки
                            AccessLogger.FRANCHISE.logCompletion(null, processingException, null, queueName,
                                    textAccessLog, TerminalSessionImpl.getOpDate(), durationMs, ServiceMethodCaller.getCurrentCallInfoStatistics());
                            RestoServiceLocator.get(ActivityManager.class).finishTracking(requestId, durationMs);
                        }
                    } catch(JMSException receiveEx) {
                        // Reached when getText fails, before any timing or tracking starts, so the
                        // error reply carries no message text.
                        LOG.error.format(receiveEx, "Error receiving message from iikoFranchise");
                        ErrorMessageDto errorDto = new ErrorMessageDto(null, ExceptionUtils.getStackTrace(receiveEx));
                        FranchiseJmsMessaging.serializeAndSend(connectionGroup, errorDto);
                    }
                    finally {
                        MdcUtils.forgetContext();
                    }
                }
            };
            // The session is null while setup is still waiting or after it failed; the body is
            // null when no exception was recorded, as when server start failed.
            if (session == null) {
                String message = initializationException == null ? null : RestoException.getAllCausesMessage("\n", initializationException);
                throw DisplayableException.message(WATCHDOG_FRANCHISE_REPLICATION_UNAVAILABLE, FZ_MODULE)
                        .messageBody(message)
                        .code(Err.CONNECT_FRANCHISE)
                        .cause(initializationException);
            }
            Destination queue = session.createQueue(queueName);
            MessageConsumer consumer = session.createConsumer(queue);
            consumer.setMessageListener(listener);
        } catch (JMSException e) {
            throw new RuntimeException("Error while creating iikoFranchise listeners.", e);
        }

        return listener;
    }

    @NotNull
    private static String formatFromFranchiseQueueName(@NotNull ConnectionGroup connectionGroup) {
        return (String.format("replication.rms.%s", connectionGroup.getConnectionId()));
    }

    @NotNull
    private static String formatRmsToFranchiseQueueName(@NotNull ConnectionGroup connectionGroup) {
        return (String.format("replication.franchise.%s", connectionGroup.getConnectionId()));
    }

    @NotNull
    @Override
    public FlushTaskListener createOnFlushListener() {
        // Delegates to FranchiseJmsMessaging; the setup method subscribes the result to the
        // database synchronizer.
        @NotNull FlushTaskListener listener = FranchiseJmsMessaging.createOnFlushListener();
        return listener;
    }

    @Nullable
    @Override
    public JmsTemplate getEventQueueJmsTemplate() {
        return eventQueueJmsTemplate;
    }

    @Override
    public void onShutdown() {
        // Closing the connection also closes its sessions and consumers; the broker is stopped
        // without waiting for completion, and the fields are not reset.
        if (connection != null) {
            logShutdown("Stopping franchise connection...");
            try {
                connection.close();
            } catch (Exception e) {
                logShutdown("Exception while stopping franchise connection: " + getStackTrace(e));
            }
        }

        if (brokerService != null) {
            logShutdown("Stopping franchise JMS broker...");
            try {
                brokerService.stop();
            } catch (Exception e) {
                logShutdown("Exception while stopping franchise JMS broker: " + getStackTrace(e));
            }
        }
    }
}
