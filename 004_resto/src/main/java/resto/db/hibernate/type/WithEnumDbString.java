package resto.db.hibernate.type;

/**
 * Имеет символьное значение для хранения в БД
 */
public interface WithEnumDbString {
  /**
   * The string stored in the database for this enum constant.
   */
  String getEnumDbString();
}
