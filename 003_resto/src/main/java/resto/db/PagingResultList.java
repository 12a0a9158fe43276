/*
 * Walks the results of a Hibernate Criteria lazily, one page at a time, by setting first-result
 * and max-results on the shared criteria before each list call. hasNext does the fetching: it
 * keeps loading pages until one has elements or a short page marks the end, and it calls
 * processNextPage to fix where the next page starts and how large it is. create picks a subclass
 * for classes with associations, which trims repeated trailing rows so they are fetched again with
 * the next page and drops duplicates. next relies on a prior hasNext call, since only hasNext
 * creates the page iterator.
 */
package resto.db;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;

/**
 * Ленивое постраничное представление результатов
 * запроса.
 */
public class PagingResultList<T> implements Iterator<T>
{
    protected Criteria criteria;
    
    protected List<T> currentPage;
    protected Iterator<T> currentPageIterator;
    protected int nextFirstResult;
    
    protected final int pageSize;
    protected int nextPageSize;
    protected boolean lastPage;
    
    private PagingResultList(@NotNull Criteria criteria, int pageSize)
    {
        // pageSize must be positive: with zero every query would be empty, and 0 < 0 never marks
        // the last page, so hasNext would never stop.
        if (pageSize <= 0)
            throw Exceptions.illegalArgument("Invalid argument 'pageSize': %d", pageSize);
        
        this.criteria = criteria;
        this.pageSize = pageSize;
        nextPageSize = pageSize;
    }
    
    public boolean hasNext()
    {
        // The loop goes on past pages that come back empty or are emptied by processNextPage, so
        // iteration does not end while rows remain.
        while (!lastPage && (currentPageIterator == null || !currentPageIterator.hasNext()))
        {
            criteria.setFirstResult(nextFirstResult);
            criteria.setMaxResults(nextPageSize);
            
            currentPage = criteria.list();
            // A page shorter than requested means no rows are left; for example, with pageSize 100
            // and 250 rows, pages of 100, 100 and 50 are fetched, and the 50 ends paging.
            lastPage = currentPage.size() < nextPageSize;
            
            // In a read-only session, every page's entities are dropped from the session cache,
            // while the page list still holds them.
            if (HibernateSession.isReadonly())
                HibernateSession.get().clear();
            
            processNextPage();
            currentPageIterator = currentPage.iterator();
        }
        
        return currentPageIterator.hasNext();
    }
    
    protected void processNextPage()
    {
        // The offset moves on by the raw row count of the page, and the page size goes back to
        // pageSize.
        nextFirstResult += currentPage.size();
        nextPageSize = pageSize;
    }
    
    public T next()
    {
        return currentPageIterator.next();
    }

    public void remove()
    {
        // Removal is never supported, because elements come from query pages and not from a list
        // that can be changed.
        throw RestoException.format("Cannot remove element from lazy list");
    }
    
    /**
     * Создает PagingResultList с соответствии с типом T
     * 
     * @param <T> тип элементов списка
     * @param forClass класс для генерации Criteria
     */
    public static <T> PagingResultList<T> create(Class<? extends T> forClass, Criteria criteria, int pageSize)
    {
        // Classes with associations get the filtering variant, since their join rows can repeat
        // one entity.
        if (HibernateUtil.isClassWithAssociations(forClass))
            return new FilteringPagingResultList<T>(criteria, pageSize);
        else
            return new PagingResultList<T>(criteria, pageSize);
    }
    
    /**
     * Ленивое постраничное представление результатов с
     * учетом фильтрации. Поскольку в запросах с join
     * записи с несколькими ассоциациями возвращаются
     * несколько раз (по количеству ассоциаций), это
     * представление убирает повторяющиеся по идентификатору
     * записи.
     */
    private static class FilteringPagingResultList<T> extends PagingResultList<T>
    {
        private FilteringPagingResultList(Criteria criteria, int pageSize)
        {
            super(criteria, pageSize);
        }

        @Override
        protected void processNextPage()
        {
            // The new offset and size start from plain paging and are then adjusted by the
            // trailing run removed below.
            int newPageSize = pageSize;
            int newFirstResult = nextFirstResult + currentPage.size();
            
            // The last page needs no trimming, since no following page can hold the rest of its
            // rows, and an empty page has no last item.
            if (!currentPage.isEmpty() && !lastPage)
            {
                T lastItem = currentPage.get(currentPage.size() - 1);
                
                while (true)
                {
                    // The identity test removes the trailing run that is the same instance as the
                    // last element. For example, with pageSize 5, the page [A,B,C,C,C] at offset 0
                    // loses three elements, and the next query starts at 2 with size 8, so C is
                    // read again in full.
                    if (lastItem != currentPage.get(currentPage.size() - 1))
                        break;
                    
                    T removedElement = currentPage.remove(currentPage.size() - 1);
                    // The evicted instance is not kept in the session, so the next page builds it
                    // from its complete set of rows.
                    HibernateSession.get().evict(removedElement);
                    newPageSize++;
                    newFirstResult--;
                    
                    // If the whole page was one entity, it empties and the next query is wider
                    // still, so the loop in hasNext fetches again.
                    if (currentPage.isEmpty())
                        break;
                }
            }
            
            // Repeated entities left inside the page are removed by identifier, so each one is
            // returned once.
            currentPage = CollectionsUtil.filterDuplicates(currentPage);
            nextFirstResult = newFirstResult;
            nextPageSize = newPageSize;
        }
    }
}
