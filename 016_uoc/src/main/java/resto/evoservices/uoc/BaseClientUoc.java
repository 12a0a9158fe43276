/*
 * Registers this server with a remote UOC service over HTTP, then keeps its entities in sync on a
 * repeating schedule. registerInUoc asks the handshake endpoint for settings. If that works, it
 * stores the schedule period and web address in the UocReplicationState and starts the update
 * chain. If the server is not found, it posts the full entity set and then fetches settings again.
 * Each update task fetches settings again, picks the revision to rebuild entities from, posts them
 * and reschedules itself in a finally block. Retries, update runs and password saves all share one
 * static executor, and handshakes are serialized on a static lock, so this holds across every
 * instance.
 */
package resto.evoservices.uoc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.jetbrains.annotations.NotNull;

import resto.NamedThreadFactory;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.core.threadpool.ActivityExecutors;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.evoservices.uoc.dto.BaseServerUocDto;
import resto.evoservices.uoc.handshake.ExceptionTypeUoc;
import resto.evoservices.uoc.handshake.SettingsRequest;
import resto.evoservices.uoc.handshake.SettingsResponse;
import resto.evoservices.uoc.handshake.SettingsResponseWrapper;
import resto.front.deliveryLogistics.service.DeliveryLogisticSerializer;
import resto.replication.ServerChangeSetHolder;
import resto.replication.UocReplicationState;
import resto.replication.dao.ReplicationDao;
import resto.scripts.RestoUserDetailsService;
import resto.uoc.ConnectionTestResult;
import resto.utils.log4j.RestoLogger;

/**
 * The type parameter is the DTO that the builder produces. It is posted as JSON, and its revision
 * is stored as the last uploaded revision.
 */
