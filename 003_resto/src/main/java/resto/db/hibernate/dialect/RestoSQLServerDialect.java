/*
 * Adapts Hibernate's SQL Server 2005 dialect. It stores strings and long text as Unicode and maps
 * guid columns to uniqueidentifier. It also registers concat, to_string and to_uuid. Type-name
 * lookups pass through DbDialect.getTypeName using the base dialect as the delegate. Each
 * column-type registration is logged at trace level, including those made by the superclass
 * constructor.
 */
package resto.db.hibernate.dialect;

import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.dialect.SQLServer2005Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.dialect.function.VarArgsSQLFunction;

import resto.db.hibernate.type.GuidType;
import resto.utils.log4j.RestoLogger;

public class RestoSQLServerDialect extends SQLServer2005Dialect implements WithGetTypeName {

  private static final RestoLogger LOG = RestoLogger.getLogger();

  public RestoSQLServerDialect() {
    super();
    registerColumnType(Types.DATE, "date");
    registerColumnType(Types.CHAR, "char($l)");
    // Here $l is replaced by the column length, so a VARCHAR of length 100 becomes nvarchar(100).
    registerColumnType(Types.VARCHAR, "nvarchar($l)");
    registerColumnType(Types.LONGNVARCHAR, "nvarchar($l)");
    registerColumnType(Types.LONGVARCHAR, "ntext");
    registerColumnType(Types.CLOB, "ntext");
    //guid
    registerColumnType(Types.BINARY, "uniqueidentifier");
    registerColumnType(Types.SQLXML, "xml");

    // concat renders its arguments joined by +, so concat(a, b, c) becomes (a+b+c).
    registerFunction(DbDialect.CONCAT, new VarArgsSQLFunction(Hibernate.STRING, "(", "+", ")"));
    registerFunction(DbDialect.TO_STRING, new SQLFunctionTemplate(Hibernate.STRING, "convert(varchar(4096), ?1)"));
    // to_uuid is registered only in this dialect, and its result is typed as GuidType.CUSTOM_TYPE.
    registerFunction("to_uuid", new SQLFunctionTemplate(GuidType.CUSTOM_TYPE, "CONVERT(UNIQUEIDENTIFIER, ?1)"));
  }

  public String getTypeName(int code) throws HibernateException {
    // This passes the same 255, 19 and 2 defaults as the PostgreSQL dialect, so the same checks
    // and widening apply.
    return getTypeName(code, 255, 19, 2);
  }

  @Override
  public String getTypeName(int code, int length, int precision, int scale)
          throws HibernateException {
    // super is used because calling this.getTypeName would recurse into this override.
    return DbDialect.getTypeName(code, length, precision, scale,
            (typeCode, typeLength, typePrecision, typeScale) -> RestoSQLServerDialect.super.getTypeName(
                    typeCode, typeLength, typePrecision, typeScale));
  }

  @Override
  protected void registerColumnType(int code, int capacity, String name) {
    LOG.trace.format("registerColumnType(%d, %d, \"%s\")", code, capacity, name);
    super.registerColumnType(code, capacity, name);
  }

  @Override
  protected void registerColumnType(int code, String name) {
    LOG.trace.format("registerColumnType(%d, \"%s\")", code, name);
    super.registerColumnType(code, name);
  }

}
