/*
 * Single-method contract that each job class here implements.
 */
package resto.util.schedule;

public interface ScheduledJob {

    void execute();
}
