/*
 * Static helpers that run Hibernate reads, counts, sums, deletes and bulk updates through the
 * session returned by HibernateSession.get(). They also build conjunctions, disjunctions and SQL
 * projections. Each entity class is scanned once by reflection for association or Cascade
 * annotations, and the answer is kept in two concurrent maps. That flag decides whether ordering
 * and row limits go to the database or results are sorted and de-duplicated in memory, and whether
 * lazy iteration pages or scrolls. Failures are mapped to DatabaseErrorCode values, and dates can
 * be snapped to a grid on the last millisecond digit.
 */
package resto.db.hibernate;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.StaleStateException;
import org.hibernate.annotations.Cascade;
import org.hibernate.classic.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.exception.DataException;
import org.hibernate.exception.JDBCConnectionException;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.postgresql.util.PSQLException;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.PagingResultList;
import resto.db.QueryBuilder;
import resto.db.ScrollingResultList;
import resto.db.loaders.WithAfterLoad;
import resto.db.maintenance.DatabaseErrorCode;
import resto.db.metadata.ClassMetaData;
import resto.db.mssql.SqlServerHelper;
import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;
import resto.utils.collect.OrderingUtil;

public class HibernateUtil
{
    /**
     * Cache for isClassWithAssociations, filled on a lookup miss and never cleared.
     */
    private static final ConcurrentMap<Class, Boolean> CLASSES_WITH_ASSOCIATIONS = new ConcurrentHashMap<>();
    /**
     * Cache for isClassWithCascadeAssociations, filled the same way.
     */
    private static final ConcurrentMap<Class, Boolean> CLASSES_WITH_CASCADE_ASSOCIATIONS = new ConcurrentHashMap<>();
    /**
     * Three tables indexed by the last decimal digit of epoch milliseconds (0..9); each entry is
     * the replacement last digit, so entries below 0 or of 10 and above carry into the
     * neighbouring ten.
     */
    private static final int [] MS_SQL_SERVER_MILLIS_ROUND    = { 0, 0, 3, 3, 3, 7, 7, 7, 7, 10 };
    private static final int [] MS_SQL_SERVER_MILLIS_PREVIOUS = { -3, -3, 0, 0, 0, 3, 3, 3, 3, 7 };
    private static final int [] MS_SQL_SERVER_MILLIS_NEXT     = { 3, 3, 7, 7, 7, 10, 10, 10, 10, 13 };

    public static <T> T fetch(Class<T> cls, QueryBuilder hsqlWhereClause)
    {
        // Null when nothing matches, otherwise the first row of the de-duplicated list.
        return getSingleResult(fetchAll(cls, hsqlWhereClause));
    }

    private static <T> T getSingleResult(List<T> list)
    {
        return !list.isEmpty() ? list.get(0) : null;
    }

    public static <T> List<T> fetchAll(Class<T> cls, QueryBuilder hsqlWhereClause)
    {
        // The clause is appended after "from <class name> this ", so it can refer to the root
        // entity by the alias this.
        Query query = createQuery(HibernateSession.get(), cls, hsqlWhereClause);
        List<T> list = query.list();
        // when we use JOIN FETCH in query.append(), the result would contain duplicates - remove them here
        return CollectionsUtil.filterDuplicates(list);
    }

    /**
     * orderBy must be non-null on both branches; the ordering is either added to the SQL or
     * applied in memory.
     */
    public static <T extends Entity> List<T> fetchAll(Class<T> cls, Criterion criterion, ComparableProperty orderBy, boolean asc)
    {
        Criteria criteria = HibernateSession.get().createCriteria(cls);
        criteria.add(criterion);
        // For classes with associations the SQL carries no ORDER BY; sortAndRemoveDuplicates
        // orders the rows and drops entries equal in both property value and id.
        if (isClassWithAssociations(cls))
        {
            // duplicates are possible here if criterion contains any subquery with joins
            List<T> list = criteria.list();
            return sortAndRemoveDuplicates(list, orderBy, asc);
        }
        else
        {
            criteria.addOrder(asc ? orderBy.sortAsc() : orderBy.sortDesc());
            return criteria.list();
        }
    }

