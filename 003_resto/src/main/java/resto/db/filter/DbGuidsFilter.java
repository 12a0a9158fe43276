/*
 * Builds in-memory Bloom filters of entity GUIDs read from the database, so callers can cheaply
 * learn that an id is surely absent or only possibly present. init runs inside a read-only
 * Hibernate session and, depending on two property switches, fills an orders filter, a filter of
 * item sale events with discounts, and one filter per cached entity class keyed by its simple
 * class name. The check methods read these static holders. addFalsePositiveGuids records ids that
 * per-class checks must then report as absent. clean empties only the per-class filters and those
 * recorded ids.
 */
package resto.db.filter;

import com.google.common.collect.Lists;
import com.google.common.hash.BloomFilter;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.AsyncEntityManager;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.loaders.AllEntityLoaders;
import resto.db.loaders.CachedEntityLoader;
import resto.rpc.NotTransacted;
import resto.utils.log4j.RestoLogger;

import static com.google.common.collect.Maps.newLinkedHashMap;
import static com.google.common.hash.BloomFilter.create;
import static java.lang.Integer.max;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.apache.commons.lang3.time.DurationFormatUtils.formatDurationHMS;
import static resto.db.DBUtil.getGuid;
import static resto.utils.DateUtils.NANOS_PER_MILLI;

/**
 * Позволяет быстро определить, заведён ли уже ключ объекта {@link Guid} до начала выгружаемого отчетного периода
 */
public class DbGuidsFilter {

	public static final RestoLogger LOG = RestoLogger.getLogger(DbGuidsFilter.class);

	/**
	 * Keyed by data class simple name; because init inserts in the order of a loader list sorted
	 * by that name, getBloomFilterStateString prints classes alphabetically.
	 */
	private static final Map<String, BloomFilter<Guid>> GUID_BLOOM_FILTER = newLinkedHashMap();

	private static final AtomicReference<BloomFilter<Guid>> ISE_WITH_DISCOUNTS = new AtomicReference<>();
	/**
	 * Per class, ids the filter reported as possibly present but which callers have marked as
	 * false positives; lookups scan the list linearly.
	 */
	private static final Map<String, List<Guid>> FALSE_POSITIVE_GUID_MAP = newLinkedHashMap();

	private static final AtomicReference<BloomFilter<Guid>> ORDERS_BLOOM_FILTER = new AtomicReference<>();

	@NotTransacted
	public static void init(AsyncEntityManager em) {
		RestoCoreProperties properties = RestoServiceLocator.get(RestoCoreProperties.class);

		// With both switches off nothing is loaded, so every check below returns false because its
		// holder is null or its map has no entry.
		if (!properties.isDbValidationGroupSourceOrderInQueueEnabled() &&
			!properties.isReplicationEntitiesIdsCheckInDbEnabled()) {
			return;
		}

		HibernateSession.execReadonly(() -> {
			LOG.info("Loading ids of entities before period start...");
			long totalStart = System.nanoTime();

			List<CachedEntityLoader<?>> cachedEntityLoaders = AllEntityLoaders.getOnlyCachedEntityLoaders()
					.stream()
					.sorted(comparing(l -> l.getDataClass().getSimpleName()))
					.collect(toList());

			double falsePositiveProbability = properties.getReplicationEntitiesIdsCheckFalsePositiveProbability();
			int minRequiredSize = properties.getReplicationEntitiesIdsBloomFilterMinimumSize();
			Connection connection = HibernateSession.getJDBCConnection();

			// Counts progress steps for the log prefix: with both switches on and 40 loaders this
			// is 40 + 1 + 1 = 42, the inner +1 being the ItemSaleEvent filter.
			int needToLoad = (properties.isReplicationEntitiesIdsCheckInDbEnabled() ? cachedEntityLoaders.size() + 1 : 0) +
									 (properties.isDbValidationGroupSourceOrderInQueueEnabled() ? 1 : 0);
			int loadedClasses = 0;

			if (properties.isDbValidationGroupSourceOrderInQueueEnabled()) {
				// Orders filter holds every "order" value in OrderPaymentEvent; it has no filter
				// step.
				ORDERS_BLOOM_FILTER.set(createBloomFilter(guids -> new QueryBuilder(
					"SELECT \"order\" FROM OrderPaymentEvent;"
				).executeQuery(connection, rs -> {
					while (rs.next()) {
						guids.add(getGuid(rs, 1, connection));
					}
				}), null, minRequiredSize, falsePositiveProbability, ++loadedClasses, needToLoad, "Orders"));
			}

			if (properties.isReplicationEntitiesIdsCheckInDbEnabled()) {
				ISE_WITH_DISCOUNTS.set(createBloomFilter(guids -> {
					new QueryBuilder("SELECT id FROM ItemSaleEvent WHERE discountSums IS NOT NULL;")
							.executeQuery(connection, rs -> {
								while (rs.next()) {
									guids.add(getGuid(rs, 1, connection));
								}
							});
				}, null, minRequiredSize, falsePositiveProbability, ++loadedClasses, needToLoad, "ItemSaleEvent with discounts"));

				// В BloomFilter попадают только GUID, которых нет в текущем AsyncEntityManager, остальные отбрасываем
				for (CachedEntityLoader<?> cachedClassLoader : cachedEntityLoaders) {
					String loadedClassName = cachedClassLoader.getDataClass().getSimpleName();
					// The filter step drops ids the entity manager already contains, so these
					// filters only answer for ids outside it.
					GUID_BLOOM_FILTER.put(loadedClassName, createBloomFilter(
							guids -> guids.addAll(cachedClassLoader.loadIdsForDbGuidsFilter(HibernateSession.get())),
							guids -> guids.removeIf(em::contains),
							minRequiredSize, falsePositiveProbability, ++loadedClasses, needToLoad, loadedClassName
					));
				}
			}

			LOG.info.format("Successfully loaded ids of entities before period start in %s",
					formatDurationHMS((System.nanoTime() - totalStart) / NANOS_PER_MILLI));
		});
	}

