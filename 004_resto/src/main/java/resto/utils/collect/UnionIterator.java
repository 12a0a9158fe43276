/*
 * Walks several iterators one after another as one sequence; parts appended during iteration are
 * visited after those already listed.
 */
package resto.utils.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Группирует в себе другие итераторы. Перебирает их последовательно
 */
@SuppressWarnings("NullableProblems")
public class UnionIterator<T> implements Iterator<T> {
  private List<Iterator<T>> parts;
  /**
   * Index of the part being drained; all parts before it are exhausted.
   */
  private int currentIndex;


  @SafeVarargs
  public UnionIterator(Iterator<T>... parts) {
    this.parts = new ArrayList<>(Arrays.asList(parts));
    currentIndex = 0;
  }

  public void append(Iterator<T> part) {
    this.parts.add(part);
  }

  @SuppressWarnings("Duplicates")
  @Override
  public boolean hasNext() {
    // Looks ahead without moving currentIndex, so empty parts in between do not end the iteration.
    for (int i = currentIndex; i < parts.size(); i++) {
      if (parts.get(i).hasNext()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public T next() {
    while (currentIndex < parts.size()) {
      Iterator<T> currentPart = parts.get(currentIndex);
      if (currentPart.hasNext()) {
        return currentPart.next();
      }
      currentIndex++;
    }
    throw new NoSuchElementException("No next element");
  }

  @Override
  public void remove() {
    // The part at currentIndex produced the last element, since next only moves past exhausted
    // parts.
    parts.get(currentIndex).remove();
  }
}
