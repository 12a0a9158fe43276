package resto.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

public class RuntimeUtil {
  private static final RestoLogger LOG = RestoLogger.getLogger();
  private static final ThreadGroup SYSTEM_EXIT_GROUP = new ThreadGroup("System exit process group");
  private static volatile boolean availableMemoryOldGenOnly = true;
  private static volatile boolean mainMemoryPoolErrorLogged = false;

  private RuntimeUtil() {
  }

  /**
   * True only for a request thread (MDC marks it as one) while the runtime manager has not started
   * yet.
   */
  public static boolean isHttpThreadAndServerNotStarted() {
    return !RestoServiceLocator.get(RuntimeManager.class).isStarted() && MdcUtils.isRequest();
  }

  public static void assertNotHttpThreadOrServerStarted() {
    if (isHttpThreadAndServerNotStarted()) {
      throw Exceptions.illegalState("Server is starting... not ready to process HTTP yet");
    }
  }

  @Nullable
  public static String getJvmArg(@NotNull String prefix) {
    List<String> args = getJvmArgs(prefix);
    // When the same prefix is given several times, the last occurrence is returned, matching the
    // JVM rule that later flags override earlier ones.
    return args.isEmpty() ? null : args.get(args.size() - 1);
  }

  @Nullable
  public static String getJvmArgValue(@NotNull String prefix) {
    List<String> argsValues = getJvmArgValues(prefix);
    return argsValues.isEmpty() ? null : argsValues.get(argsValues.size() - 1);
  }

  @NotNull
  public static List<String> getJvmArgs(@NotNull String prefix) {
    return ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
            .filter(arg -> arg.startsWith(prefix))
            .collect(Collectors.toList());
  }

  @NotNull
  public static List<String> getJvmArgValues(@NotNull String prefix) {
    return ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
            .filter(arg -> arg.startsWith(prefix))
            .map(s -> s.substring(prefix.length()))
            .collect(Collectors.toList());
  }

  public static void forceSystemExit(int status) {
    // Only the first call starts an exit thread; later calls while it is alive just log. The exit
    // runs on its own thread so the caller is not blocked inside System.exit.
    if (SYSTEM_EXIT_GROUP.activeCount() == 0) {
      new Thread(SYSTEM_EXIT_GROUP, () -> {
        LOG.fatal.format("Forcing system exit with status %d", status);
        System.exit(status);
      }, "System exit").start();
    } else {
      LOG.fatal.format("System exit already fired. Ignoring another exit status %d", status);
    }
  }

  public static void updateFreeMemoryCheckSources(@NotNull List<String> freeMemoryCheckSources) {
    for (String freeMemoryCheckSource : freeMemoryCheckSources) {
      // The first supported value wins; unknown values are skipped
      switch (freeMemoryCheckSource) {
        case "runtime":
          availableMemoryOldGenOnly = false;
          return;
        case "oldgen":
          availableMemoryOldGenOnly = true;
          return;
        case "auto":
          long maxMemory = Runtime.getRuntime().maxMemory() == Long.MAX_VALUE ?
                  Runtime.getRuntime().totalMemory() :
                  Runtime.getRuntime().maxMemory();
          // Heaps above 1 GiB use old-gen analysis; smaller ones use runtime.max - runtime.used.
          // When maxMemory is unbounded (Long.MAX_VALUE) the committed total decides.
          availableMemoryOldGenOnly = maxMemory > 1024 * 1024 * 1024;
          return;
      }
    }

    // Reached when the list is empty or holds only unknown values, so the current mode is left
    // unchanged.
    throw RestoException.format("No supported value present (free-memory-check-source): %s", freeMemoryCheckSources);
  }

  @NotNull
  public static Pair<Long, String> getAvailableMemoryInMainPool() {
    long runtimeMaxMemory = Runtime.getRuntime().maxMemory();
    long runtimeTotalMemory = Runtime.getRuntime().totalMemory();
    long runtimeFreeMemory = Runtime.getRuntime().freeMemory();

    // maxMemory may report a value at or below zero when no limit is known; callers then see
    // Long.MAX_VALUE as available.
    if (runtimeMaxMemory <= 0) {
      // runtime.max is not limited
      return Pair.create(Long.MAX_VALUE, "runtime.max is not limited");
    }

    if (!availableMemoryOldGenOnly) {
      // returns the free memory with runtime memory, without oldgen fine-grained analysis.
      long usedMemory = runtimeTotalMemory - runtimeFreeMemory;
      // Counts memory not yet committed as available, so this can exceed runtime.free.
      long availableMemory = runtimeMaxMemory - usedMemory;
      return Pair.create(availableMemory, "runtime.max - runtime.used forced");
    }

    // Old gen + free heap
    // Find heap pools and determine the old gen pool candidates.
    Map<String, MemoryUsage> oldGenPools = new TreeMap<>();
    Map<String, MemoryUsage> unlimitedPools = new TreeMap<>();
    List<String> allPoolNames = new ArrayList<>();
    for (MemoryPoolMXBean memoryMxBean : ManagementFactory.getMemoryPoolMXBeans()) {
      if (memoryMxBean.getType() == MemoryType.HEAP) {
        allPoolNames.add(memoryMxBean.getName());
        MemoryUsage memoryUsage = memoryMxBean.getUsage();
        // A pool counts as old gen only if its max exceeds half of runtime.max; an unbounded pool
        // reports max -1 and can never pass this test, so it is only recorded for the warning.
        if (memoryUsage.getMax() > runtimeMaxMemory / 2) {
          // old gen is larger than half of runtime.max
          oldGenPools.put(memoryMxBean.getName(), memoryUsage);
        } else if (memoryUsage.getMax() == -1) {
          unlimitedPools.put(memoryMxBean.getName(), memoryUsage);
        }
      }
    }

    if (oldGenPools.size() == 1) {
      // We have 1 candidate
      // We count on the fact that the oldgen is the only pool larger than half of the runtime heap
      MemoryUsage oldGenPool = oldGenPools.values().iterator().next();

      // If the pool can grow to its max within the runtime memory not yet committed, the available memory is
      // oldGen.max - oldGen.used; otherwise it is the free committed pool memory plus the uncommitted runtime memory.
      long runtimeNotCommitted = runtimeMaxMemory - runtimeTotalMemory;

      // Example: runtime.max 1000, runtime.total 600, pool committed 500, max 800, used 300: 500 +
      // 400 >= 800, so available is 800 - 300 = 500. With pool max -1 the second formula is used
      // instead.
      Pair<Long, String> memory = oldGenPool.getCommitted() + runtimeNotCommitted >= oldGenPool.getMax() &&
              oldGenPool.getMax() != -1 ?
              Pair.create(oldGenPool.getMax() - oldGenPool.getUsed(), "oldGen.max - oldGen.used") :
              Pair.create(
                      oldGenPool.getCommitted() - oldGenPool.getUsed() + runtimeNotCommitted,
                      "oldGen.total - oldGen.used + runtime.max - runtime.total");
      return memory;
    }

    // Zero or more than 1 candidates to old pool
    if (!mainMemoryPoolErrorLogged) { // Log this warning once
      mainMemoryPoolErrorLogged = true;
      LOG.warn.format("Cannot determine main memory pool of this JVM and/or GC implementation. Available heap pools: %s, candidates: %s, unlimited pools: %s", allPoolNames, oldGenPools, unlimitedPools);
    }

    // At least return runtime free memory as fallback
    return Pair.create(runtimeFreeMemory, "runtime.free fallback");
  }
}
