package resto.frontnet.sms;

/**
 * The outcome of a message (SMS or push) sent to a guest through the cloud service.
 */
public interface SmsSendingResult {
}
