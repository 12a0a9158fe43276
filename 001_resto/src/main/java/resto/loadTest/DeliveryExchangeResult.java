/*
 * Collects the outcome of one delivery-exchange load test run, identified by a token fixed at
 * construction. It keeps per-task timing records for the front and call-center sides, a shared
 * counter of delivery-man tasks, accumulated exception text, and two plain counts set through
 * setters.
 */
package resto.loadTest;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DeliveryExchangeResult {

    /**
     * Plain ArrayLists that the getters return directly, so callers add timing records to these
     * lists in place.
     */
    private final List<DeliveryExchangeTestRunData> frontTestRunDatas = Lists.newArrayList();
    private final List<DeliveryExchangeTestRunData> callCenterTestRunDatas = Lists.newArrayList();
    /**
     * Atomic, so several threads can increment the task total without taking a lock.
     */
    private final AtomicInteger deliveryManTotalTasksCount = new AtomicInteger(0);
    private final StringBuilder exceptions = new StringBuilder();
    private final int testRunToken;

    private int externalTasksCount;
    private int deliveriesCountBeforeTest;

    public DeliveryExchangeResult(int testRunToken) {
        this.testRunToken = testRunToken;
    }

    public List<DeliveryExchangeTestRunData> getFrontTestRunDatas() {
        return frontTestRunDatas;
    }

    public List<DeliveryExchangeTestRunData> getCallCenterTestRunDatas() {
        return callCenterTestRunDatas;
    }

    public AtomicInteger getDeliveryManTotalTasksCount() {
        return deliveryManTotalTasksCount;
    }

    public int getExternalTasksCount() {
        return externalTasksCount;
    }

    public void setExternalTasksCount(int externalTasksCount) {
        this.externalTasksCount = externalTasksCount;
    }

    /**
     * Returns the shared builder itself, so exception text is appended by callers on this object.
     */
    public synchronized StringBuilder getExceptions() {
        return exceptions;
    }

    public int getTestRunToken() {
        return testRunToken;
    }

    public int getDeliveriesCountBeforeTest() {
        return deliveriesCountBeforeTest;
    }

    public void setDeliveriesCountBeforeTest(int deliveriesCountBeforeTest) {
        this.deliveriesCountBeforeTest = deliveriesCountBeforeTest;
    }
}
