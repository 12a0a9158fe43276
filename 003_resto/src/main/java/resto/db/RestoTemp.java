/*
 * Maps a table of (requestId, valueId) pairs and uses it to feed a large set of ids into queries.
 * exec inserts each distinct value over plain JDBC on the given connection, under a new requestId.
 * It then hands the body a DetachedCriteria that selects that request's valueIds and deletes the
 * rows afterwards, whether the body succeeds or throws a RuntimeException. Both columns form the
 * composite key, and the class serves as its own IdClass. clearData deletes over the current
 * Hibernate session's JDBC connection, which may not be the connection used for the inserts.
 */
package resto.db;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.IdClass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.validator.NotNull;

import resto.RestoException;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.Property;
import resto.utils.DateUtils;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Сервисное хранилище, заполняющее данными временную
 * таблицу и потом удаляющее данные.
 */
@javax.persistence.Entity
@IdClass(RestoTemp.class)
@AccessType("field")
public class RestoTemp implements Serializable
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The table name is the simple class name, and both SQL statements are built once from it.
     */
    public static final String TABLE_NAME = RestoTemp.class.getSimpleName();
    public static final String INSERT_QUERY = String.format("INSERT INTO %s(requestId, valueId) values(?, ?)", TABLE_NAME);
    public static final String DELETE_QUERY = String.format("DELETE FROM %s WHERE requestId = ?", TABLE_NAME);

    /**
     * The property names match the column names, so criteria built with them refer to the mapped
     * key fields.
     */
    public static final Property<Guid> REQUEST_ID = new Property<Guid>("requestId");
    public static final Property<Guid> VALUE_ID = new Property<Guid>("valueId");

    @NotNull
    @Id
    @Column(name = "requestId")
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid requestId;

    @NotNull
    @Id
    @Column(name = "valueId")
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid valueId;

    /**
     *  Constructor for hibernate
     */
    @ConstructorWithoutArgs
    protected RestoTemp()
    {
        // With field access, Hibernate fills these final fields itself after using this
        // constructor.
        requestId = null;
        valueId = null;
    }

    public RestoTemp(@org.jetbrains.annotations.NotNull Guid requestId, @org.jetbrains.annotations.NotNull Guid valueId)
    {
        this.requestId = requestId;
        this.valueId = valueId;
    }

    /**
     * Выполняет некоторую работу с коллекцией во временной таблице.
     */
    public static <TResult> TResult exec(@org.jetbrains.annotations.NotNull Connection connection,
                                         @org.jetbrains.annotations.NotNull Collection<Guid> filterValues,
                                         @org.jetbrains.annotations.NotNull Function<DetachedCriteria, TResult> body)
    {
        // The rows of each call are keyed by the requestId from Guid.next(), and the delete
        // removes only rows with that key.
        Guid requestId = Guid.next();
        // The flag stops the finally block from clearing a second time after the catch block has
        // already tried.
        boolean failed = false;

        try
        {
            fillData(connection, requestId, filterValues);

            // The body must use the criteria before it returns, because the finally block deletes
            // the rows before the caller sees the result.
            return body.apply(detachedCriteria(requestId));
        }
        catch (RuntimeException e)
        {
            failed = true;
            try
            {
                // A failed cleanup is added as suppressed, so the caller still gets the original
                // exception.
                clearData(connection, requestId);
            }
            catch (RuntimeException suppressedException)
            {
                e.addSuppressed(suppressedException);
            }

            throw e;
        }
        finally
        {
            // Runs on success; after a failure the catch block has already cleared the data.
            if (!failed)
                clearData(connection, requestId);
        }
    }

    /**
     * Выполняет некоторую работу с коллекцией во временной таблице.
     */
    public static void exec(@org.jetbrains.annotations.NotNull Connection connection,
                            @org.jetbrains.annotations.NotNull Collection<Guid> filterValues,
                            @org.jetbrains.annotations.NotNull Consumer<DetachedCriteria> body)
    {
        // The Consumer form reuses the Function form with a true result that is thrown away, so it
        // gets the same cleanup.
        exec(connection, filterValues, dc ->
        {
            body.accept(dc);
            return true;
        });
    }

    @org.jetbrains.annotations.NotNull
    public static DetachedCriteria detachedCriteria(@org.jetbrains.annotations.NotNull Guid requestId)
    {
        // The criteria amounts to "select valueId where requestId = ?" and can serve as a
        // subquery.
        return DetachedCriteria.forClass(RestoTemp.class)
                .add(REQUEST_ID.isEqualTo(requestId))
                .setProjection(VALUE_ID.value());
    }

    public static void fillData(@org.jetbrains.annotations.NotNull Connection con,
                                @org.jetbrains.annotations.NotNull Guid requestId,
                                @org.jetbrains.annotations.NotNull Collection<Guid> data)
    {
        // Duplicates are removed because (requestId, valueId) is the primary key, so a repeated
        // value would break the insert.
        Set<Guid> dataSet = CollectionsUtil.toSet(data);

        try (PreparedStatement ps = con.prepareStatement(INSERT_QUERY))
        {
            long timeStart = System.nanoTime();

            // The outer loop body runs once and ends at the break; i counts rows added since the
            // last executeBatch.
            for(int i = 0;;)
            {
                for (Guid valueId : dataSet)
                {
                    DBUtil.setArg(ps, 1, requestId);
                    DBUtil.setArg(ps, 2, valueId);

                    ps.addBatch();
                    i++;

                    // Rows go out in batches of 1000, so 2500 values are sent as 1000, 1000 and
                    // 500.
                    if (i == 1000)
                    {
                        ps.executeBatch();
                        i = 0;
                    }
                }

                // This sends the remainder; an empty set sends no batch at all.
                if (i > 0)
                {
                    ps.executeBatch();
                }

                break;
            }

            long timeFinish = System.nanoTime();

            if (LOG.isDebugEnabled())
                LOG.debug.format("Temp table updated: %d rows inserted in %.2f seconds for requestId %s",
                                 data.size(), ((double) (timeFinish - timeStart) / DateUtils.NANOS_PER_SECOND), requestId);
        }
        catch (SQLException ex)
        {
            throw RestoException.rethrow(ex);
        }
    }

    public static int clearData(@org.jetbrains.annotations.NotNull Connection connectionFillData,
                                @org.jetbrains.annotations.NotNull Guid requestId)
    {
        // The delete runs on the session's current connection, not on connectionFillData, and the
        // check that follows records whether the two are the same.
        Connection connectionCurrent = HibernateSession.getJDBCConnection();
        boolean connectionIsSame = connectionFillData == connectionCurrent;

        try (PreparedStatement ps = connectionCurrent.prepareStatement(DELETE_QUERY))
        {
            long timeStart = System.nanoTime();

            DBUtil.setArg(ps, 1, requestId);
            int rows = ps.executeUpdate();

            long timeFinish = System.nanoTime();

            if (LOG.isDebugEnabled())
                LOG.debug.format("Temp table cleared: %d rows deleted in %.2f seconds for requestId %s (%s)",
                                 rows, ((double) (timeFinish - timeStart) / DateUtils.NANOS_PER_SECOND), requestId, connectionIsSame ? "transaction is active" : "transaction already rolled back?");

            // On the same connection, the deleted row count is returned. On another connection, 0
            // rows gives -1 and any other count is returned as is; for example, inserts on one
            // connection followed by a delete that finds nothing on another return -1.
            return connectionIsSame ? rows :
                   rows == 0        ? -1
                                    : rows;
        }
        catch (SQLException ex)
        {
            throw RestoException.rethrow(ex);
        }
    }

    @org.jetbrains.annotations.NotNull
    public Guid getRequestId()
    {
        return requestId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getValueId()
    {
        return valueId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Equality requires the exact same class and both key fields, which matches the composite
        // id declared by @IdClass.
        if (o == null || getClass() != o.getClass()) return false;

        RestoTemp restoTemp = (RestoTemp) o;

        return Objects.equals(requestId, restoTemp.requestId) &&
               Objects.equals(valueId, restoTemp.valueId);
    }

    @Override
    public int hashCode()
    {
        // The hash is built from the same two fields as equals, so equal keys hash alike.
        return Objects.hash(requestId, valueId);
    }

    @Override
    public String toString()
    {
        return "RestoTemp{" +
               "requestId=" + requestId +
               ", valueId=" + valueId +
               '}';
    }
}