    public static <T extends Entity> List<T> fetchAll(Class<T> cls, Criterion criterion, ComparableProperty orderBy, boolean asc, int maxResults)
    {
        // Rejected before any query is built; criterion may be null here, meaning no filter.
        if (isClassWithAssociations(cls))
            throw Exceptions.illegalArgument("Criteria.setMaxResults will not work correctly for class with associations: %s", cls);

        Criteria criteria = HibernateSession.get().createCriteria(cls);
        if (criterion != null) criteria.add(criterion);
        criteria.addOrder(asc ? orderBy.sortAsc() : orderBy.sortDesc());
        criteria.setMaxResults(maxResults);
        return criteria.list();
    }

    public static <T extends Entity> T fetchByIdStrict(Class<T> cls, Guid id)
    {
        final T obj = getById(cls, id);
        // Turns the null from getById into a RestoException naming the class and id.
        if (obj == null)
            throw RestoException.format("Cannot find %s with id '%s'", cls.getName(), id);

        return obj;
    }

    public static <T extends Entity> T getById(Class<T> cls, @NotNull Guid id)
    {
        // Classes known to the session factory are loaded with Session.get; a class with no
        // ClassMetadata is looked up with an HQL query instead. Either result, possibly null, is
        // passed to WithAfterLoad.afterLoad.
        final ClassMetadata classMetadata = HibernateSession.get().getSessionFactory().getClassMetadata(cls);
        final T entity = classMetadata == null ? queryById(cls, id) : cls.cast(HibernateSession.get().get(cls, id));
        WithAfterLoad.afterLoad(entity);
        return entity;
    }

    public static <T extends CachedEntity> Collection<T> getAllByRevision(Class<T> clazz, int revision)
    {
        // Strictly greater: revision 5 returns rows at revision 6 and above.
        return TypedCriteria.forClass(clazz).add(CachedEntity.REVISION_PROPERTY.greaterThan(revision)).list();
    }

    public static <T extends Entity> T queryById(Class<T> cls, @NotNull Guid id)
    {
        // The query is marked cacheable; uniqueResult throws if more than one row has this id.
        final Object o = new QueryBuilder(
                "from " + cls.getName() + " where id = ?", id)
                .createQuery(HibernateSession.get())
                .setCacheable(true)
                .uniqueResult();
        return cls.cast(o);
    }

    public static <T extends Entity> boolean deleteById(Class<T> cls, @NotNull Guid id, boolean strict)
    {
        final Query query = new QueryBuilder(
                "delete from " + cls.getName() + " where id = ?", id)
                .createQuery(HibernateSession.get());

        // Bulk HQL delete; the count is the number of rows removed.
        final int i = query.executeUpdate();

        // With strict set, zero deleted rows raises the exception built by Exceptions.illegalState
        // instead of returning false.
        if (strict)
        {
            if (i <= 0)
            {
                throw Exceptions.illegalState("Cannot delete entity of %s with id %s", cls, id);
            }
        }

        return i > 0;
    }

    public static <T> T fetch(Class<?> cls, Criterion criterion, TypedProjection<T> projection)
    {
        return getSingleResult(fetchAll(cls, criterion, projection));
    }

    public static <E, T> List<T> fetchAll(Class<E> cls, Criterion criterion, TypedProjection<T> projection)
    {
        // A null criterion means no filter; the projection fixes the row type and
        // ProjectionBuilder runs the query.
        Criteria criteria = HibernateSession.get().createCriteria(cls);
        if (criterion != null) criteria.add(criterion);
        return ProjectionBuilder.list(criteria, projection);
    }

    public static boolean exists(Class<? extends Entity> cls, Guid id)
    {
        // Existence is decided by a row count on the id.
        Criterion criterion = Entity.ID.isEqualTo(id);
        return exists(cls, criterion);
    }

    @Deprecated
    private static boolean exists(Class<? extends Entity> cls, Criterion ... criterions)
    {
        // Null criteria are skipped, so passing none or only nulls counts every row of the class.
        final Criteria criteria = HibernateSession.get().createCriteria(cls);
        for (Criterion criterion : criterions) if (criterion != null) criteria.add(criterion);
        final Object res = criteria.setProjection(Projections.rowCount()).uniqueResult();
        // One or more counted rows means present; a null count means absent.
        return res != null && ((Number)res ).intValue() >= 1;
    }

    private static Query createQuery(Session session, Class cls, QueryBuilder hsqlWhereClause)
    {
        final QueryBuilder queryBuilder = new QueryBuilder("from ").append(cls.getName()).append(" this ").append(hsqlWhereClause);
        return queryBuilder.createQuery(session);
    }

