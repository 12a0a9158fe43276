package resto;

import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Фабрика именованных потоков.
 */
public class NamedThreadFactory implements ThreadFactory
{
    @NotNull
    private final String namePrefix;
    private final boolean singleThread;
    private final boolean daemon;
    private final int threadPriority;

    /**
     * Instances are made only through the static factories, which fix the combinations of single,
     * daemon and priority.
     */
    private NamedThreadFactory(@NotNull String namePrefix, boolean singleThread, boolean daemon, int threadPriority) {
        this.namePrefix = namePrefix;
        this.singleThread = singleThread;
        this.daemon = daemon;
        this.threadPriority = threadPriority;
    }

    /**
     * Создаёт thread factory, которая создаёт один daemon поток с минимальным приоритетом
     */
    @NotNull
    public static NamedThreadFactory singleNiceDaemon(@NotNull String namePrefix)
    {
        return new NamedThreadFactory(namePrefix, true, true, Thread.MIN_PRIORITY);
    }

    /**
     * Создаёт daemon thread factory, которая создаёт один поток.
     */
    @NotNull
    public static NamedThreadFactory singleDaemon(@NotNull String namePrefix)
    {
        return new NamedThreadFactory(namePrefix, true, true, Thread.NORM_PRIORITY);
    }

    /**
     * Создаёт daemon thread factory, которая создаёт несколько потоков.
     * Используйте только для потоков, которые умеют корректно завершаться и ничего плохого
     * не сделают, если их вовсе не завершить (например, после сохранения всего что недосохранено).
     */
    @NotNull
    public static NamedThreadFactory multiDaemon(@NotNull String singleName)
    {
        return new NamedThreadFactory(singleName, false, true, Thread.NORM_PRIORITY);
    }

    /**
     * Создаёт thread factory, которая создаёт один потока.
     * Поток требует завершения, и это очень хорошая идея завершать поток по shutdown хуку явно
     * через shutdown и tryAwaitTermination. Не стоит использовать main thread, если плохо представляет
     * что конкретно он делает и как он завершится.
     * Если нужно что-то вечно работающее, стоит использовать daemon thread. Плохо себя ведущие
     * main threads не позволяют безболезненно обновиться приложению.
     */
    @NotNull
    public static NamedThreadFactory singleMain(@NotNull String namePrefix)
    {
        return new NamedThreadFactory(namePrefix, true, false, Thread.NORM_PRIORITY);
    }

    /**
     * Создаёт thread factory, которая создаёт несколько не-daemon потоков.
     * Если нужно что-то вечно работающее, стоит использовать daemon thread. Плохо себя ведущие
     * main threads не позволяют безболезненно обновиться приложению.
     */
    @NotNull
    public static NamedThreadFactory multiMain(@NotNull String singleName)
    {
        return new NamedThreadFactory(singleName, false, false, Thread.NORM_PRIORITY);
    }

    @Override
    public Thread newThread(@NotNull Runnable r)
    {
        final Thread t = new Thread(r);

        t.setDaemon(daemon);

        // Single-thread factories give every thread the same bare prefix; if a factory made more
        // threads, the names would repeat.
        if (singleThread) {
            t.setName(namePrefix);
        } else {
            // Appends the thread id padded to at least four digits, e.g. prefix "worker" and id 37
            // gives "worker-0037"; ids are unique per JVM, not consecutive per factory.
            t.setName(String.format("%s-%04d", namePrefix, t.getId()));
        }

        // Priority is set only when it differs from normal, so the thread otherwise keeps what it
        // inherits from the creating thread.
        if (threadPriority != Thread.NORM_PRIORITY) {
            t.setPriority(threadPriority);
        }

        return t;
    }

    @NotNull
    public String getNamePrefix() {
        return namePrefix;
    }
}
