/*
 * Consumes commands from a RabbitMQ queue named after the current department's CRM id. Each
 * command runs on a worker pool through the processor registered for its command type, and the
 * JSON result or an error is sent to the response queue the command names. Startup goes
 * initialize, then a background thread, then setupQueueListener. That method checks that exchange
 * is allowed, then opens the channel and registers the consumer under a write lock. Every delivery
 * is parsed on the consumer thread, handed to the pool and acknowledged, and an optional waiter
 * task logs thread dumps while a command runs long. The channel, queue name and shutdown flag are
 * shared between these steps, and destroy sets the flag to stop every retry loop.
 */
package resto.iikonet;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BasicProperties;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.ShutdownListener;
import resto.caller.TerminalSession;
import resto.caller.TerminalSessionImpl;
import resto.config.ServerComponent;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.customer.PersonalDataConsentStatus;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.front.Gender;
import resto.front.User;
import resto.iikobiz.CheckExchange;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikobiz.IikoNetCheckExchangeClient;
import resto.iikonet.checkExchange.IikoBizRestCheckExchangeClient;
import resto.iikonet.survey.PersonalDataConsentStatusSerializer;
import resto.iikonet.survey.SurveyType;
import resto.licensing.ExternalConnectionChecker;
import resto.licensing.LicenseService;
import resto.monitoring.activity.ActivityManager;
import resto.monitoring.activity.RequestInfo;
import resto.monitoring.activity.RequestInfoFactory;
import resto.permissions.UserAuthorizer;
import resto.replication.ServerInstance;
import resto.rpc.RequestCallIdHelper;
import resto.rpc.ServiceMethodCallStatistic;
import resto.rpc.ServiceMethodCaller;
import resto.utils.DateUtils;
import resto.utils.XmlUtil;
import resto.utils.log4j.AccessLogger;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

import tools.rabbitmq.RabbitMqUtils;

/**
 * Server component that owns one consuming channel and also listens for server shutdown so it can
 * close that channel and the broker connection.
 */
public class IikoBizMqReader implements ServerComponent, ShutdownListener
{
    protected final RestoLogger log;

    /**
     * After every fifth failed connect or consume attempt, the retrying thread pauses for
     * MQ_RECONNECTION_WAIT_PERIOD, which is 60 000 ms.
     */
    private static final int MQ_RECONNECTION_ATTEMPTS = 5;
    private static final long MQ_RECONNECTION_WAIT_PERIOD = 60 * 1000;

    @NotNull
    protected final Gson gson;

    /**
     * Supplies the broker connection both for opening the channel and for each response send.
     */
    @NotNull
    private final IikoBizConnectionWorker connectionWorker;
    /**
     * Provides the executor that runs commands and a second executor for the long-task watchdogs.
     */
    private IikoBizThreadPoolContainer tasksWorker;
    /**
     * Static, so it is shared by every instance; in this class only its write lock is taken, which
     * serializes setupQueueListener.
     */
    private static final ReadWriteLock RW_LOCK = new ReentrantReadWriteLock();
    /**
     * Set by establishChannel; used for consuming and acknowledging, and closed by destroy.
     */
    private Channel channel;
    private String queueName;
    /**
     * Checked by the retry loops in establishChannel and createConsumer; once destroy sets it,
     * they stop after the current attempt.
     */
    private boolean shutdown;
    /**
     * Keyed by each processor's service name but looked up by the command type of incoming
     * commands, so the two must match.
     */
    private Map<String, IIikoBizMqRequestProcessor> requestProcessors;

    protected IikoBizMqReader(@NotNull String dateFormat, @NotNull IikoBizConnectionWorker connectionWorker, @NotNull IikoBizThreadPoolContainer threadPoolContainer, @NotNull IIikoBizMqRequestProcessor[] processors)
    {
        this.log = RestoLogger.getLogger(IikoBizMqReader.class);
        this.connectionWorker = connectionWorker;
        this.tasksWorker = threadPoolContainer;
        this.gson = createGson(dateFormat);

        this.requestProcessors = Maps.newHashMap();
        for (IIikoBizMqRequestProcessor processor : processors)
        {
            // When two processors report the same service name, the later one in the array
            // replaces the earlier.
            requestProcessors.put(processor.getServiceName(), processor);
        }
    }

