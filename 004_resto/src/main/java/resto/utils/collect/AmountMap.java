package resto.utils.collect;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.DecimalVectorSpace;
import resto.utils.Exceptions;
import resto.utils.math.MathStrategy;

/**
 * Мультисет. Набор предметов одного класса, но каждого в определенном колчестве
 * Количество должно быть выражено числом, тип которого задается классом <V>
 * Например, для обозначения веса можно использовать BigDecimal
 *
 * @param <T> предметы
 * @param <V> количество (вес, кол-во предметов)
 */
public class AmountMap<T, V> implements Cloneable {
  //складываемое кол-во должно принадлежать векторному пространству.
  //Также нам нужно определить равество значений метод computeHashCode() в разных объектах
  private DecimalVectorSpace<V> vectorSpace;
  /**
   * Invariant kept by setAmount: no key maps to null or to a zero amount, so keySet() lists
   * exactly the items with a nonzero amount.
   */
  private final Map<T, V> amounts;

  private AmountMap(DecimalVectorSpace<V> vectorSpace) {
    this(new HashMap<T, V>(), vectorSpace);
  }

  private AmountMap(Map<? extends T, V> amounts, DecimalVectorSpace<V> vectorSpace) {
    this.vectorSpace = vectorSpace;
    // The source map is copied, so later changes to the caller's map do not reach this instance.
    // Null or zero values in it are not filtered here, unlike in setAmount.
    this.amounts = new HashMap<>(amounts);
  }

  /**
   * Adding to an absent key starts from the amount itself. A sum that comes out zero removes the
   * key through setAmount.
   */
  public AmountMap<T, V> add(T t, V amount) {
    V totalAmount = amounts.containsKey(t) ?
        getVectorSpace().add(amounts.get(t), amount) :
        amount;
    setAmount(t, totalAmount);
    return this;
  }
  public DecimalVectorSpace<V> getVectorSpace()
  {
    return vectorSpace;
  }
  /**
   * Subtraction is addition of the negated amount, so an item that reaches zero is removed the
   * same way.
   */
  public AmountMap<T, V> subtract(T t, V amount) {
    add(t, getVectorSpace().negate(amount));
    return this;
  }

  public AmountMap<T, V> addAll(AmountMap<T, V> set) {
    addAll(set.getAmounts());
    return this;
  }

  /**
   * Each entry goes through add, so zero totals are dropped. Passing this map's own getAmounts()
   * would modify it while it is being iterated.
   */
  public AmountMap<T, V> addAll(Map<T, V> amounts) {
    for (Map.Entry<T, V> amountEntry : amounts.entrySet()) {
      V amount = amountEntry.getValue();
      add(amountEntry.getKey(), amount);
    }
    return this;
  }
  /**
   * Метод аналогичен {@link #addAll(AmountMap)} с той лишь разницей, что количество вычитается
   *
   * @param set вычитаемое множество
   * @return себя
   */
  public AmountMap<T, V> subtractAll(AmountMap<T, V> set) {
    return subtractAll(set.getAmounts());
  }

  /**
   * Метод аналогичен {@link #addAll(Map)} с той лишь разницей, что количество вычитается
   *
   * @param amounts вычитаемые значения
   * @return себя
   */
  public AmountMap<T, V> subtractAll(Map<T, V> amounts) {
    for (Map.Entry<T, V> amountEntry : amounts.entrySet()) {
      V amount = amountEntry.getValue();
      subtract(amountEntry.getKey(), amount);
    }
    return this;
  }

  /**
   * Умножает количество каждого элемента конечного множества на скаляр.
   *
   * @param m умножаемый скаляр
   * @return себя
   */
  public AmountMap<T, V> multiply(BigDecimal m) {
    // With a zero factor every amount would become zero and have to be removed, so the map is
    // cleared instead of updating values in place.
    if (m.signum() == 0) {
      //Все будет нулем
      clear();
    } else {
      // Values are replaced in place through entry.setValue. No keys are removed here, so a
      // nonzero factor is assumed to keep nonzero amounts nonzero.
      for (Map.Entry<T, V> entry : amounts.entrySet()) {
        entry.setValue(getVectorSpace().multiply(entry.getValue(), m));
      }
    }
    return this;
  }