    public static List<Guid> fetchAllIds(Class cls, Criterion criterion)
    {
        Criteria criteria = HibernateSession.get().createCriteria(cls);
        criteria.add(criterion);
        // Only the id column is selected, and repeats produced by joins are removed afterwards.
        criteria.setProjection(Projections.id());
        List<Guid> list = criteria.list();
        return CollectionsUtil.filterDuplicates(list);
    }

    public static Criterion and(Criterion first, Criterion second, Criterion ... crits)
    {
        // Criteria are added in argument order; none are skipped.
        Conjunction r = Restrictions.conjunction();
        r.add(first);
        r.add(second);
        for (Criterion crit : crits)
            r.add(crit);
        return r;
    }

    public static Criterion and(Iterable<Criterion> crits)
    {
        // An empty iterable gives a conjunction with no members.
        Conjunction r = Restrictions.conjunction();
        for (Criterion crit : crits)
            r.add(crit);
        return r;
    }

    public static Criterion or(Criterion first, Criterion second, Criterion ... crits)
    {
        // Same shape as and(), joining the members with OR.
        Disjunction r = Restrictions.disjunction();
        r.add(first);
        r.add(second);
        for (Criterion crit : crits)
            r.add(crit);
        return r;
    }

    public static Criterion or(Iterable<Criterion> crits)
    {
        Disjunction r = Restrictions.disjunction();
        for (Criterion crit : crits)
            r.add(crit);
        return r;
    }

    public static <T extends Entity> void delete(Class<T> cls, T obj)
    {
        // The session's own instance for the id is deleted rather than the passed object.
        Object instance = HibernateSession.get().get(cls, obj.getId());
        if (instance != null)
        {
            HibernateSession.get().delete(instance);
        }
        else
        {
            // If Session.get found nothing, getById retries, which also covers classes without
            // ClassMetadata.
            HibernateSession.get().delete(getById(cls, obj.getId()));
        }
    }

    public static BigDecimal sum(Class<? extends Entity> cls, Criterion criterion, ComparableProperty<BigDecimal> field)
    {
        Criteria criteria = HibernateSession.get().createCriteria(cls);
        criteria.add(criterion);
        criteria.setProjection(field.sum());
        // SUM over no rows comes back null, and getSingleResult turns that into zero.
        return getSingleResult(criteria, new BigDecimal(0));
    }

    /**
     * Reads only the first row; defaultValue is returned both for an empty list and for a null
     * first element. The cast to T is unchecked.
     */
    public static <T> T getSingleResult(Criteria criteria, T defaultValue)
    {
        List l = criteria.list();
        if (l.isEmpty()) return defaultValue;

        T res = (T)l.get(0);
        return res == null ? defaultValue : res;
    }

    public static int count(Class<? extends Entity> cls, Criterion criterion)
    {
        Criteria criteria = HibernateSession.get().createCriteria(cls);
        criteria.add(criterion);
        criteria.setProjection(Projections.rowCount());
        // Falls back to 0 if the count is missing, then narrows the Number to int.
        return getSingleResult(criteria, (Number) 0).intValue();
    }

    public static int executeUpdate(QueryBuilder query)
    {
        return query.createQuery(HibernateSession.get()).executeUpdate();
    }

    /**
     * Orders through a TreeSet comparator on the property value: Dates compare by epoch millis,
     * nulls come first, and descending order swaps the operands, so nulls end up last. Ties fall
     * to the id, so an entity returned twice by a join keeps one copy. Any exception from getValue
     * is rethrown through RestoException.
     */
    public static <T extends Entity> List<T> sortAndRemoveDuplicates(Collection<T> coll, ComparableProperty<?> property, boolean asc)
    {
        TreeSet<T> ts = new TreeSet<>((o1, o2) -> {
            try
            {
                Comparable f1 = (Comparable)property.getValue(o1);
                if (f1 instanceof Date)
                    f1 = ((Date) f1).getTime();
                Comparable f2 = (Comparable)property.getValue(o2);
                if (f2 instanceof Date)
                    f2 = ((Date)f2).getTime();
                if (!asc)
                {
                    Comparable t = f1;
                    f1 = f2;
                    f2 = t;
                }
                int i = OrderingUtil.<Comparable>naturalNullsFirst().compare(f1, f2);
                if (i != 0)
                    return i;
                // Without this tie-break, distinct entities sharing a property value would compare
                // equal and be merged by the TreeSet.
                return ((Comparable)o1.getId()).compareTo(o2.getId());
            }
            catch (Exception e)
            {
                throw RestoException.rethrow(e);
            }
        });
        ts.addAll(coll);
        return new ArrayList<>(ts);
    }