    /**
     * Public and static so other code can build a Gson with the same date format and the custom
     * adapters for the survey type, gender and consent-status types.
     */
    public static Gson createGson(String dateFormat)
    {
        final GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat(dateFormat);
        builder.registerTypeAdapter(SurveyType.class, new SurveyTypeSerializer());
        builder.registerTypeAdapter(Gender.class, new GenderSerializer());
        builder.registerTypeAdapter(PersonalDataConsentStatus.class, new PersonalDataConsentStatusSerializer());
        return builder.create();
    }

    /**
     * A request-processing exception keeps its own code, message and description; any other
     * exception becomes code "500", with the full stack trace as the message and the localized
     * message as the description.
     */
    private static ErrorInfo getErrorInfo(Exception e)
    {
        ErrorInfo errorInfo;
        if( e instanceof IikoBizRequestProcessException)
        {
            IikoBizRequestProcessException requestProcessException = (IikoBizRequestProcessException) e;
            errorInfo = new ErrorInfo(requestProcessException.getCode(), requestProcessException.getMessage(), requestProcessException.getDescription());
        }
        else
        {
            errorInfo = new ErrorInfo("500", ExceptionUtils.getStackTrace(e), e.getLocalizedMessage());
        }
        return errorInfo;
    }


    private void init()
    {
        // When external connections to iiko.Biz are not permitted, no listener thread starts and
        // the queue is never consumed.
        if (!ExternalConnectionChecker.canWorkWithIikoBiz())
        {
            return;
        }
        // Runs on its own thread because setupQueueListener blocks until the server has started
        // and may retry with 60-second pauses.
        new Thread(this::setupQueueListener, "IikoBizMqReader#setupQueueListener").start();
    }

    private void setupQueueListener()
    {
        if (!isCheckExchangePossible())
        {
            return;
        }

        // For a CRM id of abc the queue is "iikonet.abc.universal"; the name is assigned before
        // the lock because establishChannel and createConsumer both read it.
        queueName = String.format("iikonet.%s.universal", LicenseService.processAndGetCrmIdOfCurrentDepartment());

        if (log.isTraceEnabled())
        {
            log.trace(String.format("RabbitMQ: setupQueueListener. Channel exists=%s, isOpen=%s: .", channel != null, isChannelOpen()));
        }

        if (isChannelOpen())
        {
            return; // Connection alive
        }

        // The channel must be established before the consumer is created, since basicConsume and
        // the channel shutdown listener both need it; the shutdown listener is registered last,
        // after a channel exists for destroy to close.
        RW_LOCK.writeLock().lock();
        try
        {
            if (isChannelOpen()) // Double-check
            {
                return; // Connection alive
            }

            // Create new channel, if it wasn't created before
            establishChannel();

            if (log.isTraceEnabled())
            {
                log.trace("RabbitMQ channel was established successfully.");
            }

            // Setup handling logic
            createConsumer();

            // Setup shutdown listener to close all connections etc.
            RestoServiceLocator.get(RuntimeManager.class).addShutdownListener(this);
        }
        finally
        {
            RW_LOCK.writeLock().unlock();
        }
    }

