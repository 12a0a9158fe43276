package resto.iikonet.iikoCard5Settings;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.UploadRequest;

/**
 * A request about the settings of the loyalty service, sent to the cloud service: its type (a
 * {@link SettingsRequestType}) and its body (JSON).
 */
public class IikoCard5SettingsRequest extends UploadRequest {

    /**
     * The type is sent as a number, not as the enum.
     */
    private final int requestType;
    @NotNull
    private final String requestBody;

    public IikoCard5SettingsRequest(@NotNull String clientId, @Nullable UUID knownServerId, int requestType,
                                    @NotNull String requestBody) {
        super(clientId, knownServerId);
        this.requestType = requestType;
        // The body is JSON carried as a string inside this request.
        this.requestBody = requestBody;
    }
}