    public static Connection getJDBCConnection(org.hibernate.Session session)
    {
        // A null session fails at once with a RestoException rather than in the cast.
        if (session == null) throw RestoException.format("Argument session is null");

        try
        {
            SessionImplementor implementor = (SessionImplementor)session;
            return implementor.getJDBCContext().connection();
        }
        catch (ClassCastException e)
        {
            // A session that is not a SessionImplementor ends in a RestoException wrapping the
            // ClassCastException.
            throw RestoException.wrap(e).format("Session does not implement SessionImplementor");
        }
    }

    /**
     * Полезно, когда не можем использовать имя свойства как имя SQL колонки.
     * Например, поле length существует в Item, но не может быть использовано в SQL.
     * В этом случае нужно пользоваться алиасом.
     */
    public static Projection sqlProjection(String sqlExpression, String alias, Type type)
    {
        // The alias appears after "as" in the SQL and is also the single column alias Hibernate
        // reads back, typed by type.
        return Projections.sqlProjection(sqlExpression + " as " + alias, new String[] { alias }, new Type[] { type });
    }

    /**
     * То же, что sqlProjection, но с группировкой по выражению.
     */
    public static Projection sqlGroupProjection(String sqlExpression, String alias, Type type)
    {
        // The bare expression, without the alias, is the GROUP BY text.
        return Projections.sqlGroupProjection(sqlExpression + " as " + alias, sqlExpression, new String[] {alias}, new Type[] {type});
    }

    public static <T> Iterator<T> lazyFetchAll(Class<T> cls, Criteria criteria)
    {
        // Classes with associations are read in pages of the size from getDbSelectPageSize; other
        // classes use a scrolling result.
        if (isClassWithAssociations(cls))
            return PagingResultList.create(cls, criteria, RestoServiceLocator.get(RestoCoreProperties.class).getDbSelectPageSize());
        else
            return ScrollingResultList.create(criteria);
    }

    /**
     * A class has associations if any field from ClassMetaData is a Collection type or carries
     * ManyToOne, OneToMany, OneToOne, ManyToMany or Cascade; the loop stops at the first such
     * field.
     */
    public static boolean isClassWithAssociations(Class<?> cls)
    {
        Boolean result = CLASSES_WITH_ASSOCIATIONS.get(cls);
        if (result == null)
        {
            result = false;
            for (Field field : ClassMetaData.getMetaData(cls).getFields())
            {
                result =
                    Collection.class.isAssignableFrom(field.getType()) ||
                    field.isAnnotationPresent(ManyToOne.class) ||
                    field.isAnnotationPresent(OneToMany.class) ||
                    field.isAnnotationPresent(OneToOne.class) ||
                    field.isAnnotationPresent(ManyToMany.class) ||
                    field.isAnnotationPresent(Cascade.class);

                if (result)
                {
                    break;
                }
            }

            CLASSES_WITH_ASSOCIATIONS.put(cls, result);
        }
        return result;
    }

    /**
     * Checks run in a fixed order and the first match wins: SQL Server checks on an SQLException
     * in the cause chain, then Hibernate invalid-data and connection exceptions, then the
     * PostgreSQL statement-timeout message.
     */
    public static DatabaseErrorCode decodeDatabaseError(Throwable e)
    {
        final SQLException sqlException = RestoException.getCauseOfType(e, SQLException.class);
        if (sqlException != null)
        {
            if (SqlServerHelper.isConnectionError(sqlException))
                return DatabaseErrorCode.DB_NO_CONNECTION;
            if (SqlServerHelper.isTransactionLogIsFullError(sqlException))
                return DatabaseErrorCode.DB_LOG_IS_FULL;
            if (SqlServerHelper.isSchemaError(sqlException))
                return DatabaseErrorCode.DB_SCHEMA_ERROR;
            if (SqlServerHelper.isDeadlockError(sqlException))
                return DatabaseErrorCode.DB_DEADLOCK_OCCURRED;
            if (SqlServerHelper.isDbSuspectError(sqlException))
                return DatabaseErrorCode.DB_SUSPECT;
        }
        final HibernateException hibernateException = RestoException.getCauseOfType(e, HibernateException.class);
        if (hibernateException != null)
        {
            if (isInvalidDataException(hibernateException))
                return DatabaseErrorCode.DB_INVALID_DATA;
            if (isConnectionException(hibernateException))
                return DatabaseErrorCode.DB_NO_CONNECTION;
        }
        final PSQLException psqlException = RestoException.getCauseOfType(e, PSQLException.class);
        if (psqlException != null)
        {
            if (isStatementTimeoutException(psqlException))
                return DatabaseErrorCode.DB_STATEMENT_TIMEOUT;
        }

        // When no check matched: INTERNAL_ERROR if the chain held neither an SQLException nor a
        // HibernateException, otherwise DB_ERROR. For example, a PSQLException with another
        // message is an SQLException and so yields DB_ERROR.
        if (sqlException == null && hibernateException == null)
            return DatabaseErrorCode.INTERNAL_ERROR;
        else
            return DatabaseErrorCode.DB_ERROR;
    }

