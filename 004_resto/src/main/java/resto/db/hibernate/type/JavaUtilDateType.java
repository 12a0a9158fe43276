package resto.db.hibernate.type;

import java.sql.Timestamp;
import java.util.Date;

import org.hibernate.type.AbstractSingleColumnStandardBasicType;
import org.hibernate.type.descriptor.WrapperOptions;
import org.hibernate.type.descriptor.java.JdbcTimestampTypeDescriptor;
import org.hibernate.type.descriptor.sql.TimestampTypeDescriptor;

/**
 * Тип для свойств {@link Date}: хранится как timestamp, но читается обычной {@link Date}, а не
 * {@link Timestamp}, так что прочитанные значения сравниваются через equals с остальными датами.
 * Registered over the java.util.Date key; java.sql.Timestamp properties and explicit
 * "timestamp" mappings keep Hibernate's own type. Precision below a millisecond is dropped on
 * reading.
 */
public class JavaUtilDateType extends AbstractSingleColumnStandardBasicType<Date> {

    public static final JavaUtilDateType INSTANCE = new JavaUtilDateType();

    public JavaUtilDateType() {
        super(TimestampTypeDescriptor.INSTANCE, JavaUtilDateTypeDescriptor.INSTANCE);
    }

    @Override
    public String getName() {
        return "java_util_date";
    }

    @Override
    public String[] getRegistrationKeys() {
        // Registering under the class name of Date makes this the type Hibernate picks for every
        // java.util.Date property that has no explicit type.
        return new String[]{getName(), Date.class.getName()};
    }

    private static class JavaUtilDateTypeDescriptor extends JdbcTimestampTypeDescriptor {
        static final JavaUtilDateTypeDescriptor INSTANCE = new JavaUtilDateTypeDescriptor();

        @Override
        public <X> Date wrap(X value, WrapperOptions options) {
            // Timestamp.equals is false for any argument that is not a Timestamp, so values read
            // as Timestamp would not equal other dates. getTime keeps the milliseconds, and
            // anything finer is dropped.
            if (value instanceof Timestamp) {
                return new Date(((Timestamp) value).getTime());
            }
            // Other inputs use the parent's conversion.
            return super.wrap(value, options);
        }
    }
}