    /**
     * Retries until the consumer is registered or shutdown is set. In the basicConsume call,
     * autoAck is false, the empty tag lets the broker choose one, and noLocal and exclusive are
     * true, so this is the queue's only consumer.
     */
    private void createConsumer()
    {
        int reconnectionAttempt = 0;
        boolean success = false;
        Exception previousException = null;

        while (!shutdown && !success)
        {
            try
            {
                channel.basicConsume(queueName, false, "", true, true, new HashMap<String, Object>(), new DefaultConsumer(channel)
                {
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
                    {
                        // All deliveries go through the exception-catching wrapper, so
                        // handleDelivery itself never throws.
                        handleMessageSafe(envelope, properties, body);
                    }
                });
                // On channel shutdown this listener only logs and sleeps; the code shown does not
                // open a new channel from it.
                channel.addShutdownListener(new ChannelShutdownListener());
                success = true;
            }
            catch (IOException | ShutdownSignalException ex)
            {
                ++reconnectionAttempt;
                processConnectionException(reconnectionAttempt, ex, previousException);
                // Resetting previousException on each fifth attempt makes the first failure after
                // a pause log its full stack trace again. For example, attempt 1 logs fully,
                // attempts 2 to 4 with the same message log one short line each, attempt 5 pauses
                // and resets, and attempt 6 logs fully.
                previousException = (reconnectionAttempt % MQ_RECONNECTION_ATTEMPTS) == 0 ? null : ex;
            }
        }
    }


    /**
     * If handleMessage throws, for example on malformed JSON, the delivery is never acknowledged,
     * because basicAck is its last step; no error response is sent either, since no command was
     * parsed.
     */
    private void handleMessageSafe(Envelope envelope, AMQP.BasicProperties properties, byte[] body)
    {
        try
        {
            handleMessage(envelope, properties, body);
        }
        catch (Exception e)
        {
            // don't rethrow to prevent channel crash
            log.error.format(e, "RabbitMQ error while handling message");
        }
    }

    /**
     * Runs on the consumer thread. It parses and logs the message, puts the proxy user's session
     * on this thread, hands the command to the pool and then acknowledges. The ack therefore means
     * the command was handed off, not that it finished; a command rejected by the pool is only
     * logged in processMessageInThread and still acknowledged here.
     */
    private void handleMessage(Envelope envelope, BasicProperties properties, byte[] body)
            throws IOException
    {
        IikoBizCommand iikoBizCommand = null;
        try
        {
            long startTime = System.nanoTime();

            String correlationId = properties.getCorrelationId();

            // correlationId - пришел не обязательно в формате Guid, поэтому так
            Guid requestId = RequestCallIdHelper.parseOrGenerateRequestId(correlationId);

            MdcUtils.putRequestToken(correlationId, true);
            setIikoBizApiProxyUserForSession();

            // The compressed flag is passed on, so the response is gzipped and encoded the same
            // way as the request.
            boolean isCompressed = GZipUtil.isCompressed(body);
            String message = isCompressed ? GZipUtil.decodeAndDecompress(body) : new String(body, "UTF-8");
            // Only the first 5000 characters go to the logs; a 12 000-character message logs
            // characters 0 to 4999.
            String shortenedMessage = message.substring(0, Math.min(message.length(), 5000));
            log.info(String.format("JMS: got message (%s) (size: %d, compressed: %s) from '%s' %s", correlationId, body.length, isCompressed, queueName, shortenedMessage));
            // Gson parse errors are unchecked and propagate to handleMessageSafe.
            iikoBizCommand = gson.fromJson(message, IikoBizCommand.class);
            long deserializationTime = System.nanoTime()-startTime;
            final IikoBizCommand finalIikoBizCommand = iikoBizCommand;
            // processMessageInThread must run while the proxy session is still set on this thread,
            // because it captures that session for the worker task.
            processMessageInThread(correlationId, requestId, finalIikoBizCommand, shortenedMessage, isCompressed, startTime, deserializationTime);

            channel.basicAck(envelope.getDeliveryTag(), false);
        }
        finally
        {
            // Clears the request token and the session that were set above on the consumer thread,
            // so the next delivery starts without them.
            MdcUtils.forgetContext();
            TerminalSessionImpl.forgetLocally();
        }
    }

