package resto.web;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

/**
 * Helpers of the service pages.
 */
public final class JspHelper {

    private JspHelper() {
    }

    /**
     * Logs the message and, when the page writer is given, prints it on the page as well.
     */
    public static void logInfo(@NotNull RestoLogger log, @Nullable JspWriter writer, @NotNull String message) {
        // Logged first, so the message is in the log even when printing to the page fails.
        log.info(message);
        if (writer != null) {
            try {
                writer.println(message);
                // Flushed so each message shows on the page while the work continues.
                writer.flush();
            } catch (IOException e) {
                // Rethrown unchecked; the message is already logged.
                throw RestoException.rethrow(e);
            }
        }
    }
}
