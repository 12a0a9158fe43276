package resto.config.scheduler;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.StatefulJob;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.simpl.RAMJobStore;
import org.quartz.simpl.SimpleJobFactory;

import resto.config.ServerComponent;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.db.EntityManager;
import resto.util.schedule.TrackedScheduledJob;
import resto.utils.log4j.RestoLogger;

/**
 * The server's scheduled jobs: a Quartz scheduler on the threads of {@link RestoQuartzThreadPool}
 * runs each job with tracking ({@link TrackedScheduledJob#executeWithTracking}) every interval,
 * the first time one interval after the start; a job never runs twice at a time. Quartz jobs of
 * their own (a {@link StatefulJob} class, which Quartz makes for each run) are scheduled the same
 * way. The Spring context makes it and shuts it down when it closes; the jobs read the entities, so
 * it begins them once the server has started (a server component, initialized by the start).
 */
public class RestoScheduler implements ServerComponent {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final String JOB = "job";

    @NotNull
    private final Scheduler scheduler;

    /**
     * @param jobs the jobs and their intervals in seconds
     */
    public RestoScheduler(@NotNull Map<TrackedScheduledJob, Integer> jobs) throws SchedulerException {
        this(jobs, Collections.emptyMap());
    }

    /**
     * @param jobs       the jobs and their intervals in seconds
     * @param quartzJobs the Quartz job classes and their intervals in seconds; a job with the
     *                   interval 0 (one that its settings turn off) is not scheduled
     */
    public RestoScheduler(@NotNull Map<TrackedScheduledJob, Integer> jobs,
                          @NotNull Map<Class<? extends Job>, Long> quartzJobs) throws SchedulerException {
        final Properties properties = new Properties();
        // an own name: Quartz keeps its schedulers by name in one repository of the JVM
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "resto-" + System.identityHashCode(this));
        // Keeps Quartz from checking for a newer release over the network when it starts.
        properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, RestoQuartzThreadPool.class.getName());
        // One pool thread per job, tracked and Quartz alike, so a due job does not wait for
        // another to finish. There is at least one thread even when both maps are empty; for
        // example 3 + 2 jobs give 5 threads.
        properties.setProperty("org.quartz.threadPool.threadCount", String.valueOf(Math.max(1, jobs.size() + quartzJobs.size())));
        // Jobs and triggers live in memory only, so every construction schedules them anew.
        properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, RAMJobStore.class.getName());
        scheduler = new StdSchedulerFactory(properties).getScheduler();
        // in db-mode each run reads the entities in a database session of its own, as a service call
        // does (DbServiceMethodCaller)
        if (RestoServiceLocator.DB_MODE) {
            // SimpleJobFactory still makes the job instance for each run; the wrapper only adds
            // the database session around its execute.
            scheduler.setJobFactory(bundle -> {
                final Job job = new SimpleJobFactory().newJob(bundle);
                // The transacted call needs a result and the job has none, hence null.
                return context -> RestoServiceLocator.get(EntityManager.class).callTransacted(() -> {
                    job.execute(context);
                    return null;
                });
            });
        }

        for (Map.Entry<TrackedScheduledJob, Integer> entry : jobs.entrySet()) {
            // Job and trigger are named by the simple class name in the default group. Two entries
            // whose classes share a simple name cannot both be scheduled, because Quartz refuses
            // the second name.
            final String name = entry.getKey().getClass().getSimpleName();
            // Seconds to milliseconds, e.g. 300 gives 300000.
            final long intervalMillis = TimeUnit.SECONDS.toMillis(entry.getValue());
            final JobDetail detail = new JobDetail(name, null, Runner.class);
            detail.getJobDataMap().put(JOB, entry.getKey());
            // First run one interval from now, with no end date, then repeating at the same
            // interval.
            scheduler.scheduleJob(detail, new SimpleTrigger(name, null, new Date(System.currentTimeMillis() + intervalMillis),
                    null, SimpleTrigger.REPEAT_INDEFINITELY, intervalMillis));
            LOG.info.format("Scheduled job %s: every %d s", name, entry.getValue());
        }
        for (Map.Entry<Class<? extends Job>, Long> entry : quartzJobs.entrySet()) {
            final String name = entry.getKey().getSimpleName();
            // A zero or negative interval turns the Quartz job off.
            if (entry.getValue() <= 0) {
                LOG.info.format("Job %s is not scheduled: turned off by its settings", name);
                continue;
            }
            final long intervalMillis = TimeUnit.SECONDS.toMillis(entry.getValue());
            scheduler.scheduleJob(new JobDetail(name, null, entry.getKey()), new SimpleTrigger(name, null,
                    new Date(System.currentTimeMillis() + intervalMillis), null, SimpleTrigger.REPEAT_INDEFINITELY, intervalMillis));
            LOG.info.format("Scheduled job %s: every %d s", name, entry.getValue());
        }
    }

    /**
     * Begins the jobs once the server has started (a job whose first time has passed by then runs
     * soon after); none runs when the start fails.
     */
    @Override
    public void initialize() {
        // The runtime manager is looked up on the calling thread, before the waiting thread
        // starts.
        final RuntimeManager runtimeManager = RestoServiceLocator.get(RuntimeManager.class);
        // waitStarted blocks until the start ends, and this component is initialized during the
        // start, so the wait needs a thread of its own.
        final Thread thread = new Thread(() -> {
            if (!runtimeManager.waitStarted()) {
                LOG.info("Scheduled jobs not started: the server did not start");
                return;
            }
            try {
                scheduler.start();
            } catch (SchedulerException e) {
                LOG.error.format(e, "Scheduled jobs not started");
            }
        }, "RestoScheduler#start");
        // Daemon, so a start that never finishes does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public void shutdown() throws SchedulerException {
        // true: waits for running jobs to finish before returning.
        scheduler.shutdown(true);
    }

    /**
     * Runs the job of the job data; stateful, so that runs of one job do not overlap.
     */
    public static class Runner implements StatefulJob {

        @Override
        public void execute(JobExecutionContext context) {
            final TrackedScheduledJob job = (TrackedScheduledJob) context.getJobDetail().getJobDataMap().get(JOB);
            try {
                // A runtime failure is logged with the job's name here, so Quartz sees the run end
                // normally; errors pass through.
                job.executeWithTracking();
            } catch (RuntimeException e) {
                LOG.error.format(e, "Scheduled job %s failed", job.getClass().getSimpleName());
            }
        }
    }
}
