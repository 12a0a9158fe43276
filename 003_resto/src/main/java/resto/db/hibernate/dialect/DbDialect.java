/*
 * Holds the two vendor dialects and the names of the custom functions that both register. It also
 * holds the column-type rule that both dialects pass their lookups through. The map is built in a
 * static block at class load, so both dialect constructors run then. getTypeName rejects char and
 * varbinary columns left at the default length of 255. It also widens the default numeric(19,2)
 * before calling the dialect's own lookup.
 */
package resto.db.hibernate.dialect;

import java.sql.Types;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.DbVendor;

public class DbDialect {

  /**
   * This map is unmodifiable and keyed by vendor. Only MSSQL and POSTGRES have entries.
   */
  public final static Map<DbVendor, Dialect> DIALECTS;

  public final static String TO_STRING = "to_string";

  public final static String CONCAT = "concat";

  static {
    EnumMap<DbVendor, Dialect> dialects = new EnumMap<DbVendor, Dialect>(DbVendor.class);
    dialects.put(DbVendor.MSSQL, new RestoSQLServerDialect());
    dialects.put(DbVendor.POSTGRES, new RestoPostgresDialect());
    DIALECTS = Collections.unmodifiableMap(dialects);
  }

  public static String getTypeName(int code, int length, int precision, int scale, @NotNull WithGetTypeName delegate) throws HibernateException {
    // A length of 255 together with precision 19 and scale 2 are Hibernate's column defaults, and
    // they are the values both dialects' getTypeName(int) pass. A length of 255 therefore means no
    // length was given.
    if(code == Types.CHAR && length == 255) {
      throw RestoException.format("Length must be specified explicitly for columns of type 'char'");
    }
    // Требует явного указания длины для новых Guid-полей
    // Возникает когда храним значение в varbinary(255)
    if(code == Types.VARBINARY && length == 255) {
      throw RestoException.format("Length must be specified explicitly for columns of type 'varbinary'. Check type mapping for new added Guid columns");
    }
    // For example, a configured precision of 20 gives a database precision of 28, so the delegate
    // receives precision 28 and scale 9 instead of 19 and 2.
    if (code == Types.NUMERIC && length == 255 && precision == 19 && scale == 2) {
      precision = defineNumericPrecisionDb();
      scale = 9;
    }
    return delegate.getTypeName(code, length, precision, scale);
  }

  /**
   * Возвращает числовую точность заданную для приложения.
   */
  public static int defineNumericPrecision() {
    final int precision = RestoServiceLocator.get(RestoCoreProperties.class).getDbNumericPrecision();
    // The accepted range is 19 to 28 inclusive. Any other configured value stops the lookup with
    // an exception.
    if (precision < 19) throw RestoException.format("Numeric precision cannot be less than %s", precision);
    if (precision > 28) throw RestoException.format("Numeric precision cannot be greater than %s", precision);
    return precision;
  }

  /**
   * Возвращает числовую точность для использования в БД: 28 или 19 знаков.
   */
  public static int defineNumericPrecisionDb() {
    final int applicationPrecision = defineNumericPrecision();
    // Only two widths reach the database: a configured 19 stays 19, and every value from 20 to 28
    // becomes 28.
    final int dbPrecision = applicationPrecision > 19 ? 28 : 19;
    return dbPrecision;
  }
}
