/*
 * Stores one load-test task's time, and toString(int) prints it with a run number: 3 and 1500 give
 * № 3, a tab, then 1500.
 */
package resto.loadTest;

public class DeliveryExchangeTestRunData {
    private final long taskTime;

    public DeliveryExchangeTestRunData(long taskTime) {
        this.taskTime = taskTime;
    }

    public long getTaskTime() {
        return taskTime;
    }

    public String toString(int runsCount) {
        return String.format("№ %s \t %s", runsCount, taskTime);
    }


}
