/*
 * Iterates lazily over the rows of a Hibernate criteria query, running the query only when
 * `hasNext` or `next` is first called. One row is always read ahead into `next`, and `hasNext`
 * records whether that read found a row. When the cursor runs out, the read-ahead value is cleared
 * and the scrollable results are closed. The static factories wrap the iterator so that each
 * element handed out is evicted from the current Hibernate session. The duplicate-filtering
 * variant also adds a wrapper that stays one element ahead.
 */
package resto.db;

import com.google.common.collect.Iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

import resto.RestoException;
import resto.db.hibernate.HibernateSession;
import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;

/**
 * Lazy forward-only iterator over a Hibernate scrollable result set.
 * The query is executed on first access.
 *
 * @param <T> the type of the elements
 */
public class ScrollingResultList<T> implements Iterator<T> {
    protected Criteria criteria;

    protected ScrollableResults results;

    protected boolean initialized;

    protected boolean hasNext;

    /**
     * Holds the row already read ahead, or null once the cursor is exhausted.
     */
    protected T next;

    private ScrollingResultList(Criteria criteria) {
        if (criteria == null)
            throw Exceptions.illegalArgument("Argument 'criteria' is null");
        this.criteria = criteria;
    }

    @Override
    public boolean hasNext() {
        init();
        return hasNext;
    }

    private void init() {
        // The `initialized` guard runs the query once, on whichever of `hasNext` or `next` comes
        // first.
        if (!initialized) {
            results = criteria.scroll(ScrollMode.FORWARD_ONLY);
            initialized = true;
            fetchNext();
        }
    }

    @Override
    public T next() throws NoSuchElementException {
        init();
        if (!hasNext)
            throw new NoSuchElementException();
        // For rows A and B: `init` reads A; `next` returns A after reading B; the next call
        // returns B, finds no row, sets `hasNext` false and closes the cursor.
        T result = next;
        fetchNext();
        return result;
    }

    protected void fetchNext() {
        next = fetchNextInternal();
        if (!hasNext) {
            next = null;
            results.close();
        }
    }

    @SuppressWarnings("unchecked")
    protected T fetchNextInternal() {
        hasNext = results.next();
        if (!hasNext)
            return null;
        // The first column of the row is the element, cast unchecked to `T`.
        return (T) results.get(0);
    }

    @Override
    public void remove() {
        throw RestoException.format("Cannot remove element from lazy list");
    }

    public static <T> Iterator<T> create(Criteria criteria) {
        return createEvictingIterator(new ScrollingResultList<T>(criteria));
    }

    public static <T> Iterator<T> createFiteringDuplicates(Criteria criteria) {
        return createEvictingIterator(createAdvanceForwardIterator(CollectionsUtil.filterSubsequentDuplicates(new ScrollingResultList<T>(criteria))));
    }

    private static <T> Iterator<T> createEvictingIterator(Iterator<T> iterator) {
        return Iterators.transform(iterator, t -> {
            if (t != null) {
                // Each non-null element is evicted from the current session as it is returned.
                HibernateSession.get().evict(t);
            }
            return t;
        });
    }

    // Keeps one element fetched ahead of the caller.
    private static <T> Iterator<T> createAdvanceForwardIterator(Iterator<T> iterator) {
        return new Iterator<T>() {
            // Pulls the first element when the wrapper is built, not on first use.
            private boolean hasNext = iterator.hasNext();
            private T next = hasNext ? iterator.next() : null;

            @Override
            public boolean hasNext() {
                return hasNext;
            }

            @Override
            public T next() {
                T oldNext = next;
                hasNext = iterator.hasNext();
                next = hasNext ? iterator.next() : null;
                return oldNext;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

}
