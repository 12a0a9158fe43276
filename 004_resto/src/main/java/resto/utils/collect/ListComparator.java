/*
 * Orders lists lexicographically, comparing elements pairwise in order with the given comparator
 * or natural order; when one list is a prefix of the other, the shorter one sorts first.
 */
package resto.utils.collect;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ListComparator<T> implements Comparator<List<? extends T>> {
	
	private final Comparator<T> comparator;
	
	
	public ListComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}
	
	public ListComparator() {
		this(null);
	}

	//без заданного компаратора элементы сравниваются естественным порядком
	public Comparator getComparator() {
		//noinspection unchecked
		return comparator != null ? comparator : (o1, o2) -> {
			if (!(o1 instanceof Comparable))
				throw new RuntimeException(o1.getClass() + " should implement comparable");
			return ((Comparable) o1).compareTo(o2);
		};
	}
	
	@Override
	public int compare(List<? extends T> o1, List<? extends T> o2) {
		Iterator<?> it1 = o1.iterator();
		Iterator<?> it2 = o2.iterator();
		
		while (it1.hasNext()) {
			Object e1 = it1.next();
			// The second list ran out first, so this list sorts after it, e.g. [1, 2] against [1]
			// gives 1.
			if (!it2.hasNext())
				return 1;
			Object e2 = it2.next();
			int r = getComparator().compare(e1, e2);
			if (r != 0)
				return r;
		}
		// Equal up to the end of the first list: -1 if the second still has elements, 0 if both
		// end together.
		return it2.hasNext() ? -1 : 0;
	}
}
