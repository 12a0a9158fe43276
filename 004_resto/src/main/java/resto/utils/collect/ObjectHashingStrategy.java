package resto.utils.collect;

import java.io.Serializable;

/**
 * Стратегия хеширования и проверки равенства объектов
 */
public interface ObjectHashingStrategy<T> extends Serializable {
  /**
   * This must agree with areEqual: objects that are equal under areEqual must get the same hash
   * code.
   */
  int computeHashCode(T object);

  boolean areEqual(T o1, T o2);
}
