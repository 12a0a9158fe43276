/*
 * Gives each thread at most one session that keeps SQL parameter counts under a limit by writing
 * large key sets into a temporary table and filtering through a subquery instead. `newInstance`
 * binds the session to the current thread, `getInstance` fetches it, and `close` unbinds it and
 * deletes every row it wrote. `exec` wraps that order around a body. The `newSubQueryIfTooMany*`
 * methods spend from a per-session parameter budget, and `newSubQueryStrict` writes the rows and
 * records each request id so `close` can verify the deletion.
 */
package resto.db;

import com.google.common.base.MoreObjects;

import java.sql.Connection;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.HibernateSession;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Позволяет освобождать временные таблицы от старых данных в автоматическом режиме.
 * <p/>
 * Может контролировать фактический размер данных, разрешает лимит SQL параметров за счёт временных таблиц.
 */
public class RestoTempSession implements AutoCloseable {
	private static final RestoLogger LOG = RestoLogger.getLogger();
	/** Каждый поток открывает только одну сессию, поэтому контролировать размер таблиц возможно каждый раз. */
	private static final ThreadLocal<RestoTempSession> THREAD_LOCAL_SESSION = new ThreadLocal<>();
	/**
	 * Only feeds `instanceIndex`, which appears solely in `toString`.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	@NotNull
	private final Connection connection;
	private final int instanceIndex;
	private final int maxParamsCount;
	/**
	 * Remaining budget for inline values. For example, with a property of 2100 the maximum is
	 * 2090; after 2000 inline ids, 90 remain, so a 100-element collection becomes a subquery.
	 */
	private int availableParamsCount;
	@NotNull
	private final Map<Guid, Set<Guid>> subQueriesMap;

	private RestoTempSession(@NotNull Connection connection) {
		instanceIndex = COUNTER.incrementAndGet();
		subQueriesMap = new LinkedHashMap<>();
		this.connection = connection;
		// оставляем запас параметров
		maxParamsCount = RestoServiceLocator.get(RestoCoreProperties.class).getSqlServerMaxQueryParamsCount() - 10;
		availableParamsCount = maxParamsCount;
	}

	/**
	 * Выполняет код, в котором исходные коллекции ключей при необходимости заменяются на подзапрос,
	 * и контролирует очистку таблицы по окончании операции.
	 */
	public static <TResult> TResult exec(@NotNull Supplier<TResult> body) {
		// The try-with-resources block makes `close` run even when the body throws, so the
		// thread-local is cleared and temp rows are deleted.
		try (RestoTempSession restoTempSession = newInstance()) {
			TResult result = body.get();
			LOG.trace.format("RestoTempSession: %d subqueries used", restoTempSession.getSubQueriesCount());
			return result;
		}
	}

	@NotNull
	public static RestoTempSession newInstance() {
		RestoTempSession oldSession = THREAD_LOCAL_SESSION.get();
		if (oldSession != null)
			throw RestoException.format("RestoTempSession already initialized: %s", oldSession);
		RestoTempSession newSession = new RestoTempSession(HibernateSession.getJDBCConnection());
		THREAD_LOCAL_SESSION.set(newSession);
		return newSession;
	}

	@NotNull
	public static RestoTempSession getInstance() {
		RestoTempSession session = THREAD_LOCAL_SESSION.get();
		if (session == null)
			throw RestoException.format("RestoTempSession is not initialized");
		return session;
	}

	/**
	 * Возвращает подзапрос, если свободное количество параметров меньше размера коллекции фильтруемых элементов, либо
	 * исходную коллекцию.
	 *
	 * @see resto.core.EntityUtil#getEntitiesIds(java.util.Collection)
	 */
	@NotNull
	public <T extends Entity> Criterion newSubQueryIfTooManyEntities(
			@NotNull Collection<T> filterValues,
			@NotNull Function<DetachedCriteria, Criterion> isInCriteriaFunction,
			@NotNull Function<Collection<T>, Criterion> isInValuesFunction) {
		// The subquery branch leaves the budget untouched, so later small collections can still be
		// inlined.
		if (availableParamsCount < filterValues.size()) {
			return isInCriteriaFunction.apply(newSubQueryStrict(EntityUtil.getEntitiesIds(filterValues)));
		} else {
			// Only values actually inlined are charged against the budget; it never grows back
			// within a session.
			availableParamsCount -= filterValues.size();
			return isInValuesFunction.apply(filterValues);
		}
	}

	/**
	 * Возвращает подзапрос, если свободное количество параметров меньше размера коллекции фильтруемых элементов, либо
	 * исходную коллекцию.
	 */
	@NotNull
	public Criterion newSubQueryIfTooManyIds(
			@NotNull Collection<Guid> filterValues,
			@NotNull Function<DetachedCriteria, Criterion> isInCriteriaFunction,
			@NotNull Function<Collection<Guid>, Criterion> isInValuesFunction) {
		if (availableParamsCount < filterValues.size()) {
			LOG.debug.format(
					"Too many parameters, replacing with subquery: %d, available: %d of %d",
					filterValues.size(), availableParamsCount, maxParamsCount);
			return isInCriteriaFunction.apply(newSubQueryStrict(filterValues));
		} else {
			availableParamsCount -= filterValues.size();
			return isInValuesFunction.apply(filterValues);
		}
	}

	/**
	 * Заполняет таблицу и всегда возвращает подзапрос.
	 */
	@NotNull
	public DetachedCriteria newSubQueryStrict(@NotNull Collection<Guid> filterValues) {
		// De-duplicating first makes the expected count in `close` match the distinct rows, e.g.
		// ids A, A, B give 2, not 3.
		Set<Guid> filterAsSet = CollectionsUtil.toSet(filterValues);
		// A fresh id per call keeps each subquery's rows apart in the shared temp table.
		Guid requestId = Guid.next();
		RestoTemp.fillData(connection, requestId, filterAsSet);
		subQueriesMap.put(requestId, filterAsSet);
		return RestoTemp.detachedCriteria(requestId);
	}

	public int getSubQueriesCount() {
		return subQueriesMap.size();
	}

	@Override
	public void close() {
		// Unbinding happens before the deletions, so a thrown mismatch still lets the thread open
		// a new session.
		THREAD_LOCAL_SESSION.set(null);
		for (Map.Entry<Guid, Set<Guid>> subQuery : subQueriesMap.entrySet()) {
			Guid requestId = subQuery.getKey();
			int expected = subQuery.getValue().size();
			int deleted = RestoTemp.clearData(connection, requestId);
			// A result of -1 skips the comparison; any other count must equal the stored set size.
			if (deleted != -1 && deleted != expected) {
				throw RestoException.format(
						"Temp table values lost for requestId %s: %d expected but %d deleted",
						requestId, expected, deleted);
			}
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("instanceIndex", instanceIndex)
				.add("availableParamsCount", availableParamsCount)
				.add("subQueriesMap", CollectionsUtil.tryGetSize(subQueriesMap))
				.toString();
	}
}
