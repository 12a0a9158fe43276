/*
 * Answers and records franchise ping messages exchanged between connections. Outgoing requests
 * from sendPing, and incoming requests and responses handled by processMessage, are all stored by
 * message id in one static map shared by every instance, which getPingMessages exposes. An
 * incoming request triggers a response addressed back to the request's source and linked to it
 * through its parent id, while an incoming response is only stored. Each outgoing message gets a
 * text naming its kind, product, version and installation id.
 */
package resto.franchise;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

import resto.Version;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.franchise.dto.PingMessageDto;
import resto.franchise.dto.PingMessageType;
import resto.replication.ServerInstance;
import resto.utils.log4j.RestoLogger;

public class FranchisePingMessageProcessor implements FranchiseIncomingMessageProcessor<PingMessageDto> {
    private static final RestoLogger LOG = RestoLogger.getLogger(); 
	/**
	 * Keyed by message id and never cleared here, so it grows with every ping, and a repeated id
	 * replaces the earlier entry.
	 */
	private static final ConcurrentMap<UUID, PingMessageDto> PING_MESSAGES = new ConcurrentHashMap<>();
	private final ConnectionGroup internalConnectionGroup;

	public FranchisePingMessageProcessor(ConnectionGroup internalConnectionGroup) {
		this.internalConnectionGroup = internalConnectionGroup;
	}

	@Override
    public void processMessage(PingMessageDto incomingPing) {
        
        LOG.info(String.format("Received iikoFranchise ping message:%s\n", incomingPing));

		if (incomingPing.getMessageType() == PingMessageType.REQUEST) {
			PING_MESSAGES.put(incomingPing.getId(), incomingPing);
			PingMessageDto responsePing = new PingMessageDto();
			responsePing.setMessageType(PingMessageType.RESPONSE);
			responsePing.setTargetConnectionId(incomingPing.getSourceConnectionId());
			// The reply names this group's own connection as its source, so the requester knows
			// where the response came from.
			responsePing.setSourceConnectionId(internalConnectionGroup.getConnectionId().toUUID());
			// Links the response to the request it answers.
			responsePing.setParentId(incomingPing.getId());
			buildMessageText(responsePing);
			PING_MESSAGES.put(responsePing.getId(), responsePing);
			FranchiseJmsMessaging.serializeAndSend(internalConnectionGroup.getConnectionId(), responsePing);
		} else if (incomingPing.getMessageType() == PingMessageType.RESPONSE) {
			PING_MESSAGES.put(incomingPing.getId(), incomingPing);
		} else {
            LOG.warn.format("Incorrect ping message type '%s' in message '%s'",
                    incomingPing.getMessageType(), incomingPing.getId());
		}
	}

	public static Collection<PingMessageDto> getPingMessages() {
		// Returns a live view of the shared map, not a snapshot, so later pings show up in it.
		return PING_MESSAGES.values();
	}

	public static void sendPing(@NotNull Guid sourceConnectionId) {
		PingMessageDto pingMessageDto = new PingMessageDto();
		pingMessageDto.setMessageType(PingMessageType.REQUEST);
		pingMessageDto.setSourceConnectionId(sourceConnectionId.toUUID());
		buildMessageText(pingMessageDto);
		FranchiseJmsMessaging.serializeAndSend(sourceConnectionId, pingMessageDto);
		// Stored only after sending, so a send that throws leaves no entry.
		PING_MESSAGES.put(pingMessageDto.getId(), pingMessageDto);
	}

	private static void buildMessageText(PingMessageDto pingMessageDto) {
		EntityManager em = RestoServiceLocator.get(EntityManager.class);
		ServerInstance serverInstance = em.getSingleton(ServerInstance.class);
		// Fallback label for any message type other than request or response.
		String messageTypeText = "Message";
		switch (pingMessageDto.getMessageType()) {
			case REQUEST: messageTypeText = "Request"; break;
			case RESPONSE: messageTypeText = "Response"; break;
		}
		pingMessageDto.setMessageText(String.format("%s from %s. Version: %s. Installation id: %s.",
				messageTypeText, EditionManager.getInstance().current().getProductName(),
				Version.getCurrentVersion().getInternalVersion(), serverInstance.getCurrentNode().getInstallationId()));
	}
}
