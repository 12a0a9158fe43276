/*
 * Lists server lifecycle states with an integer severity each. The constructor keeps only the
 * severity, and it rejects constant names over MAX_LENGTH while the enum loads.
 */
package resto.server;

import resto.RestoException;
import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

@DataClass
public enum ServerState implements LocalizableName {
    NEW(11, "Server was not started"),
    WAITING_LICENSE(12, "Server is waiting for license"),
    STARTING(2, "Server is starting now"),
    START_FAILED(16, "Server startup failed"),
    STARTED_SUCCESSFULLY(0, "Server was started successfully and now is working"),
    EMERGENCY(15, "Server is in emergency mode"),
    STOPPING(5, "Server is shutting down now"),
    STOPPED(6, "Server is stopped");

    public static final int MAX_LENGTH = 20;

    private final int severity;

    ServerState(int severity, String name) {
        this.severity = severity;

        // This checks the constant's name(), not the text argument. STARTED_SUCCESSFULLY is
        // exactly 20 characters and passes.
        if (name().length() > MAX_LENGTH) {
            throw RestoException.format("Too long name: ServerState.%s", name());
        }
    }

    public int getSeverity() {
        return severity;
    }
}