	/**
	 * Создание {@link BloomFilter} из выбранных и (необязательно) отфильтрованных GUID
	 */
	@NotNull
	private static BloomFilter<Guid> createBloomFilter(@NotNull Consumer<List<Guid>> guidsSelector,
													   @Nullable Consumer<List<Guid>> guidsFilter,
													   int minRequiredSize, double falsePositiveProbability,
													   int loadedClasses, int needToLoad, @NotNull String loadedClassName) {
		List<Guid> guids = Lists.newArrayList();

		long selectingTime = runWithTimeMillis(() -> guidsSelector.accept(guids));
		int guidsLoaded = guids.size();

		// Without a filter step, filtering time is logged as zero and nothing is removed.
		long filteringTime = guidsFilter == null ? 0 : runWithTimeMillis(() -> guidsFilter.accept(guids));

		// Sizing never goes below the configured minimum: 120 ids with a minimum of 10000 give a
		// filter built for 10000 insertions at the configured false-positive rate, leaving room
		// for later puts.
		int actualSize = max(guids.size(), minRequiredSize);
		BloomFilter<Guid> bloomFilter = create(GuidFunnel.INSTANCE, actualSize, falsePositiveProbability);
		long insertionTime = runWithTimeMillis(() -> guids.forEach(bloomFilter::put));

		// The "filtered out" figure is ids selected minus ids kept after the filter step.
		LOG.info.format("(%03d/%03d) %-30s: loaded: %-9d, filtered out: %-8d, time: select: %s, filtering: %s, insertion: %s",
						loadedClasses, needToLoad, loadedClassName, guidsLoaded, guidsLoaded - guids.size(),
						formatDurationHMS(selectingTime), formatDurationHMS(filteringTime),
						formatDurationHMS(insertionTime));

		return bloomFilter;
	}

	private static long runWithTimeMillis(@NotNull Runnable worker) {
		long start = System.nanoTime();
		worker.run();
		// Nanoseconds are divided down to milliseconds, truncating any remainder.
		return (System.nanoTime() - start) / NANOS_PER_MILLI;
	}

	public static boolean dbMightContainInClosedPeriod(CachedEntity entity) {
		return dbMightContainInClosedPeriod(entity.getClass(), entity.getId());
	}

	public static boolean dbMightContainInClosedPeriod(@NotNull Class<? extends CachedEntity> entityClass, @NotNull Guid id) {
		// Resolves the given class to its loader's data class, whose simple name is the key init
		// used, so lookups land on the same filter.
		Class<? extends CachedEntity> cls = AllEntityLoaders.getEntityLoader(entityClass)
				.getDataClass();

		BloomFilter<Guid> bloomFilter = GUID_BLOOM_FILTER.get(cls.getSimpleName());
		List<Guid> falsePositiveGuids = FALSE_POSITIVE_GUID_MAP.get(cls.getSimpleName());
		// True only when a filter exists for the class, it reports the id as possibly present, and
		// the id was not recorded as a false positive; before init or after clean this is false.
		return bloomFilter != null && bloomFilter.mightContain(id) &&
					   (falsePositiveGuids == null || !falsePositiveGuids.contains(id));
	}

	public static boolean dbMightContainIse(CachedEntity entity) {
		// Stays null until init runs with the replication ids check enabled, giving false for
		// every entity.
		BloomFilter<Guid> bloomFilter = ISE_WITH_DISCOUNTS.get();
		return bloomFilter != null && bloomFilter.mightContain(entity.getId());
	}

	/**
	 * Проверяет, может ли guid заказа встречаться в таблице OrderPaymentEvent
	 *
	 * @param orderId guid заказа
	 */
	public static boolean dbMightContainOrder(@NotNull Guid orderId) {
		// Null unless init ran with order validation enabled; a true result may be a false
		// positive.
		BloomFilter<Guid> bloomFilter = ORDERS_BLOOM_FILTER.get();
		return bloomFilter != null && bloomFilter.mightContain(orderId);
	}

	public static void addFalsePositiveGuids(Collection<CachedEntity> entities) {
		for (CachedEntity entity : entities) {
			Class<? extends CachedEntity> cls = AllEntityLoaders.getEntityLoader(entity.getClass())
					.getDataClass();
			// Appends without checking for duplicates, so marking the same entity twice stores its
			// id twice.
			FALSE_POSITIVE_GUID_MAP.computeIfAbsent(cls.getSimpleName(), k -> Lists.newArrayList())
					.add(entity.getId());
		}
	}

	public static String getBloomFilterStateString() {
		final String message = GUID_BLOOM_FILTER.entrySet()
				.stream()
				.map(entry -> String.format(
						"%30s: fpp: %-10f", entry.getKey(), entry.getValue().expectedFpp()
				))
				.collect(joining("\n"));
		return message;
	}

	public static void clean() {
		// The ItemSaleEvent and orders filters are left set; only the per-class state is cleared.
		GUID_BLOOM_FILTER.clear();
		FALSE_POSITIVE_GUID_MAP.clear();
	}

}
