/*
 * Creates two thread pools, a main executor and a waiter executor, when the container is built,
 * and hands them out through the getters. Nothing here shuts them down.
 */
package resto.iikonet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import resto.NamedThreadFactory;
import resto.core.threadpool.ActivityExecutors;

public class IikoBizThreadPoolContainer {
    private final ExecutorService executorService;
    private final ExecutorService waiterExecutorService;


    public IikoBizThreadPoolContainer() {
        // Settings are 10 core threads, 20 maximum, a 60-second keep-alive and a queue bounded at
        // 1000 tasks. Threads are named from the "IikoBizExecutor" prefix.
        executorService = ActivityExecutors.newThreadPoolExecutor(10, 20, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(1000), NamedThreadFactory.multiMain("IikoBizExecutor"));
        // Waiter pool: 100 threads, same keep-alive and queue bound.
        waiterExecutorService = ActivityExecutors.newThreadPoolExecutor(100, 100, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(1000), NamedThreadFactory.multiMain("IikoBizWaiter"));
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public ExecutorService getWaiterExecutorService() {
        return waiterExecutorService;
    }
}
