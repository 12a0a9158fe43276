package resto.iikobiz.testConnection;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

import resto.iikobiz.registration.IikoBizRegistrationDto;

/**
 * The result of one check of the connection with the cloud service: success, the message for the
 * user, why it failed and, for the exchange check, the organization that the service holds. A check
 * of a type starts as successful until it fails.
 */
public class ConnectionTest {

    @Nullable
    private final ConnectionTestType type;
    private boolean success;
    @Nullable
    private String message;
    @Nullable
    private ConnectionFailReason connectionFailReason;
    @Nullable
    private IikoBizRegistrationDto iikoBizRegistrationInfo;

    /**
     * Without a type, success starts false, unlike the typed constructor.
     */
    public ConnectionTest() {
        this.type = null;
    }

    public ConnectionTest(@Nullable ConnectionTestType type) {
        this.type = type;
        // A typed check counts as successful until fail or setSuccess(false).
        this.success = true;
    }

    @Nullable
    public ConnectionTestType getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    /**
     * Adds the text on a new line of the message.
     */
    public void appendMessage(@Nullable String text) {
        // A null or empty message is replaced, not joined; e.g. "a" then "b" gives "a\nb", while
        // null then "b" gives "b".
        message = StringUtils.isEmpty(message) ? text : message + "\n" + text;
    }

    /**
     * Replaces the message rather than appending to it; the reason may be null.
     */
    public void fail(@Nullable String message, @Nullable ConnectionFailReason reason) {
        this.success = false;
        this.message = message;
        this.connectionFailReason = reason;
    }

    @Nullable
    public ConnectionFailReason getConnectionFailReason() {
        return connectionFailReason;
    }

    public void setConnectionFailReason(@Nullable ConnectionFailReason connectionFailReason) {
        this.connectionFailReason = connectionFailReason;
    }

    @Nullable
    public IikoBizRegistrationDto getIikoBizRegistrationInfo() {
        return iikoBizRegistrationInfo;
    }

    public void setIikoBizRegistrationInfo(@Nullable IikoBizRegistrationDto iikoBizRegistrationInfo) {
        this.iikoBizRegistrationInfo = iikoBizRegistrationInfo;
    }
}
