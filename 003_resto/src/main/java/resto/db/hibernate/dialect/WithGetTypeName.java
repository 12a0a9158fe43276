/*
 * Callback that DbDialect.getTypeName uses to hand the possibly adjusted length, precision and
 * scale to a dialect's own lookup.
 */
package resto.db.hibernate.dialect;

public interface WithGetTypeName {
  String getTypeName(int code, int length, int precision, int scale);
}
