/*
 * Wraps a job so it runs after MdcUtils.putRequestToken(), then restores the token pair read
 * beforehand.
 */
package resto.util.schedule;

import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.MdcUtils;

public class DiagnosticContextSwitchScheduledJob implements ScheduledJob {

    @NotNull
    private ScheduledJob originalJob;

    public DiagnosticContextSwitchScheduledJob(@NotNull ScheduledJob originalJob) {
        this.originalJob = originalJob;
    }

    @Override
    public void execute() {
        String oldToken = MdcUtils.getRequestToken();
        String oldShortToken = MdcUtils.getRequestShortToken();

        try {
            MdcUtils.putRequestToken();
            originalJob.execute();
        } finally {
            MdcUtils.putRequestToken(oldToken, oldShortToken);
        }
    }
}