public class BaseClientUoc<ServerUocDto extends BaseServerUocDto> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Shared by every instance. It is used only in fetchUpdateSettings, and only while LOCK is
     * held.
     */
    private static final HttpClient HTTP_CLIENT = UocHelper.buildHttpClient();
    /**
     * Ensures that only one handshake request and its response reading run at a time across all
     * instances.
     */
    private static final Object LOCK = new Object();
    /**
     * Created with one thread, so the registration retries, the update runs and the password saves
     * queued here run one after another, never in parallel.
     */
    private static final ScheduledExecutorService EXECUTOR_SERVICE = ActivityExecutors.newScheduledThreadPoolExecutor(1, NamedThreadFactory.singleDaemon("UocEntitiesUpdate"));

    /**
     * Built per instance with a fixed date format and Guid adapters, so request and response
     * bodies use the same JSON shape.
     */
    private final Gson gson;
    /**
     * Relative path appended to the registration URL. The same endpoint receives both the first
     * registration post and every periodic upload.
     */
    private final String updateRegisterPath;
    private final BuilderUoc<ServerUocDto> builder;

    public BaseClientUoc(@NotNull String updateRegisterPath, @NotNull BuilderUoc<ServerUocDto> builder) {
        super();
        this.gson = buildGson();
        this.updateRegisterPath = updateRegisterPath;
        this.builder = builder;
    }

    /**
     * The base URL and the relative path are joined as plain strings, so the configured
     * registration URL must already end with whatever separator the service expects.
     */
    private String getUocUpdateRegisterPath() {
        return RestoServiceLocator.get(RestoProperties.class).getUocRegistrationUrl() + updateRegisterPath;
    }


    private static String getUocHandshakePath() {
        return RestoServiceLocator.get(RestoProperties.class).getUocRegistrationUrl() + "handshake";
    }

    private static String getUocConfirmPasswordsPath() {
        return RestoServiceLocator.get(RestoProperties.class).getUocRegistrationUrl() + "confirmPasswords";
    }

    /**
     * Returns without waiting. If registration is disabled, returns false or throws, one retry is
     * queued ten minutes later. Only a true result from tryRegisterInUoc ends the retry chain,
     * because from then on the scheduled update tasks take over.
     */
    public void registerInUoc() {
        try {
            // If registration is disabled, the settings handshake is skipped, but the retry is
            // still scheduled, so the check repeats every 10 minutes. In db-mode both read the
            // entities in a database session, as a service call does.
            if (!EntityManager.callInDbSession(() -> UocHelper.registrationEnable().getFirst() && tryRegisterInUoc())) {
                delayRegisterInUoc();
            }
        } catch (Exception e) {
            LOG.warn.format(e, "Unexpected error happened while register in UOC");
            delayRegisterInUoc();
        }
    }
    /**
     * Schedules a single one-shot task rather than a periodic one. The task calls registerInUoc
     * again, which schedules the next retry itself if it fails, forming a chain with a fixed
     * ten-minute gap.
     */
    private void delayRegisterInUoc() {
        int delay = 10;
        LOG.info(String.format("Trying to register in UOC one more time in %d minutes", delay));
        EXECUTOR_SERVICE.schedule(() -> {
            RestoServiceLocator.get(BackgroundTaskTracker.class).setTaskName("BaseClientUoc.registerInUoc");
            registerInUoc();
        }, delay, TimeUnit.MINUTES);
    }
    /**
     * Only performs a handshake and reports the outcome; it changes no stored state. The message
     * is the exception type, or an empty string when there is none. A transport failure shows up
     * as UNKNOWN_ERROR, because fetchUpdateSettings never returns null.
     */
    public ConnectionTestResult checkRegistrationInUoc() {
        SettingsResponseWrapper wrapper = fetchUpdateSettings();
        return new ConnectionTestResult(wrapper.isSuccess(), wrapper.getExceptionType() != null ? wrapper.getExceptionType().toString() : "");
    }

    /**
     * Returns true when the server is already known, with settings received, or when the
     * registration post succeeds. It returns false when the server is already registered under
     * this crmId, when the registration post fails, or on any other error, so the caller retries.
     */
    private boolean tryRegisterInUoc() {
        ReplicationDao replicationDao = RestoServiceLocator.get(ReplicationDao.class);
        UocReplicationState state = replicationDao.getUocReplicationState();
        SettingsResponseWrapper settingsResponse = fetchUpdateSettings();
        if (settingsResponse.isSuccess()) {
            int schedulePeriod = settingsResponse.getSchedulePeriodInMinutes(state.getSchedulePeriodInMinutes());
            String iikoWebAddress = settingsResponse.getIikoWebAddress(state.getIikoWebAddress());
            LOG.info(String.format("correlationId: [%s] schedulePeriodInMinutes: [%s] iikoWebAddress: [%s]. Successfully got settings from UOC.",
                    settingsResponse.getCorrelationId(), schedulePeriod, iikoWebAddress));
            // The state entity is changed inside a transaction so the new period and address are
            // persisted and survive a restart.
            RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                state.setSchedulePeriodInMinutes(schedulePeriod);
                state.setIikoWebAddress(iikoWebAddress);
            });
            // This is the only place on the known-server path that starts the update chain; after
            // this, each update task schedules the next one.
            scheduleUpdateTask(settingsResponse.getCorrelationId(), schedulePeriod);

            updateOverriddenPasswords(settingsResponse);

            return true;
        } else if (settingsResponse.getExceptionType() != null && settingsResponse.getExceptionType() == ExceptionTypeUoc.RMS_NOT_FOUND) {
            LOG.info(String.format("correlationId: [%s]. Current server not found in UOC. Starting registration in UOC.",
                    settingsResponse.getCorrelationId()));
            // The builder is called without settings or a revision here, unlike in the update
            // task, to produce the payload for a first registration.
            ServerUocDto serverUocEntities = builder.build();
            String correlationId = Guid.next().format();
            LOG.info(String.format("correlationId: [%s]. Sending registration request to UOC: entities: %s", correlationId, serverUocEntities));

            // Registration gets five attempts, while the periodic upload gets one, since a failed
            // registration only retries ten minutes later.
            if (sendRequest(getUocUpdateRegisterPath(), correlationId, 5, gson.toJson(serverUocEntities))) {
                LOG.info(String.format("correlationId: [%s]. Successful registration in UOC: entities: %s", correlationId, serverUocEntities));
                // The revision is stored only after the post succeeds, so the next update task
                // compares the remote revision against what was actually registered.
                RestoServiceLocator.get(EntityManager.class).runTransacted(() -> state.setLastRevision(serverUocEntities.getRevision()));
                int schedulePeriod = settingsResponse.getSchedulePeriodInMinutes(state.getSchedulePeriodInMinutes());
                // The period comes from the failed handshake wrapper, with the stored period
                // passed in. The update is logged under the registration's own correlation id.
                scheduleUpdateTask(correlationId, schedulePeriod);
                LOG.info(String.format("correlationId: [%s] Try get settings after registration from UOC.",
                        settingsResponse.getCorrelationId()));
                // A second handshake, now that the server is registered, to pick up the web
                // address. If it fails, the method still returns true, because registration
                // succeeded and the update chain is already scheduled.
                SettingsResponseWrapper settingsResponseWithWebAddress = fetchUpdateSettings();
                if (settingsResponseWithWebAddress.isSuccess()) {
                    String iikoWebAddress = settingsResponseWithWebAddress.getIikoWebAddress(state.getIikoWebAddress());
                    LOG.info(String.format("correlationId: [%s] iikoWebAddress: [%s]. Successfully got settings after registration from UOC.",
                            settingsResponse.getCorrelationId(), iikoWebAddress));
                    RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                        state.setIikoWebAddress(iikoWebAddress);
                    });

                    updateOverriddenPasswords(settingsResponseWithWebAddress);
                } else {
                    LOG.info(String.format("correlationId: [%s]. Failed get settings after registration from UOC.",
                            correlationId));
                }


                return true;
            } else {
                LOG.info(String.format("correlationId: [%s]. Failed registration in UOC: entities: %s", correlationId, serverUocEntities));
            }
        } else if (settingsResponse.getExceptionType() != null && settingsResponse.getExceptionType() == ExceptionTypeUoc.RMS_ALREADY_REGISTERED) {
            LOG.warn.format("correlationId: [%s]. Server with given crmId has already registered in UOC.", settingsResponse.getCorrelationId());
        } else {
            LOG.warn.format("correlationId: [%s]. Could not connect to UOC by unknown reason", settingsResponse.getCorrelationId());
        }
        return false;
    }

    private void scheduleUpdateTask(String correlationId, int schedulePeriodInMinutes) {
        LOG.info(String.format("correlationId: [%s]. Scheduling next UOC update in %d minutes", correlationId, schedulePeriodInMinutes));
        // One-shot scheduling; the repetition comes from the finally block of the task itself.
        EXECUTOR_SERVICE.schedule(entitiesUpdateTask(), schedulePeriodInMinutes, TimeUnit.MINUTES);
    }

    /**
     * Builds the update task. It writes the settings first, then picks a revision, builds the
     * upload, stores its revision, posts it, and finally schedules the next run.
     */
    private Runnable entitiesUpdateTask() {
        final Runnable task = () -> {
            RestoServiceLocator.get(BackgroundTaskTracker.class).setTaskName("BaseClientUoc.entitiesUpdateTask");
            ReplicationDao replicationDao = RestoServiceLocator.get(ReplicationDao.class);
            UocReplicationState state = replicationDao.getUocReplicationState();
            SettingsResponseWrapper settingsResponse = fetchUpdateSettings();

            try {
                // The period and address are written even when the handshake failed; the wrapper
                // getters receive the stored values in that case.
                int schedule = settingsResponse.getSchedulePeriodInMinutes(state.getSchedulePeriodInMinutes());
                String iikoWebAddress = settingsResponse.getIikoWebAddress(state.getIikoWebAddress());
                RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                    state.setSchedulePeriodInMinutes(schedule);
                    state.setIikoWebAddress(iikoWebAddress);
                });
                if (settingsResponse.isSuccess()) {
                    final SettingsResponse response = settingsResponse.getResponse();
                    Objects.requireNonNull(response, "Successful settings response has no settings");

                    updateOverriddenPasswords(settingsResponse);

                    int remoteRevision = response.getLastRevision();
                    int localRevision = state.getLastRevision();
                    // Chooses where to rebuild from. With local 40 and remote 55, the result is
                    // ROOT_REVISION with forced set to true, a full upload. With remote 30 and
                    // local 40, the result is 30, so everything changed since 30 is sent;
                    // Integer.min already gives 30 here, and the branch adds only the warning.
                    // With both equal to 40, the result is 40.
                    int maxRevision = Integer.min(remoteRevision, localRevision);
                    boolean forced = false;
                    if (localRevision < remoteRevision) {
                        // Если localRevision < remoteRevision, то включать полную загрузку:
                        // передавать -1 как maxRevision и forced = true
                        maxRevision = BuilderUoc.ROOT_REVISION;
                        forced = true;
                        LOG.warn.format("Local revision is less than remote revision, using -1 (local server was rolled back?): %d < %d ",
                                localRevision, remoteRevision);
                    } else if (remoteRevision < localRevision) {
                        // Если remoteRevision < localRevision, то использовать remoteRevision,
                        // т.е. заливать в UOC все реквизиты, что изменились с момента remoteRevision
                        maxRevision = remoteRevision;
                        LOG.warn.format("Remote revision is less than local revision: %d < %d ",
                                remoteRevision, localRevision);
                    }

                    // The settings response goes to the builder together with the chosen revision
                    // and the forced flag.
                    ServerUocDto upload = builder.build(settingsResponse.getResponse(), maxRevision, forced);

                    // The revision is stored before sending, so a failed send still advances the
                    // local revision. The next run then sees the remote revision below the local
                    // one and uploads from the remote revision.
                    RestoServiceLocator.get(EntityManager.class).runTransacted(() -> state.setLastRevision(upload.getRevision()));

                    String correlationId = Guid.next().format();

                    LOG.info(String.format("correlationId: [%s]. Sending entities to UOC: entities: %s", correlationId, upload));
                    // Only one attempt, because the task runs again after the next period anyway.
                    if (sendRequest(getUocUpdateRegisterPath(), correlationId,1, gson.toJson(upload))) {
                        LOG.info(String.format("correlationId: [%s]. Successfully send entities to UOC: entities: %s", correlationId, upload));
                    } else {
                        LOG.info(String.format("correlationId: [%s]. Could not send entities to UOC: entities: %s", correlationId, upload));
                    }
                } else {
                    LOG.warn.format("correlationId: [%s]. Failed to get settings from UOC in entitiesUpdateTask",
                            settingsResponse.getCorrelationId());
                }
            } catch (Exception e) {
                LOG.error(String.format("correlationId: [%s]. Unexpected error during sync entities with UOC.", settingsResponse.getCorrelationId()), e);
                // Rethrown after logging. The finally block still runs first, so the next run is
                // scheduled even though this one failed.
                throw e;
            } finally {
                // Uses the period on the same state object set earlier in this run, or the
                // previous stored period if an exception came before that write.
                scheduleUpdateTask(settingsResponse.getCorrelationId(), state.getSchedulePeriodInMinutes());
            }
        };
        // in db-mode the task reads the entities in a database session, as a service call does
        return () -> EntityManager.runInDbSession(task);
    }

    /**
     * Each call returns a newly wrapped task. Running it schedules a further run in its finally
     * block, so every external run starts another repeating chain alongside the one already
     * scheduled.
     */
    public Runnable getEntitiesUpdateTask() {
        return entitiesUpdateTask();
    }

    /**
     * Request body for the confirmPasswords endpoint. Gson serializes the two fields, the server
     * fingerprint and the hash of the saved password hashes.
     */
    private static class ConfirmPasswords {
        private @NotNull ServerFingerPrintsDto serverFingerPrints;
        private @NotNull String passwordHashesHash;

        private ConfirmPasswords(@NotNull ServerFingerPrintsDto serverFingerPrints,
                @NotNull String passwordHashesHash) {
            this.serverFingerPrints = serverFingerPrints;
            this.passwordHashesHash = passwordHashesHash;
        }

        public @NotNull ServerFingerPrintsDto getServerFingerPrints() {
            return serverFingerPrints;
        }

        public void setServerFingerPrints(
                @NotNull ServerFingerPrintsDto serverFingerPrints) {
            this.serverFingerPrints = serverFingerPrints;
        }

        public @NotNull String getPasswordHashesHash() {
            return passwordHashesHash;
        }

        public void setPasswordHashesHash(@NotNull String passwordHashesHash) {
            this.passwordHashesHash = passwordHashesHash;
        }

        @Override
        public String toString() {
            return String.format("ConfirmPasswords{serverFingerPrints=%s, passwordHashesHash=%s}",
                    serverFingerPrints, passwordHashesHash);
        }
    }

    /**
     * Never returns null. A 200 response is parsed into settings. A 500 response carrying a
     * TrnExceptionType header becomes that typed error. Every other status and every exception
     * falls through to UNKNOWN_ERROR in the finally block.
     */
    private SettingsResponseWrapper fetchUpdateSettings() {
        String correlationId = Guid.next().format();
        SettingsResponseWrapper result = null;
        String executedScriptsHash = RestoServiceLocator.get(ServerChangeSetHolder.class).getExecutedScriptsHash();
        String serverChangeSetHash = RestoServiceLocator.get(ServerChangeSetHolder.class).getServerChangeSetHash();
        // The enum constant name is sent in lower case, for example a constant named SHA1 is sent
        // as sha1.
        String passwordHashesEncodeFormat = RestoServiceLocator.get(RestoProperties.class)
                .getAuthPasswordsHashEncodeFormat().name().toLowerCase();
        String passwordHashesHash = RestoUserDetailsService.getUocOverriddenPasswordsHash();
        try {
            String url = getUocHandshakePath();
            SettingsRequest request = new SettingsRequest(ServerFingerPrintsDto.newKey(), executedScriptsHash,
                    serverChangeSetHash, passwordHashesEncodeFormat, passwordHashesHash);
            HttpPost post = new HttpPost(url);
            // The same correlation id is written to the header and to every log line here, so
            // client and server logs for one handshake can be matched.
            post.setHeader(new BasicHeader("TrnCorrelationId", correlationId));
            post.setEntity(new StringEntity(gson.toJson(request), "application/json", "UTF-8"));
            final String response;
            LOG.info.format("correlationId: [%s]. Executing request to UOC. (%s): request: %s", correlationId, url, request);
            HttpResponse httpResponse;
            String responseContent;
            int statusCode;
            String responseStatus;
            // The call, the reading of the body and the status, and the closing of the stream all
            // happen under the lock, so handshakes on the shared client never overlap.
            synchronized (LOCK) {
                httpResponse = HTTP_CLIENT.execute(post);
                responseContent = IOUtils.toString(httpResponse.getEntity().getContent(), "UTF-8");
                statusCode = httpResponse.getStatusLine().getStatusCode();
                responseStatus = httpResponse.getStatusLine().toString();
                // Closing the content stream releases the connection back to the shared client
                // after the body has been read in full.
                httpResponse.getEntity().getContent().close();
            }

            LOG.info.format("correlationId: [%s]. UOC response (http %s): %s", correlationId, responseStatus, responseContent);
            response = responseContent;

            if (statusCode == HttpStatus.SC_OK) {
                SettingsResponse settingsResponse = gson.fromJson(response, SettingsResponse.class);
                // Assigning result inside the return makes it non-null, so the finally block keeps
                // this value instead of replacing it with UNKNOWN_ERROR.
                return result = SettingsResponseWrapper.newInstance(correlationId, settingsResponse);
            } else if (statusCode != HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                LOG.error.format("Error connecting to UOC: http status %s, response:%n%s", responseStatus, response);
            } else {
                // Only a 500 response can carry a typed error; without this header the result
                // stays null and becomes UNKNOWN_ERROR.
                Header typeHeader = httpResponse.getFirstHeader("TrnExceptionType");
                final String exceptionType = typeHeader == null ? null : typeHeader.getValue();
                LOG.warn.format("correlationId: [%s] UOC throws exception: %s", correlationId, exceptionType);
                if (exceptionType != null) {
                    return result = SettingsResponseWrapper.newInstance(correlationId, ExceptionTypeUoc.toDto(exceptionType));
                } else {
                    LOG.error.format("Internal error in UOC: http status %s, response:%n%s", responseStatus, response);
                }
            }
        } catch (IOException e) {
            LOG.error.format(e, "correlationId: [%s]. Cannot read response from UOC", correlationId);
        } catch (Exception ex) {
            LOG.error.format(ex, "correlationId: [%s]. Unexpected error happened while getting settings from UOC: ", correlationId);
        } finally {
            if (result == null) {
                result = SettingsResponseWrapper.newInstance(correlationId, ExceptionTypeUoc.UNKNOWN_ERROR);
            }
        }
        return result;
    }

    /**
     * Does nothing unless the settings carry a password hash map and the UOC override property is
     * enabled. The work runs on the shared executor, so the caller never waits on it, and any
     * failure is only logged.
     */
    private void updateOverriddenPasswords(@NotNull SettingsResponseWrapper response) {
        Map<String, String> passwords = response.getResponse() == null ? null : response.getResponse().getPasswordHashes();
        if (passwords != null
                && RestoServiceLocator.get(RestoProperties.class).isAuthPasswordsUocOverrideEnabled()) {
            EXECUTOR_SERVICE.execute(() -> {
                try {
                    RestoUserDetailsService.saveUocOverriddenPasswords(passwords);
                    // The hash is computed again after saving, so the confirmation reports what
                    // was actually stored rather than what was received.
                    String passwordHashesHash = RestoUserDetailsService.getUocOverriddenPasswordsHash();
                    if (passwordHashesHash != null) {
                        // in db-mode the server instance is read in a database session
                        ConfirmPasswords confirmPasswords = new ConfirmPasswords(EntityManager.callInDbSession(ServerFingerPrintsDto::newKey),
                                passwordHashesHash);
                        String json = gson.toJson(confirmPasswords);
                        //Ответ ни как не используется
                        sendRequest(getUocConfirmPasswordsPath(), response.getCorrelationId(), 1, json);
                    } else {
                        LOG.error.format("UocOverriddenPasswordsHash is null.");
                    }
                } catch (Exception e) {
                    LOG.error.format(e, "Exception occurred while updating overridden passwords.");
                }
            });
        }
    }

    /**
     * Builds the POST with a correlation header and a UTF-8 JSON body, then leaves the retries to
     * UocHelper.sendPost with the given attempt count. Any exception is logged and turned into
     * false, so callers only branch on the result.
     */
    public static boolean sendRequest(@NotNull String clearPath, String correlationId,int numberAttempts, String json) {
        try {
            HttpPost post = new HttpPost(clearPath);
            post.setHeader(new BasicHeader("TrnCorrelationId", correlationId));
            post.setEntity(new StringEntity(json, "application/json", "UTF-8"));
            return UocHelper.sendPost(correlationId, post, numberAttempts);
        } catch (UnsupportedEncodingException e) {
            LOG.error.format(e, "correlationId: [%s].Cannot encode json for upload. Upload address %s", correlationId, clearPath);
        } catch (IOException e) {
            LOG.error.format(e, "correlationId: [%s]. Cannot send request for upload", correlationId);
        } catch (Exception e) {
            LOG.error.format(e, "correlationId: [%s]. Unexpected error happened while trying to send message to UOC", correlationId);
        }

        return false;
    }

    /**
     * Gson's registerTypeAdapter accepts both a serializer and a deserializer for one type, so
     * both Guid adapters apply, one for writing and one for reading. Dates use millisecond
     * precision.
     */
    private static Gson buildGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .registerTypeAdapter(Guid.class, DeliveryLogisticSerializer.guidSerializer)
                .registerTypeAdapter(Guid.class, DeliveryLogisticSerializer.guidDeserializer)
                .create();
    }



}