    public static boolean isConnectionException(HibernateException e)
    {
        return e instanceof JDBCConnectionException;
    }

    public static boolean isInvalidDataException(HibernateException e)
    {
        // Constraint violations, stale-state failures, duplicate session objects and data errors
        // all count as invalid data.
        return e instanceof ConstraintViolationException ||
               e instanceof StaleStateException ||
               e instanceof NonUniqueObjectException ||
               e instanceof DataException;
    }

    private static boolean isStatementTimeoutException(PSQLException psqlException)
    {
        // The whole message must be equal to the text, not just contain it.
        return psqlException.getMessage() != null &&
                psqlException.getMessage().equals("ERROR: canceling statement due to statement timeout");
    }

    /**
     * Replaces the last digit via MS_SQL_SERVER_MILLIS_ROUND: ...124 ms becomes ...123, and ...128
     * becomes ...130 because digit 8 maps to 10.
     */
    @NotNull
    public static Date roundDateStrict(@NotNull Date date)
    {
        return applyLastDigitFunction(date, MS_SQL_SERVER_MILLIS_ROUND);
    }

    /**
     * Steps to the previous grid value: ...125 becomes ...123, ...123 becomes ...120, and ...120
     * becomes ...117 because digit 0 maps to -3.
     */
    @NotNull
    public static Date prevDateStrict(@NotNull Date date)
    {
        return applyLastDigitFunction(date, MS_SQL_SERVER_MILLIS_PREVIOUS);
    }

    /**
     * Steps to the next grid value: ...123 becomes ...127, and ...129 becomes ...133 because digit
     * 9 maps to 13.
     */
    @NotNull
    public static Date nextDateStrict(@NotNull Date date)
    {
        return applyLastDigitFunction(date, MS_SQL_SERVER_MILLIS_NEXT);
    }

    private static Date applyLastDigitFunction(@NotNull Date date, int[] function)
    {
        final long millis = date.getTime();
        final int lastDigitOrig = Math.toIntExact(millis % 10);
        final int lastDigitRounded = function[lastDigitOrig];
        // When the table maps a digit to itself, the same Date object is returned rather than a
        // new one.
        Date result = lastDigitOrig == lastDigitRounded
                ? date
                : new Date(millis - lastDigitOrig + lastDigitRounded);
        return result;
    }

    /**
     * Maximum number of chars kept by trimComment.
     */
    public static final int COMMENT_LENGTH = 2000;

    @Nullable
    public static String trimComment(@Nullable String comment)
    {
        return boundLength(comment, COMMENT_LENGTH);
    }

    @Nullable
    public static String boundLength(@Nullable String comment, int length)
    {
        // Null passes through; longer strings keep their first length UTF-16 chars, e.g. length 3
        // turns "abcde" into "abc".
        return comment != null && comment.length() > length ? comment.substring(0, length) : comment;
    }

    /**
     * Same cached scan as isClassWithAssociations, but only Cascade counts, so a class with only a
     * ManyToOne field gives false here and true there.
     */
    public static boolean isClassWithCascadeAssociations(Class<?> entityClass)
    {
        Boolean result = CLASSES_WITH_CASCADE_ASSOCIATIONS.get(entityClass);
        if (result == null)
        {
            result = false;
            for (Field field : ClassMetaData.getMetaData(entityClass).getFields())
            {
                result = field.isAnnotationPresent(Cascade.class);
                if (result)
                {
                    break;
                }
            }

            CLASSES_WITH_CASCADE_ASSOCIATIONS.put(entityClass, result);
        }
        return result;
    }
}
