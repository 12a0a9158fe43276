/*
 * Base Hibernate user type that stores enum constants in a single CHAR column as the string each
 * constant returns from getEnumDbString. The constructor builds an id-to-constant map once. Reads
 * trim the column value and look it up through fromId, and writes bind getId of the constant. The
 * second-level cache form is the same string. Constants are treated as immutable, so copy and
 * merge return the value itself. Ids not in the map go to getDefaultValue, which throws unless a
 * subclass overrides it.
 */
package resto.db.hibernate.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.usertype.EnhancedUserType;
import org.hibernate.usertype.UserType;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

public abstract class EnumStringMapping<T extends Enum<T> & WithEnumDbString> implements UserType, EnhancedUserType {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final int[] TYPES = new int[] {Types.CHAR};

    private final Class<T> returnedClass;

    private final Map<String, T> idToValue;

    /**
     * Rejects the enum at construction if any id is longer than maxLength or two constants share
     * an id. For example, with maxLength 2 the id "ABC" fails; a non-null previous constant
     * returned by put signals a duplicate.
     */
    protected EnumStringMapping(Class<T> returnedClass, int maxLength) {
        this.returnedClass = returnedClass;
        idToValue = new HashMap<>();
        for (T value : returnedClass.getEnumConstants()) {
            String id = getId(value);
            if (id.length() > maxLength) {
                throw RestoException.format("Id is longer than maximum allowed length, %s: %s.%s", maxLength,
                        returnedClass.getSimpleName(), value.name());
            }
            T oldValue = idToValue.put(id, value);
            if (oldValue != null) {
                throw RestoException.format(
                        "Duplicate id's in enum %s: %s and %s both have id: %s",
                        returnedClass.getName(), oldValue, value, id);
            }
        }
    }

    public final String getId(T x) {
        return x.getEnumDbString();
    }

    @Override
    public int[] sqlTypes() {
        return TYPES;
    }

    @Override
    public Class returnedClass() {
        return returnedClass;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Enum constants are singletons, so reference comparison is enough.
        return x == y;
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    @Override
    public @Nullable Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        String id = rs.getString(names[0]);
        // wasNull has to be checked after getString, and a SQL NULL becomes a null property.
        if (rs.wasNull()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("returning null as column: " + names[0]);
            }
            return null;
        }
        // ignore trailing spaces
        Object value = fromId(id.trim());
        if (LOG.isTraceEnabled()) {
            LOG.trace("returning '" + value + "' as column: " + names[0]);
        }
        return fromId(id.trim());
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        if (value == null) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("binding null to parameter: " + index);
            }
            // Binds a typed null using the CHAR type that sqlTypes reports.
            st.setNull(index, sqlTypes()[0]);
        } else {
            String id = getId((T) value);
            if (LOG.isTraceEnabled()) {
                LOG.trace("binding '" + id + "' to parameter: " + index);
            }
            st.setString(index, id);
        }
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    /**
     * The cache holds the string id, and assemble turns it back into the constant through fromId.
     */
    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        return getId((T) value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return fromId((String) cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }

    @Override
    public String objectToSQLString(Object value) {
        // Quotes the id as a SQL literal; for example, id AB gives 'AB'.
        return "'" + getId((T) value) + '\'';
    }

    @Override
    public String toXMLString(Object value) {
        return getId((T) value);
    }

    @Override
    public Object fromXMLString(String xmlValue) {
        return fromId(xmlValue);
    }
    
    /**
     * Unlike nullSafeGet, this does not trim, so the id must match the map key exactly.
     */
    public T fromId(String id) {
        T value = idToValue.get(id);
        if (value != null) {
            return value;
        }
        return getDefaultValue(id);
    }

    /**
     * Fallback for ids missing from the map; the default throws IllegalArgumentException, and a
     * subclass can return a constant instead.
     */
    protected T getDefaultValue(String id) {
        throw Exceptions.illegalArgument("Undefined %s: %s", returnedClass.getSimpleName(), id);
    }
}