  /**
   * Изменяет знак кол-ва каждого элемента на противоположный
   *
   * @return себя
   */
  @SuppressWarnings("unchecked")
  public AmountMap<T, V> negate() {
    for (Map.Entry<T, V> entry : amounts.entrySet()) {
      entry.setValue(getVectorSpace().negate(entry.getValue()));
    }
    return this;
  }

  public Set<T> getKeys() {
    return amounts.keySet();
  }


  @NotNull
  public V getAmount(T t) {
    // A missing key reads as zero, never null. The map itself is not changed.
    return amounts.containsKey(t) ? amounts.get(t) : getVectorSpace().createZero();
  }

  public void setAmount(T t, V amount) {
    // Null and zero both mean "not present", so the key is removed rather than stored.
    if (amount == null || getVectorSpace().isZero(amount)) {
      //Некорректное значение, удаляем
      remove(t);
    } else {
      amounts.put(t, amount);
    }
  }

  public boolean contains(T t) {
    return amounts.containsKey(t);
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    // The exact class is compared, so subclasses never equal an AmountMap. Amounts are compared
    // through the vector space rather than V.equals, which keeps this consistent with hashCode.
    if (o == null || o.getClass() != AmountMap.class) return false;

    AmountMap<T, V> amountMap = (AmountMap<T, V>) o;
    if (!getKeys().equals(amountMap.getKeys())) return false;
    for (T key : getKeys()) {
      if (!getVectorSpace().areEqual(getAmount(key), amountMap.getAmount(key))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Такой метод используется, чтобы не зависеть от того, кто на каком месте стоит.
   */
  @Override
  public int hashCode() {
    int hashCode = 0;
    for (T key : getKeys()) {
      // Per-key terms are summed, so the result does not depend on iteration order. For example,
      // keys with hashes 1 and 2 and amount hashes 5 and 7 give 31*1+5 + 31*2+7 = 105.
      hashCode += 31 * key.hashCode() + getVectorSpace().computeHashCode(amounts.get(key));
    }
    return hashCode;
  }

  public V remove(T t) {
    V oldValue = amounts.remove(t);
    // Removing an absent key returns zero, matching getAmount.
    return oldValue != null ? oldValue : getVectorSpace().createZero();
  }

  public Map<T, V> getAmounts() {
    // This is a read-only live view: later changes to this map show through it.
    return Collections.unmodifiableMap(amounts);
  }

  /**
   * Возвращает содержимое отображения, отсеянное по ключам
   *
   * @param keys требуемые ключи
   * @return отсеяные значения
   */
  public Map<T, V> getAmounts(Collection<? extends T> keys) {
    // A copy is filtered, so retainAll does not touch this map's own entries.
    HashMap<T, V> map = Maps.newHashMap(amounts);
    map.keySet().retainAll(keys);
    return Collections.unmodifiableMap(map);
  }

  public V sumOfItems() {
    // The first value seeds the sum, so createZero is only needed for an empty map.
    Iterator<V> it =amounts.values().iterator();
    if (isEmpty())
    {
      return getVectorSpace().createZero();
    }
    V result=it.next();
    while (it.hasNext()){
      V item=it.next();
      result=getVectorSpace().add(result,item);
    }
    return result;
  }

  public V sumOfItems(Collection<? extends T> keys) {
    V sum= getVectorSpace().createZero();
    for (T key: keys) {
      // Keys may repeat or be absent. Absent keys add zero, and a repeated key is counted once per
      // occurrence.
      sum= getVectorSpace().add(sum, getAmount(key));
    }
    return sum;
  }


  public Diff<T, V> getDifferenceWith(AmountMap<T, V> oldValues) {
    return new Diff<>(this, oldValues);
  }

  @Override
  public String toString() {
    return amounts.toString();
  }

  public boolean isEmpty() {

    return amounts.isEmpty();
  }

  public void clear() {
    amounts.clear();
  }

  /**
   * Разница между двумя мультисетами: добавленные, измененные, удаленные и равные значения.
   * В случае когда собираемые элементы,не являются самоочевидными (clientOrder, orderClassification, ...)
   * нужно доопределить hashcode на нужное поле)
   */
  public static class Diff<T, V> {
    /**
     * Keys in the new map only, or whose old amount is zero, count as added. Equal amounts count
     * as equal, any other amount as changed, and keys only in the old map as deleted. Stored
     * amounts are always the new ones.
     */
    private Diff(AmountMap<T, V> newValues, AmountMap<T, V> oldValues) {
      DecimalVectorSpace<V> newVectorSpace = newValues.getVectorSpace();
      if (! newVectorSpace.equals(oldValues.getVectorSpace()))
      {
        // Amount equality is defined per vector space, so mixing two spaces is rejected.
        throw Exceptions.illegalArgument("Cannot compare collections on different vector spaces");
      }
      addedItems = new AmountMap<>(newVectorSpace);
      changedItems = new AmountMap<>(newVectorSpace);
      equalItems = new AmountMap<>(newVectorSpace);
      deletedItems = new HashSet<>();
      deletedItems.addAll(oldValues.getKeys());
      deletedItems.removeAll(newValues.getKeys());
      for (T key : newValues.getKeys()) {
        V newAmount = newValues.getAmount(key);
        V oldAmount = oldValues.getAmount(key);
        AmountMap<T, V> items;
        if (newVectorSpace.isZero(oldAmount)) {
          items = addedItems;
        }
        else {
          items = newVectorSpace.areEqual(oldAmount,newAmount) ?
                  equalItems : changedItems;
        }
        items.setAmount(key, newAmount);
      }
    }


    private final AmountMap<T, V> addedItems;
    private final AmountMap<T, V> changedItems;
    private final Set<T> deletedItems;
    private final AmountMap<T, V> equalItems;

    public AmountMap<T, V> getAddedItems() {
      return addedItems;
    }

    public AmountMap<T, V> getChangedItems() {
      return changedItems;
    }

    public Set<T> getDeletedItems() {
      return deletedItems;
    }

    public AmountMap<T, V> getEqualItems() {
      return equalItems;
    }


    /**
     * Equal items are left out: a diff with only unchanged entries counts as empty.
     */
    public boolean isEmpty() {
      return (addedItems.isEmpty() && changedItems.isEmpty() && deletedItems.isEmpty());
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("addedItems", addedItems)
          .add("changedItems", changedItems)
          .add("deletedItems", deletedItems)
          .add("equalItems", equalItems).toString();
    }

  }
  public static <T> AmountMap<T, BigDecimal> newInstance() {
    return new AmountMap<>(DecimalVectorSpace.DECIMALS);
  }
  public static <T> AmountMap<T, BigDecimal> newInstance(Map<T, BigDecimal> values) {
    return new AmountMap<>(values, DecimalVectorSpace.DECIMALS);
  }
  public static <T, V> AmountMap<T, V> newInstance(DecimalVectorSpace<V> vectorSpace) {
    return new AmountMap<>(vectorSpace);
  }

  public static <T> AmountMap<T, BigDecimal> singleton(T t, @Nullable BigDecimal amount) {
    // A null amount is copied in as is, because the map constructor does not filter it out.
    return newInstance(Collections.singletonMap(t, amount));
  }
  public static <T> AmountMap<T, BigDecimal> empty() {
    return newInstance();
  }

  /**
   * Округляет значения мультисета по заданной стратегии
   *
   * @param amountMap исходный мультисет
   */
  public static <T, N extends Number> void roundValues(AmountMap<T, N> amountMap,
                                                       MathStrategy<N> mathStrategy) {
    //Ключи копируются, т.к. setAmount может удалить элемент во время обхода
    for (T key : Sets.newHashSet(amountMap.getKeys())) {
      N amount = amountMap.getAmount(key);
      amount = mathStrategy.round(amount);
      amountMap.setAmount(key, amount);
    }
  }

}
