package resto.db.hibernate;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.utils.caching.ObjectsCache;
import resto.utils.caching.ObjectsCacheRegistry;
import resto.utils.log4j.RestoLogger;

public class DefaultHibernateInterceptor extends EmptyInterceptor {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final int[] EMPTY_INT_ARRAY = new int[0];

    private final boolean readonly;
    private final ObjectsCacheRegistry cacheRegistry;
    private final QueryRewriter queryRewriter;

    /**
     * @param readonly true - {@link #findDirty} сообщает, что изменённых полей нет, и изменения не сохраняются;
     * false - используется стандартная проверка изменений Hibernate.
     */
    protected DefaultHibernateInterceptor(boolean readonly) {
        this.readonly = readonly;
        cacheRegistry = RestoServiceLocator.get(ObjectsCacheRegistry.class);
        queryRewriter = RestoServiceLocator.get(QueryRewriter.class);
    }

    @Override
    public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        boolean modified = false;

        // Every value is checked, and each kind is handled separately; values of other types and
        // nulls are left as they are.
        for (int i = 0; i < state.length; i++) {
            Object o = state[i];

            if (o instanceof Timestamp) {
                // Timestamps are replaced with plain Dates. A Timestamp's equals does not match a
                // Date's, so leaving them would break equality checks such as the dirty
                // comparison.
                state[i] = new Date(((Timestamp) o).getTime());
                modified = true;
            } else if (o instanceof BigDecimal) {
                // Equal values are swapped for one shared cached instance to cut memory use;
                // Hibernate is told the state changed only when a replacement actually happened.
                modified |= tryUpdateState((BigDecimal) o, getCacheRegistry().getBigDecimalsCache(), state, i);

            } else if (o instanceof Guid) {
                modified |= tryUpdateState((Guid) o, getCacheRegistry().getGuidsCache(), state, i);

            } else if (o instanceof String) {
                modified |= tryUpdateState((String) o, getCacheRegistry().getStringsCache(), state, i);
            }
        }

        return modified;
    }

    /**
     * Берёт из заданного кеша {@code cache} объект для {@code oldValue}, и если это другой экземпляр, заменяет значение в
     * {@code state} с индексом {@code updatingElementIndex} на этот объект.
     *
     * @param <T> Класс
     * @return true, если изменилось значение в {@code state}, иначе false
     */
    private static <T> boolean tryUpdateState(@NotNull T oldValue, @NotNull ObjectsCache<T> cache, @NotNull Object[] state, int updatingElementIndex) {
        T cachedValue = cache.get(oldValue);

        //noinspection ObjectEquality
        if (cachedValue != oldValue) {
            state[updatingElementIndex] = cachedValue;
            return true;
        } else {
            return false;
        }
    }

    @Override
    @Nullable
    public int[] findDirty(Object entity, Serializable id, Object[] currentState, @Nullable Object[] previousState,
                           String[] propertyNames, Type[] types) {
        // В режиме только для чтения изменённых полей нет; иначе null - стандартная проверка Hibernate
        return readonly ? EMPTY_INT_ARRAY : null;
    }

    @Override
    public String onPrepareStatement(String sql) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("onPrepareStatement(): %s", sql));
        }

        // Every statement passes through the rewriter before Hibernate prepares it.
        String rewrittenSql = queryRewriter.rewrite(sql);
        return super.onPrepareStatement(rewrittenSql);
    }

    public ObjectsCacheRegistry getCacheRegistry() {
        return cacheRegistry;
    }
}
