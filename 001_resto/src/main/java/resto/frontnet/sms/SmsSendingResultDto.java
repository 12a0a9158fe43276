package resto.frontnet.sms;

import org.jetbrains.annotations.Nullable;

/**
 * The outcome of a message sent to a guest, as the front reads it: error and its text, whether it
 * went as a push, whether the balance of messages is spent.
 */
public class SmsSendingResultDto {
    private final boolean isError;
    @Nullable
    private final String errorText;
    private final boolean sentByPush;
    private final boolean zeroSmsBalance;

    /**
     * All four values are fixed at construction; errorText may be null.
     */
    public SmsSendingResultDto(boolean isError, @Nullable String errorText, boolean sentByPush, boolean zeroSmsBalance) {
        this.isError = isError;
        this.errorText = errorText;
        this.sentByPush = sentByPush;
        this.zeroSmsBalance = zeroSmsBalance;
    }
}