    /**
     * Retries until a channel is open and the queue is declared, or shutdown is set. The queue is
     * declared non-durable, non-exclusive and not auto-deleted, with no arguments.
     */
    private void establishChannel()
    {
        int reconnectionAttempt = 0;
        boolean success = false;
        Exception previousException = null;
        while (!shutdown && !success)
        {
            try
            {
                final Connection connection = connectionWorker.getConnection();
                channel = RabbitMqUtils.createChannel(connection);
                channel.queueDeclare(queueName, false, false, false, null);
                success = true;
            }
            catch (IOException | KeyManagementException | NoSuchAlgorithmException | URISyntaxException | TimeoutException | ShutdownSignalException ex)
            {
                ++reconnectionAttempt;
                processConnectionException(reconnectionAttempt, ex, previousException);
                previousException = (reconnectionAttempt % MQ_RECONNECTION_ATTEMPTS) == 0 ? null : ex;
            }
        }
    }

    /**
     * Logs the full exception only when its message differs, ignoring case, from the previous
     * attempt's, otherwise a one-line attempt count. On every multiple of MQ_RECONNECTION_ATTEMPTS
     * it also sleeps on the calling thread.
     */
    private void processConnectionException(int reconnectionAttempt, @NotNull Exception exception, @Nullable Exception previousException)
    {
        if ((previousException != null) && StringUtils.equalsIgnoreCase(exception.getMessage(), previousException.getMessage()))
        {
            log.error.format("Unable to establish RabbitMQ consumer connection: %d", new Object[] {reconnectionAttempt});
        }
        else
        {
            log.error.format(exception, "RabbitMQ error during establishing of the connection/channel", new Object[0]);
        }

        // too many errors, can be a serious connection problem,
        // pause before another series of attempt
        if (reconnectionAttempt % MQ_RECONNECTION_ATTEMPTS == 0)
        {
            log.error.format("Cannot establish RabbitMQ connection: %s attempts have failed, now pause for %s ms...", new Object[] {MQ_RECONNECTION_ATTEMPTS, MQ_RECONNECTION_WAIT_PERIOD});
            try
            {
                Thread.sleep(MQ_RECONNECTION_WAIT_PERIOD);
            }
            catch (InterruptedException e)
            {
                // An interrupt only ends the pause early; the caller's loop goes on with its next
                // attempt.
                log.error.format(e, "InterruptedException while sleeping between RabbitMQ reconnection attempts: %s", new Object[] {e.getMessage()});
            }
        }
    }

