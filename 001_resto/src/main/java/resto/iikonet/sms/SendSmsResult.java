/*
 * Carries the outcome of an SMS send as a replication result, plus a flag saying whether the
 * message went out as a push, and converts it into an SmsSendingResultDto.
 */
package resto.iikonet.sms;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.frontnet.sms.SmsSendingResult;
import resto.frontnet.sms.SmsSendingResultDto;
import resto.iikonet.ReplicationErrorType;
import resto.iikonet.ReplicationResult;

/**
 * Mirror of {@link SmsSendingResult}
 * 
 */
public class SendSmsResult extends ReplicationResult implements SmsSendingResult {

	/**
	 * Sent as a push
	 */
	private boolean sentByPush; 
	
	public SendSmsResult(@NotNull UUID serverId, boolean success, String errorText, boolean sentByPush) {
		super(serverId, success, errorText);
		this.sentByPush = sentByPush;
	}

	public boolean getSentByPush() {
		return this.sentByPush;
	}
	
	/**
	 * The last DTO argument is true only when the replication error type is ZERO_SMS_BALANCE.
	 */
	public SmsSendingResultDto convertToDto() {
		return new SmsSendingResultDto(
				this.isError(),
				this.getErrorText(),
				this.sentByPush,
				this.getErrorType() == ReplicationErrorType.ZERO_SMS_BALANCE);
	}
}
