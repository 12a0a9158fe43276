/*
 * Hibernate user type that maps Guid values to one column whose encoding depends on the database:
 * raw bytes for MSSQL and java.util.UUID objects for Postgres. setDbVendor stores one of two
 * static DbSpecificTypeImpl instances in a shared static field, and nullSafeGet and nullSafeSet
 * delegate to it. setDbVendor therefore has to run before any read or write, or those calls fail
 * with a "not initialized" NullPointerException. Values are treated as immutable, so copy, cache
 * and merge pass the Guid through unchanged.
 */
package resto.db.hibernate.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.hibernate.HibernateException;
import org.hibernate.annotations.common.util.StringHelper;
import org.hibernate.type.CustomType;
import org.hibernate.type.Type;
import org.hibernate.usertype.UserType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

import resto.RestoException;
import resto.db.DbVendor;
import resto.db.Guid;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

public class GuidType implements UserType {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Matches this class's fully qualified name.
     */
    public static final String TYPE = "resto.db.hibernate.type.GuidType";

    // JDBC value of SQL type BINARY
    private static final int SQL_TYPE = Types.BINARY;

    /**
     * sqlTypes reports this for both vendors, whichever one is selected.
     */
    private static final int[] TYPES = new int[] {SQL_TYPE};

    public static final CustomType CUSTOM_TYPE;

    static {
        // Built at class initialisation; because the real work goes through the static vendor
        // field, this shared instance follows whatever vendor is set later.
        CUSTOM_TYPE = new CustomType(new GuidType());
    }

    /**
     * Read once at class load from the logger named after the package of Hibernate's Type
     * interface, so later level changes on that logger are not picked up here.
     */
    private static final boolean IS_VALUE_TRACING_ENABLED =
            LoggerFactory.getLogger(StringHelper.qualifier(Type.class.getName())).isTraceEnabled();

    private static final DbSpecificTypeImpl MSSQL = new DbSpecificTypeImpl() {

        private final DbVendor dbVendor = DbVendor.MSSQL;

        @Override
        public @Nullable Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
            // Validate.notEmpty rejects a null or empty alias before the column is read.
            String columnAlias = validateAlias(names[0]);
            byte[] bytes = rs.getBytes(columnAlias);
            // getBytes returns null for SQL NULL, which maps to a null property.
            if (bytes == null) {
                if (IS_VALUE_TRACING_ENABLED) {
                    LOG.trace(String.format("Returning null as column %s", columnAlias));
                }
                return null;
            } else {
                Guid ret = Guid.fromByteArray(bytes);
                if (IS_VALUE_TRACING_ENABLED) {
                    LOG.trace(String.format("Returning %s as column %s", ret, columnAlias));
                }
                return ret;
            }
        }

        @Override
        public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
            if (value == null) {
                if (IS_VALUE_TRACING_ENABLED) {
                    LOG.debug.format("Binding null to parameter: %d", index);
                }
                st.setNull(index, SQL_TYPE);
            } else {
                Guid id;
                if (value instanceof Guid) {
                    id = (Guid) value;
                    byte[] bytes = Guid.toByteArray(id);
                    if (IS_VALUE_TRACING_ENABLED) {
                        LOG.trace.format("Binding %s to parameter: %d", id, index);
                    }
                    st.setBytes(index, bytes);
                } else {
                    // Any non-null value that is not a Guid is rejected, with the query text in
                    // the message.
                    throw GuidType.newGuidExpectedException(dbVendor, st, value, index);
                }
            }
        }
    };

    private static final DbSpecificTypeImpl POSTGRES = new DbSpecificTypeImpl() {

        private final DbVendor dbVendor = DbVendor.POSTGRES;

        @Override
        public @Nullable Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
            String columnAlias = validateAlias(names[0]);
            // The driver hands the uuid column back as java.util.UUID, so the cast expects that
            // type; null means SQL NULL.
            java.util.UUID uuid = (java.util.UUID) rs.getObject(columnAlias);
            if (uuid == null) {
                if (IS_VALUE_TRACING_ENABLED) {
                    LOG.trace(String.format("Returning null as column %s", columnAlias));
                }
                return null;
            } else {
                Guid ret = Guid.parseUUID(uuid);
                if (IS_VALUE_TRACING_ENABLED) {
                    LOG.trace(String.format("Returning %s as column %s", ret, columnAlias));
                }
                return ret;
            }
        }

        @Override
        public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
            if (value == null) {
                if (IS_VALUE_TRACING_ENABLED) {
                    LOG.debug(String.format("Binding null to parameter: %s", index));
                }
                // Null is bound as Types.OTHER rather than the BINARY reported by sqlTypes,
                // matching how non-null values are passed as UUID objects through setObject.
                st.setObject(index, null, Types.OTHER);
            } else {
                Guid id;
                if (value instanceof Guid) {
                    id = (Guid) value;
                    if (IS_VALUE_TRACING_ENABLED) {
                        LOG.trace(String.format("Binding %s to parameter: %s", id, index));
                    }
                    UUID uuid = id.toUUID();
                    st.setObject(index, uuid);
                } else {
                    throw GuidType.newGuidExpectedException(dbVendor, st, value, index);
                }
            }
        }
    };

    /**
     * Shared by every GuidType instance, including CUSTOM_TYPE, and null until setDbVendor runs.
     */
    private static @Nullable DbSpecificTypeImpl dbSpecificTypeImpl = null;

    /**
     * Each call replaces the previous choice; an unsupported vendor throws IllegalStateException
     * and leaves the earlier selection in place.
     */
    public static void setDbVendor(@NotNull DbVendor dbVendor) {
        switch (dbVendor) {
            case MSSQL:
                dbSpecificTypeImpl = MSSQL;
                break;
            case POSTGRES:
                dbSpecificTypeImpl = POSTGRES;
                break;
            default:
                throw new IllegalStateException("DB vendor not yet supported: " + dbVendor);
        }
    }

    @NotNull
    private static RestoException newGuidExpectedException(
            @NotNull DbVendor dbVendor, @NotNull PreparedStatement st, @NotNull Object value, int index) {
        // The first element of the pair goes into the message as the query text, and a non-null
        // second element is attached as a suppressed exception.
        Pair<String, Exception> sqlOrException = dbVendor.getQueryString(st);
        RestoException e = RestoException.format(
                "Value of type Guid expected, but '%s' of type '%s' passed as parameter %d of query: %s",
                        value, value.getClass(), index, sqlOrException.getFirst());
        if (sqlOrException.getSecond() != null) {
            e.addSuppressed(sqlOrException.getSecond());
        }
        return e;
    }

    @Override
    @NotNull
    public int[] sqlTypes() {
        return TYPES;
    }

    @Override
    @NotNull
    public Class returnedClass() {
        return Guid.class;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Null-safe: two nulls are equal through ==, and a null x against a non-null y gives false
        // without calling equals.
        return (x == y) || (x != null && x.equals(y));
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    @Override
    public @Nullable Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        // The message supplier runs only when no vendor has been set.
        return Objects.requireNonNull(dbSpecificTypeImpl, () -> this.getClass().getSimpleName() + " not initialized").nullSafeGet(rs, names, owner);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        Objects.requireNonNull(dbSpecificTypeImpl, () -> this.getClass().getSimpleName() + " not initialized").nullSafeSet(st, value, index);
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // The Guid itself is the cached form, so assemble returns it as is.
        return (Guid) value;
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }

    public static String validateAlias(String alias) {
        // Returns the alias unchanged; a null alias throws NullPointerException and an empty one
        // throws IllegalArgumentException.
        return Validate.notEmpty(alias);
    }
}
