/*
 * Adapts Hibernate's PostgreSQL dialect. It maps guid columns to uuid and XML to text, and it adds
 * a to_string function. The constructor fails through Validate.isTrue if the base dialect has no
 * concat function registered. Type-name lookups pass through DbDialect.getTypeName, and each
 * column-type registration is logged at trace level.
 */
package resto.db.hibernate.dialect;

import java.sql.Types;

import org.apache.commons.lang3.Validate;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;

import resto.utils.log4j.RestoLogger;

public class RestoPostgresDialect extends PostgreSQLDialect implements WithGetTypeName {
  private static final RestoLogger LOG = RestoLogger.getLogger();

  public RestoPostgresDialect() {
    super();
    registerColumnType(Types.DATE, "date");
    registerColumnType(Types.CHAR, "char($l)");
    registerColumnType(Types.BLOB, "bytea");

    //guid
    registerColumnType(Types.BINARY, "uuid");
    registerColumnType(Types.SQLXML, "text");

    // to_string casts its single argument to varchar(4096).
    registerFunction(DbDialect.TO_STRING, new SQLFunctionTemplate(Hibernate.STRING, "?1::VARCHAR(4096)"));

    // Используется встроенный в Postgres concat
    Validate.isTrue(getFunctions().containsKey(DbDialect.CONCAT));
  }

  public String getTypeName(int code) throws HibernateException {
    // This passes Hibernate's default length, precision and scale. As a result, CHAR and VARBINARY
    // throw here, and NUMERIC is widened by DbDialect.
    return getTypeName(code, 255, 19, 2);
  }

  @Override
  public String getTypeName(int code, int length, int precision, int scale)
          throws HibernateException {
    // The lambda reaches PostgreSQLDialect's lookup through super. Calling getTypeName on this
    // would re-enter this override without end.
    return DbDialect.getTypeName(code, length, precision, scale,
            (typeCode, typeLength, typePrecision, typeScale) -> RestoPostgresDialect.super.getTypeName(
                    typeCode, typeLength, typePrecision, typeScale));
  }

  @Override
  protected void registerColumnType(int code, int capacity, String name) {
    // Java dispatches to this override even for registrations made inside the superclass
    // constructor, so the base dialect's mappings are logged too.
    LOG.trace.format("registerColumnType(%d, %d, \"%s\")", code, capacity, name);
    super.registerColumnType(code, capacity, name);
  }

  @Override
  protected void registerColumnType(int code, String name) {
    LOG.trace.format("registerColumnType(%d, \"%s\")", code, name);
    super.registerColumnType(code, name);
  }

}