    /**
     * Submits the command to the task pool. The worker resolves the processor, runs it in a
     * database session, sends the JSON response, records access-log and activity data, and always
     * clears its thread context. When a long-task threshold is configured, a watchdog on the
     * waiter pool dumps threads while the command is still running.
     */
    private void processMessageInThread(final String correlationId, @NotNull final Guid requestId, final IikoBizCommand iikoBizCommand, String shortenedMessage, final boolean compress, final long startTime, final long deserializationTime)
    {
        // Message is already escaped and shortened (farther its passed to AccessLogger, where 2 conditions above will be broken)
        final String messageToLog = AccessLogger.escapeAndShorten(shortenedMessage);

        // Read on the consumer thread because the worker thread does not have this session; it is
        // installed there with setSession.
        final TerminalSession terminalSession = TerminalSessionImpl.tryGet();
        try
        {
            // todo: дополнительная сигнализация при переполнении очереди
            Future<?> fTask = tasksWorker.getExecutorService().submit(() ->
            {
                RestoServiceLocator.get(BackgroundTaskTracker.class).setTaskName("IikoBizMqReader.processMessageInThread");
                if (log.isTraceEnabled())
                {
                    log.trace("Started processing message with correlationId = " + correlationId);
                }
                MdcUtils.putRequestToken(correlationId, true);
                TerminalSessionImpl.setSession(terminalSession);
                // These fields describe the request to the activity tracker.
                final Map<String, Object> params = new HashMap<>();
                params.put("id", iikoBizCommand.getId());
                params.put("command", iikoBizCommand.getCommand());
                params.put("responseQueue", iikoBizCommand.getResponseQueue());
                params.put("sourceKey", iikoBizCommand.getSourceKey());

                RequestInfo bizRequest = RequestInfoFactory.createBizRequest(requestId, correlationId, iikoBizCommand.getCommandType(), iikoBizCommand.getCommand(), params);

                AccessLogger.IIKO_BIZ.logStart(null, iikoBizCommand.getCommand(), messageToLog, bizRequest.getBeginDate(), true);
                RestoServiceLocator.get(ActivityManager.class).startTracking(bizRequest);
                ServiceMethodCaller.initCurrentCallInfoStatistics();

                Exception exception = null;
                try
                {
                    // Strips code points that are invalid in XML 1.0 before any processor sees the
                    // body.
                    iikoBizCommand.setBody(XmlUtil.cleanNonValidCodePointsForXml10(iikoBizCommand.getBody()));
                    IIikoBizMqRequestProcessor processor = requestProcessors.getOrDefault(iikoBizCommand.getCommandType(), null);
                    // An unknown type, like a type disabled for chains, ends in processException,
                    // which replies with code "500", because IllegalArgumentException is not a
                    // request-processing exception.
                    if (processor == null)
                    {
                        throw new IllegalArgumentException(String.format("Unknown command type %s", iikoBizCommand.getCommandType()));
                    }
                    if (!processor.isEnabledForChain() && ServerInstance.isChain())
                    {
                        throw new IllegalArgumentException(String.format("Command type %s is disabled for chain", iikoBizCommand.getCommandType()));
                    }
                    // in db-mode the command reads the entities in a database session, as a service call does
                    Object response = EntityManager.callInDbSession(() -> processor.onRabbitMqMessage(iikoBizCommand));
                    // A null result sends nothing back; only the completion logging in finally
                    // runs.
                    if (response != null)
                    {
                        final long writeStart = System.nanoTime();
                        String responseBody = gson.toJson(response);
                        // The second argument is false here and true in processException, where
                        // the body is a serialized ErrorInfo.
                        IikoBizResponse bizResponse = new IikoBizResponse(iikoBizCommand.getId(), false, responseBody);
                        final byte[] preparedResponseBody = compress ? GZipUtil.compressAndEncode(gson.toJson(bizResponse)) : gson.toJson(bizResponse).getBytes("UTF-8");
                        // Echoes the incoming correlation id; the error path in processException
                        // uses the command id instead.
                        RabbitMqUtils.sendResponse(this.connectionWorker.getConnection(), iikoBizCommand.getResponseQueue(), correlationId, preparedResponseBody);
                        ServiceMethodCallStatistic.logWriteTime(System.nanoTime()-writeStart);
                        // Deserialization time is recorded only for commands that produce a
                        // response.
                        ServiceMethodCallStatistic.logDeserializationTime(deserializationTime);
                        log.info(String.format("JMS [%s]: response sent (%s) (size: %d, compressed: %s) to '%s' %s", iikoBizCommand.getCommandType(), correlationId, preparedResponseBody.length, compress, iikoBizCommand.getResponseQueue(), responseBody.substring(0, Math.min(responseBody.length(), 5000))));
                    }
                }
                catch (Exception e)
                {
                    exception = e;
                    processException(iikoBizCommand, e, compress);
                }
                finally
                {
                    // Measured from startTime taken in handleMessage, so it includes parsing, the
                    // wait in the pool queue and processing.
                    double durationMs = DateUtils.convertNanosToMillis(System.nanoTime() - startTime);

                    AccessLogger.IIKO_BIZ.logCompletion(
                            null,
                            exception,
                            null,
                            iikoBizCommand.getCommand(),
                            messageToLog,
                            bizRequest.getBeginDate(),
                            durationMs,
                            ServiceMethodCaller.getCurrentCallInfoStatistics()
                    );
                    RestoServiceLocator.get(ActivityManager.class).finishTracking(requestId, durationMs);

                    log.info.format("JMS: request completed. Ttotal = %.2fms; %s.", durationMs, ServiceMethodCaller.getCurrentCallInfoStatistics());
                    // Clears the pooled thread's request token and session so the next task on it
                    // starts without them.
                    MdcUtils.forgetContext();
                    TerminalSessionImpl.forgetLocally();
                }

                if (log.isTraceEnabled())
                {
                    log.trace("Finished processing message with correlationId = " + correlationId);
                }
            });

            RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);
            Long longTaskDurability = restoProperties.getLongApiTaskDurability();
            boolean showLocks = restoProperties.isThreadDumpShowLocks();

            // With no long-task threshold configured, no watchdog is submitted.
            if (longTaskDurability != null)
            {
                tasksWorker.getWaiterExecutorService().submit(() ->
                {
                    RestoServiceLocator.get(BackgroundTaskTracker.class).setTaskName("IikoBizMqReader.getResult");
                    try
                    {
                        MdcUtils.putRequestToken(correlationId, true);
                        // If the task ends within longTaskDurability milliseconds, the watchdog
                        // just returns.
                        fTask.get(longTaskDurability, TimeUnit.MILLISECONDS);
                    }
                    catch (TimeoutException ignored) // task didn't finish within longTaskDurability
                    {
                        StopWatch sw = new StopWatch();
                        sw.start();
                        // With a 30 000 ms threshold and a 10 000 ms period, dumps are logged at
                        // about 30 s, 40 s and 50 s and so on, each labelled with the threshold
                        // plus the stopwatch time, until the task is done.
                        IikoBizMqReaderThreadDump.logThreadDump(log, correlationId, longTaskDurability + sw.getTime(), showLocks);
                        long threadDumpPeriod = restoProperties.getLongApiTaskThreadDumpPeriod();
                        while (!fTask.isDone())
                        {
                            try
                            {
                                Thread.sleep(threadDumpPeriod);
                            }
                            catch (InterruptedException e)
                            {
                                log.warn.format("Interrupted exception on waiting for task is done.");
                            }
                            IikoBizMqReaderThreadDump.logThreadDump(log, correlationId, longTaskDurability + sw.getTime(), showLocks);
                        }
                        sw.stop();
                    }
                    catch (InterruptedException | ExecutionException ignored) { }
                    finally
                    {
                        MdcUtils.forgetContext();
                    }
                });
            }
        }
        catch (RejectedExecutionException ignored)
        {
            log.error.format("Cannot process command %s from iiko.Biz: both thread pool and work queue are saturated.", iikoBizCommand.getId());
        }
    }

    /**
     * Authorizes a new terminal session as the predefined delivery user, with client type
     * "RESTAPI", and sets it as the current session.
     */
    private static void setIikoBizApiProxyUserForSession()
    {
        // in db-mode the user is read in a database session; each transaction of the command takes its own instance of it
        if (RestoServiceLocator.DB_MODE && !HibernateSession.isOpened())
        {
            // The nested call finds the Hibernate session open inside the transaction, so it takes
            // the second branch instead of recursing again.
            RestoServiceLocator.get(EntityManager.class).runTransacted(IikoBizMqReader::setIikoBizApiProxyUserForSession);
            return;
        }
        User user = RestoServiceLocator.get(EntityManager.class).getStrict(User.class, PredefinedGuids.USER_DELIVERY.getId());
        TerminalSessionImpl session = new TerminalSessionImpl();
        session.back().authorize(new UserAuthorizer(user));
        session.setClientType("RESTAPI");
        TerminalSessionImpl.setSession(session);
    }

    /**
     * Blocks until the server has started. ALLOWED, CHECK_DISABLED and UNKNOWN all let the
     * consumer start; only NOT_ALLOWED or a failed start stop it, and any other constant throws.
     */
    private boolean isCheckExchangePossible()
    {
        boolean isServerStartedSuccessfully = RestoServiceLocator.get(RuntimeManager.class).waitStarted();
        if (!isServerStartedSuccessfully)
        {
            log.info("JMS: Check of server state is not started successfully: MQ consumer won't be started.");
            return false;
        }

        // The CRM id is used only in the log lines below.
        String crmIdNotNull = IikoBizRestCheckExchangeClient.getCrmIdNotNull();
        IikoNetCheckExchangeClient checkExchangeMqClient = RestoServiceLocator.getInstance().getService(IikoNetCheckExchangeClient.class, "iikoBizCheckExchangeClient");
        CheckExchange result = checkExchangeMqClient.checkExchangeIsPossible();
        if (result == CheckExchange.ALLOWED)
        {
            log.info(String.format("JMS: Exchange with iiko.Biz is allowed (clientId = %s): starting MQ consumer...", crmIdNotNull));
            return true;
        }
        if (result == CheckExchange.CHECK_DISABLED)
        {
            log.info("JMS: Check of exchange with iiko.Biz is disabled: starting MQ consumer...");
            return true;
        }
        if (result == CheckExchange.UNKNOWN)
        {
            log.info(String.format("JMS: Check of exchange with iiko.Biz failed (clientId = %s): starting MQ consumer...", crmIdNotNull));
            return true;
        }
        if (result == CheckExchange.NOT_ALLOWED)
        {
            log.info(String.format("JMS: Exchange with iiko.Biz is not allowed (clientId = %s): MQ consumer won't be started.", crmIdNotNull));
            return false;
        }
        throw new EnumConstantNotPresentException(CheckExchange.class, result.toString());
    }

    /**
     * Logs the failure and, when the command is known, replies with an error envelope; a failure
     * to send that reply is logged and not rethrown.
     */
    private void processException(@Nullable IikoBizCommand iikoBizCommand, Exception originalException, boolean compress)
    {
        log.error.format(originalException, "JMS unexpected error");
        ErrorInfo errorInfo = getErrorInfo(originalException);
        if (iikoBizCommand != null)
        {
            try
            {
                IikoBizResponse bizResponse = new IikoBizResponse(iikoBizCommand.getId(), true, gson.toJson(errorInfo));
                // The reply is compressed the same way as the request.
                RabbitMqUtils.sendResponse(this.connectionWorker.getConnection(), iikoBizCommand.getResponseQueue(), iikoBizCommand.getId().toString(), compress ? GZipUtil.compressAndEncode(gson.toJson(bizResponse)) : gson.toJson(bizResponse).getBytes("UTF-8"));
            }
            catch (IOException | TimeoutException | URISyntaxException | NoSuchAlgorithmException | KeyManagementException e)
            {
                log.error.format(e, "Exception while sending report about error (compressed: %s)", new Object[] {compress});
            }
        }

        // For exceptions other than request-processing ones, this message is the full stack trace.
        log.error.format("JMS message: %s", new Object[]{errorInfo.getMessage()});
    }

    private void destroy()
    {
        // Set before closing, so a retry loop still running stops after its current attempt.
        this.shutdown = true;
        if (this.log.isDebugEnabled())
        {
            this.log.debug("Shutting down listener...");
        }
        try
        {
            // This method runs as a registered shutdown listener only after setupQueueListener has
            // established a channel.
            this.channel.close();
        }
        catch (IOException | TimeoutException e)
        {
            this.log.error.format(e, "Exception while closing channel for listener");
        }
        // The connection is closed after the channel created on it.
        connectionWorker.closeConnection();
    }

    /**
     * Returns at once; connecting and consuming happen on the thread started by init.
     */
    public void initialize()
    {
        this.init();
    }

    /**
     * Called through the RuntimeManager listener that setupQueueListener registers.
     */
    public void onShutdown()
    {
        this.destroy();
    }

    /**
     * False before the first channel exists, and after the broker or destroy closes it.
     */
    public boolean isChannelOpen()
    {
        return channel != null && channel.isOpen();
    }

    /**
     * Runs on the thread that reports the channel shutdown, logs the cause at debug level and then
     * blocks it for 60 000 ms; an interrupt during that wait is rethrown as a RestoException.
     */
    public class ChannelShutdownListener implements com.rabbitmq.client.ShutdownListener
    {
        @Override
        public void shutdownCompleted(ShutdownSignalException cause)
        {
            if (IikoBizMqReader.this.log.isDebugEnabled())
            {
                IikoBizMqReader.this.log.debug("RabbitMQ channel was shut down.", cause);
            }

            try
            {
                Thread.sleep(MQ_RECONNECTION_WAIT_PERIOD);
            }
            catch (InterruptedException e)
            {
                throw RestoException.rethrow(e);
            }
        }
    }
}
