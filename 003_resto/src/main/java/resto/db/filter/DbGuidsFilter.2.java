package resto.db.filter;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.hash.BloomFilter;

import java.sql.Connection;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.AsyncEntityManager;
import resto.db.CachedEntity;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.loaders.AllEntityLoaders;
import resto.db.loaders.CachedEntityLoader;
import resto.rpc.NotTransacted;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Позволяет оперативно определять, может ли ID сущности присутствовать в СУБД или нет.
 * При этом допускается возвращать ложноположительный результат: то есть метод {@link #dbMightContainInClosedPeriod(CachedEntity)}
 * действительно вернёт true, но ID при этом отсутствует в СУБД.
 * Известные ложноположительные результаты можно исключить с помощью метода {@link #addFalsePositiveGuids(Collection)}.
 */
public class DbGuidsFilter {

    public static final RestoLogger LOG = RestoLogger.getLogger(DbGuidsFilter.class);

    // Ключ - простое имя класса данных лоадера
    private static final Map<String, BloomFilter<Guid>> GUID_BLOOM_FILTER = Maps.newLinkedHashMap();
    private static final AtomicReference<BloomFilter<Guid>> ISE_WITH_DISCOUNTS = new AtomicReference<>();
    private static final Map<String, List<Guid>> FALSE_POSITIVE_GUID_MAP = Maps.newLinkedHashMap();
    // Отдельный фильтр ID заказов, имеющих события оплаты
    private static final AtomicReference<BloomFilter<Guid>> ORDERS_BLOOM_FILTER = new AtomicReference<>();

    /**
     * @param em менеджер сущностей; сущности, которые он уже содержит, не попадают в фильтры классов
     */
    @NotTransacted
    public static void init(AsyncEntityManager em) {
        RestoCoreProperties properties = RestoServiceLocator.get(RestoCoreProperties.class);

        // Nothing is loaded when both checks are off; every filter stays empty, so all the
        // mightContain queries answer false.
        if (!properties.isDbValidationGroupSourceOrderInQueueEnabled()
                && !properties.isReplicationEntitiesIdsCheckInDbEnabled()) {
            return;
        }

        HibernateSession.execReadonly(() -> {
            LOG.info("Loading ids of entities before period start...");
            long totalStart = System.nanoTime();
            List<CachedEntityLoader<?>> cachedEntityLoaders = AllEntityLoaders.getOnlyCachedEntityLoaders().stream()
                .sorted(Comparator.comparing(l -> l.getDataClass().getSimpleName()))
                .collect(Collectors.toList());

            double falsePositiveProbability = properties.getReplicationEntitiesIdsCheckFalsePositiveProbability();
            int minRequiredSize = properties.getReplicationEntitiesIdsBloomFilterMinimumSize();
            Connection connection = HibernateSession.getJDBCConnection();
            // Progress counter total: one filter per cached loader plus the
            // ItemSaleEvent-with-discounts filter when the replication check is on, plus one for
            // orders. E.g. 40 loaders with both flags on gives 42.
            int needToLoad = (properties.isReplicationEntitiesIdsCheckInDbEnabled() ? cachedEntityLoaders.size() + 1 : 0)
                + (properties.isDbValidationGroupSourceOrderInQueueEnabled() ? 1 : 0);
            int loadedClasses = 0;

            if (properties.isDbValidationGroupSourceOrderInQueueEnabled()) {
                ORDERS_BLOOM_FILTER.set(createBloomFilter(guids -> // guidsSelector
                    new QueryBuilder("SELECT \"order\" FROM OrderPaymentEvent;").executeQuery(connection, resultSet -> {
                        while (resultSet.next()) {
                            guids.add(DBUtil.getGuid(resultSet, 1, connection));
                        }
                    }),
                null, minRequiredSize, falsePositiveProbability, ++loadedClasses, needToLoad, "Orders"));
            }

            if (properties.isReplicationEntitiesIdsCheckInDbEnabled()) {
                // Отдельный Bloom Filter c ID всех ISE, имеющих дисконты
                ISE_WITH_DISCOUNTS.set(createBloomFilter(guids -> // guidsSelector - выборка всех ID из БД
                    new QueryBuilder("SELECT id FROM ItemSaleEvent WHERE discountSums IS NOT NULL;").executeQuery(
                        connection, resultSet -> {
                            while (resultSet.next()) {
                                guids.add(DBUtil.getGuid(resultSet, 1, connection));
                            }
                        }),
                    null, minRequiredSize, falsePositiveProbability, ++loadedClasses, needToLoad,
                    "ItemSaleEvent with discounts"));

                for (CachedEntityLoader<?> cachedClassLoader : cachedEntityLoaders) {
                    String loadedClassName = cachedClassLoader.getDataClass().getSimpleName();
                    // Keyed by simple class name, so two data classes with the same simple name
                    // would share one entry, and the later one replaces the earlier.
                    GUID_BLOOM_FILTER.put(loadedClassName, createBloomFilter(
                        // guidsSelector - выборка всех id до начала периода
                        guids -> guids.addAll(cachedClassLoader.loadIdsForDbGuidsFilter(HibernateSession.get())),
                        // guidsFilter - фильтровать добавленные в сессию (новые) сущности
                        guids -> guids.removeIf(em::contains),
                        minRequiredSize, falsePositiveProbability, ++loadedClasses, needToLoad, loadedClassName));
                }
            }

            LOG.info.format("Successfully loaded ids of entities before period start in %s",
                DurationFormatUtils.formatDurationHMS((System.nanoTime() - totalStart) / DateUtils.NANOS_PER_MILLI)
            );
        });
    }

    @NotNull
    private static BloomFilter<Guid> createBloomFilter(
            @NotNull Consumer<List<Guid>> guidsSelector,
            @Nullable Consumer<List<Guid>> guidsFilter,
            int minRequiredSize,
            double falsePositiveProbability, int loadedClasses, int needToLoad,
            @NotNull String loadedClassName) {

        List<Guid> guids = Lists.newArrayList();

        long selectingTime = runWithTimeMillis(() -> guidsSelector.accept(guids));

        int guidsLoaded = guids.size();

        // The filter step runs after the loaded count is taken, so the log can report how many ids
        // it dropped.
        long filteringTime = guidsFilter == null ? 0 : runWithTimeMillis(() -> guidsFilter.accept(guids));

        // The filter is sized for at least minRequiredSize entries, so a class with few or no ids
        // at init still keeps the configured false positive rate as later ids are added. E.g. 12
        // ids with a minimum of 10000 sizes it for 10000.
        int actualSize = Integer.max(guids.size(), minRequiredSize);
        BloomFilter<Guid> bloomFilter = BloomFilter.create(GuidFunnel.INSTANCE, actualSize, falsePositiveProbability);

        long insertionTime = runWithTimeMillis(() -> guids.forEach(bloomFilter::put));

        LOG.info.format("(%03d/%03d) %-30s: loaded: %-9d, filtered out: %-8d, time: select: %s, "
                        + "filtering: %s, insertion: %s",
                loadedClasses, needToLoad, loadedClassName, guidsLoaded, guidsLoaded - guids.size(),
                DurationFormatUtils.formatDurationHMS(selectingTime),
                DurationFormatUtils.formatDurationHMS(filteringTime),
                DurationFormatUtils.formatDurationHMS(insertionTime)
        );

        return bloomFilter;
    }

    /**
     * The elapsed time is truncated to whole milliseconds.
     */
    private static long runWithTimeMillis(@NotNull Runnable worker) {
        long start = System.nanoTime();
        worker.run();
        return (System.nanoTime() - start) / DateUtils.NANOS_PER_MILLI;
    }

    public static boolean dbMightContainInClosedPeriod(CachedEntity entity) {
        return dbMightContainInClosedPeriod(entity.getClass(), entity.getId());
    }

    // Если для класса нет фильтра, то вернем "не может содержать"
    public static boolean dbMightContainInClosedPeriod(
        @NotNull Class<? extends CachedEntity> entityClass,
        @NotNull Guid id
    ) {
        // The lookup goes through the loader's data class, so a subclass or proxy class maps to
        // the same filter key used at init.
        Class<? extends CachedEntity> cls = AllEntityLoaders.getEntityLoader(entityClass).getDataClass();

        BloomFilter<Guid> bloomFilter = GUID_BLOOM_FILTER.get(cls.getSimpleName());
        List<Guid> falsePositiveGuids = FALSE_POSITIVE_GUID_MAP.get(cls.getSimpleName());

        //noinspection UnstableApiUsage
        return bloomFilter != null
            && bloomFilter.mightContain(id)
            && (falsePositiveGuids == null || !falsePositiveGuids.contains(id));
    }

    public static boolean dbMightContainIse(CachedEntity entity) {
        BloomFilter<Guid> bloomFilter = ISE_WITH_DISCOUNTS.get();
        //noinspection UnstableApiUsage
        return bloomFilter != null && bloomFilter.mightContain(entity.getId());
    }

    public static boolean dbMightContainOrder(@NotNull Guid orderId) {
        BloomFilter<Guid> bloomFilter = ORDERS_BLOOM_FILTER.get();
        //noinspection UnstableApiUsage
        return bloomFilter != null && bloomFilter.mightContain(orderId);
    }

    /**
     * Each id is added to a list without checking for duplicates, so repeated calls let the list
     * grow.
     */
    public static void addFalsePositiveGuids(Collection<CachedEntity> entities) {
        for (CachedEntity entity : entities) {
            Class<? extends CachedEntity> cls = AllEntityLoaders.getEntityLoader(entity.getClass()).getDataClass();

            FALSE_POSITIVE_GUID_MAP.computeIfAbsent(cls.getSimpleName(), k -> Lists.newArrayList()).add(entity.getId());
        }
    }

    /**
     * One line per class filter, in insertion order, showing Guava's estimated false positive
     * probability for that filter's current fill.
     */
    public static String getBloomFilterStateString() {
        String message = GUID_BLOOM_FILTER.entrySet().stream()
            .map(entry -> String.format(
                "%30s: fpp: %-10f",
                entry.getKey(),
                entry.getValue().expectedFpp()))
            .collect(Collectors.joining("\n"));
        return message;
    }

    /**
     * Only the per-class filters and the false positive lists are cleared; the order and
     * ItemSaleEvent filters keep their last value until init sets them again.
     */
    public static void clean() {
        GUID_BLOOM_FILTER.clear();
        FALSE_POSITIVE_GUID_MAP.clear();
    }
}
