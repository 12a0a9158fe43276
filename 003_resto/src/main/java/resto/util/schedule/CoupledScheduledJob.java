/*
 * Composite job that runs each job of the given list in turn.
 */
package resto.util.schedule;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CoupledScheduledJob implements ScheduledJob {

    @NotNull
    private List<ScheduledJob> jobs;

    public CoupledScheduledJob(@NotNull List<ScheduledJob> jobs) {
        this.jobs = jobs;
    }

    @Override
    public void execute() {
        // Jobs run in list order, and an exception stops the later jobs.
        jobs.forEach(ScheduledJob::execute);
    }
}
