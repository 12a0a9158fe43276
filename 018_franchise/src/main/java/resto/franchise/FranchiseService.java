/*
 * Registers connection groups with the franchise server over HTTPS and keeps the local
 * ConnectionGroup records in step with that registration. The create/update and delete/restore
 * operations both lead into createOrUpdateConnectionGroupInternal. It first saves or reads the
 * group and its connection id in one transaction, then flushes and posts the group as JSON. Only
 * after a successful reply does it mark the group registered in a second transaction, start a
 * replication listener and, when something changed, send dictionaries. getPingMessages filters the
 * processor's ping messages by date and resolves their connection ids to local groups, while ping
 * sends a ping on behalf of a group.
 */
package resto.franchise;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.filter.LoggingFilter;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.Interval;

import resto.DisplayableException;
import resto.RestoException;
import resto.RestoProperties;
import resto.back.Result;
import resto.brand.out.BrandInfo;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntitiesDatabaseSynchronizer;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.franchise.dto.ConnectionGroupDto;
import resto.franchise.dto.PingMessageDto;
import resto.licensing.LicenseService;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис связи с сервером iiko.Franchise.
 */
@RemoteService(name = "franchise")
public class FranchiseService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Appended as-is to the configured franchise server URL, so the base URL must not end with a
     * slash that would double up.
     */
    private static final String REGISTER_PATH = "/api/connection/register";

    @NotTransacted
    @Op(dontSendEntityUpdates = false)
    public static ConnectionGroup createOrUpdateConnectionGroup(
            @Arg("connectionGroup") ByValue<ConnectionGroup> connectionGroupValue) {

        // A replicating RMS instance may never connect; the check runs before any local save or
        // network call, so nothing is written when it throws.
        if (ServerInstance.getCurrent().isReplicatingRMS()) {
            throw new DisplayableException(LocalizationUtil.getMessage(
                    RestoServerErrors.Replicating_rms_cant_be_connected_to_franchise,
                    BrandInfo.FZ_MODULE, BrandInfo.SERVER_INSTANCE, BrandInfo.CHAIN_APP_WIN));
        }
        return createOrUpdateConnectionGroupInternal(connectionGroupValue);
    }

    private static ConnectionGroup createOrUpdateConnectionGroupInternal(ByValue<ConnectionGroup> connectionGroupValue) {
        final String iikoFranchiseRegisterUrl = RestoServiceLocator.get(RestoProperties.class).getFranchiseServerUrl() + REGISTER_PATH;
        final ConnectionGroup connectionGroup = connectionGroupValue.value();
        LOG.info(String.format("Attempting to register %s in [%s]...", connectionGroup, iikoFranchiseRegisterUrl));
        // First transaction: a group with no stored record gets a fresh random connection id and
        // registered=false and is saved before the server is contacted, so the id sent is the one
        // kept locally. A group that already exists keeps its stored connection id, whatever the
        // caller passed.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            ConnectionGroup existingGroup = RestoServiceLocator.get(EntityManager.class)
                    .get(ConnectionGroup.class, connectionGroup.getId());
            if (existingGroup == null) {
                connectionGroup.setConnectionId(Guid.fromUUID(UUID.randomUUID()));
                connectionGroup.setRegistered(false);

                EntityUtil.saveEntity(connectionGroupValue);
            } else {
                connectionGroup.setConnectionId(existingGroup.getConnectionId());
            }
        });
        // Forces pending entity changes to be written out before the remote request is made.
        RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class).flushNow();
        // The client uses the locator's SSL context, Jackson for JSON bodies, and a logging filter
        // with entity printing enabled, so request and response bodies reach the log.
        Client client = ClientBuilder.newBuilder().sslContext(RestoServiceLocator.get(SSLContext.class)).build();
        client.register(JacksonFeature.class);
        LoggingFilter component = new LoggingFilter(Logger.getLogger(FranchiseService.class.getName()), true);
        client.register(component);
        WebTarget target;
        try {
            target = client.target(new URI(iikoFranchiseRegisterUrl));
        } catch (URISyntaxException e) {
            // A malformed configured URL surfaces as an unchecked exception before any request is
            // sent.
            throw new RuntimeException(e);
        }
        // The same payload serves registration, renaming and deletion, because the deleted flag
        // travels with it; the license id is sent as null when there is no license.
        Response response = target.request().post(Entity.json(new ConnectionGroupDto(connectionGroup.getName(),
                connectionGroup.getConnectionId().toString(),
                connectionGroup.getDepartments(),
                LicenseService.getProductId(),
                LicenseService.getLicenseId() == null ? null : LicenseService.getLicenseId().toString(),
                connectionGroup.isDeleted())));
        // Success needs status 200 plus a non-null Result that is not an error. An error Result
        // shows its text to the user, and any other status becomes a RestoException. All failures
        // are logged with status and headers and rethrown, so the second transaction never runs
        // and a new group stays unregistered.
        try {
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                Result responseEntity = response.readEntity(Result.class);
                if (responseEntity == null) {
                    throw RestoException.format("Empty response from server");
                }
                if (responseEntity.isError()) {
                    throw new DisplayableException(responseEntity.getResult());
                }
            } else {
                throw RestoException.format("Bad server response: %d %s",
                        response.getStatus(), response.getStatusInfo().getReasonPhrase());
            }
        } catch (RuntimeException e) {
            LOG.warn.format(e, "Request [%s] failed: bad response from server: %d %s%n%s",
                    (Object) iikoFranchiseRegisterUrl, response.getStatus(), response.getStatusInfo(), response.getStringHeaders());
            throw e;
        }
        // Carries the saved entity out of the transaction lambda so it can be returned.
        AtomicReference<ConnectionGroup> result = new AtomicReference<>();
        // Second transaction: changed is true when there is no stored record, the record is not
        // yet registered, or its departments differ. For example, renaming an already registered
        // group with the same departments saves it but sends no dictionaries, while adding a
        // department sends them.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            ConnectionGroup existingGroup = RestoServiceLocator.get(EntityManager.class)
                    .get(ConnectionGroup.class, connectionGroup.getId());
            boolean changed = existingGroup == null || !existingGroup.isRegistered() ||
                    !existingGroup.getDepartments().equals(connectionGroup.getDepartments());
            connectionGroup.setRegistered(true);
            result.set(EntityUtil.saveOrUpdateEntity(connectionGroupValue));
            // The listener is created on every successful registration, not just when changed is
            // true.
            RestoServiceLocator.get(FranchiseReplicationManager.class).createListener(connectionGroup);

            if (changed) {
                FranchiseJmsMessaging.serializeAndSendDictionaries(result.get());
            }
        });
        LOG.info(String.format("Registration of %s in [%s] succeeded", connectionGroup, iikoFranchiseRegisterUrl));
        return result.get();
    }

    /**
     * Deleting is allowed even on a replicating RMS instance, but restoring is refused there.
     */
    @NotTransacted
    @Op(dontSendEntityUpdates = false)
    public static void deleteOrRestoreConnectionGroup(
            @Arg("connectionGroupId") Guid connectionGroupId,
            @Arg("delete") boolean delete) {
        if (ServerInstance.getCurrent().isReplicatingRMS() && !delete) {
            throw new DisplayableException(LocalizationUtil.getMessage(
                    RestoServerErrors.Replicating_rms_cant_be_connected_to_franchise,
                    BrandInfo.FZ_MODULE, BrandInfo.SERVER_INSTANCE, BrandInfo.CHAIN_APP_WIN));
        }

        // The deleted flag is set on the stored entity inside the transaction, and a deep clone of
        // it is then passed to registration. That way the server is told about the deletion or
        // restore, and the group is saved again as registered.
        ConnectionGroup connectionGroup = RestoServiceLocator.get(EntityManager.class).callTransacted(() -> {
            ConnectionGroup existing = RestoServiceLocator.get(EntityManager.class)
                    .getStrict(ConnectionGroup.class, connectionGroupId);
            existing.setDeleted(delete);
            return XMLConverter.INSTANCE.deepClone(existing, false);
        });
        if (connectionGroup != null) {
            createOrUpdateConnectionGroupInternal(new ByValue<>(connectionGroup));
        }
    }

    /**
     * Returns ping messages whose time falls in the requested days, each with its source and
     * target resolved to local groups; an id with no matching group resolves to null.
     */
    @Op
    public static List<PingMessageRecord> getPingMessages(
            @Arg("dateFrom") @Nullable Date dateFrom,
            @Arg("dateTo") @Nullable Date dateTo) {
        Collection<PingMessageDto> messages = FranchisePingMessageProcessor.getPingMessages();

        // Missing bounds open the range fully, while given dates are widened to whole days.
        // Passing the same date for both returns every message of that day.
        dateFrom = dateFrom == null ? DateUtils.MIN_DATE : DateUtils.toStartOfTheDay(dateFrom);
        dateTo = dateTo == null ? DateUtils.MAX_DATE : DateUtils.toEndOfTheDay(dateTo);
        final Interval dates = new Interval(dateFrom.getTime(), dateTo.getTime());
        // Keyed by connection id rather than entity id, because ping messages carry connection
        // ids; two groups sharing a connection id make toMap throw IllegalStateException.
        Map<Guid, ConnectionGroup> connectionGroups = RestoServiceLocator.get(EntityManager.class)
                .getAll(ConnectionGroup.class).
                        stream().collect(Collectors.toMap((cg) -> cg.getConnectionId(), (cg) -> cg));
        return messages.stream()
                .filter(msg -> dates.contains(msg.getDateTime().getTime()))
                .map(msg -> new PingMessageRecord(
                        Guid.fromUUID(msg.getId()),
                        msg.getParentId() == null ? null : Guid.fromUUID(msg.getParentId()),
                        msg.getDateTime(),
                        msg.getMessageType(),
                        msg.getMessageText(),
                        msg.getSourceConnectionId() == null ? null
                                : connectionGroups.get(Guid.fromUUID(msg.getSourceConnectionId())),
                        msg.getTargetConnectionId() == null ? null
                                : connectionGroups.get(Guid.fromUUID(msg.getTargetConnectionId()))))
                .collect(Collectors.toList());
    }

    /**
     * Looks up the group by its entity id, but the ping is sent with the group's connection id;
     * replicating RMS instances are refused first.
     */
    @Op
    public static void ping(@Arg("sourceConnectionGroupId") @NotNull Guid sourceConnectionGroupId) {
        if (ServerInstance.getCurrent().isReplicatingRMS()) {
            throw new DisplayableException(LocalizationUtil.getMessage(
                    RestoServerErrors.Replicating_rms_cant_be_connected_to_franchise,
                    BrandInfo.FZ_MODULE, BrandInfo.SERVER_INSTANCE, BrandInfo.CHAIN_APP_WIN));
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Guid sourceConnectionId = em.get(ConnectionGroup.class, sourceConnectionGroupId)
                .getConnectionId();
        FranchisePingMessageProcessor.sendPing(sourceConnectionId);
    }

}
