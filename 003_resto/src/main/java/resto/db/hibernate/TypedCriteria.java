/*
 * Wraps a Hibernate Criteria for one entity class, built from the session that
 * HibernateSession.get() returns when the wrapper is constructed. The builder methods all change
 * that single Criteria and return this, so calls can be chained before any fetch. Results come
 * back in one of two ways. Eager fetches go through list(), which post-processes the rows and logs
 * the SQL time. Lazy fetches return an iterator that either pages or scrolls over the same
 * Criteria.
 */
package resto.db.hibernate;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.PagingResultList;
import resto.db.ScrollingResultList;
import resto.db.loaders.WithAfterLoad;
import resto.rpc.ServiceMethodCallStatistic;
import resto.utils.collect.CollectionsUtil;

public class TypedCriteria<T> implements Iterable<T> {

  private final Class<T> cls;
  private final Criteria criteria;
  private boolean cacheable;

  public TypedCriteria(Class<T> cls) {
    this.cls = cls;
    // The Criteria is tied to the session current at this point, so a wrapper should be used
    // within that session.
    criteria = HibernateSession.get().createCriteria(cls);
  }

  /**
   * Определяет подлежит ли результат выборки помещению в кэш запросов.
   *
   * @param newCacheable Новое значение флага кэширования результатов выборки.
   */
  public TypedCriteria<T> setCacheable(boolean newCacheable) {
    // The flag is also kept locally because getResultTransformer reads it to choose between
    // casting rows and reloading them by id.
    cacheable = newCacheable;
    criteria.setCacheable(newCacheable);
    return this;
  }

  public TypedCriteria<T> setFetchSize(int fetchSize) {
    criteria.setFetchSize(fetchSize);
    return this;
  }

  public TypedCriteria<T> setMaxResults(int maxResults) {
    criteria.setMaxResults(maxResults);
    return this;
  }

  public TypedCriteria<T> add(@NotNull Criterion criterion) {
    criteria.add(criterion);
    return this;
  }

  @SuppressWarnings({"ConstantConditions"})
  public TypedCriteria<T> addAll(Criterion... criterions) {
    for (Criterion c : criterions)
      criteria.add(c);
    return this;
  }

  public TypedCriteria<T> addOrder(ComparableProperty<?> property, boolean asc) {
    criteria.addOrder(
            asc ? property.sortAsc() : property.sortDesc());
    return this;
  }

  /**
   * When maxResults is null, neither the order nor the limit is added. Otherwise the order goes in
   * first so that the limit cuts a defined set. For example, maxResults 10 with asc keeps the 10
   * rows with the smallest property values.
   */
  public TypedCriteria<T> setOptionalMaxResults(@Nullable Integer maxResults, ComparableProperty<?> property, boolean asc) {
    if (maxResults != null) {
      criteria.addOrder(
          asc ? property.sortAsc() : property.sortDesc());
      criteria.setMaxResults(maxResults);
    }
    return this;
  }

  @SuppressWarnings({"unchecked"})
  private Function<Object, T> getResultTransformer() {
    return cacheable
            ? (from -> cls.cast(HibernateSession.get().get(cls, (Serializable) from)))
            : cls::cast;
  }

  @SuppressWarnings({"unchecked", "ConstantConditions"})
  @NotNull
  public List<T> list() {
    // The elapsed time is logged in the finally block, so it is recorded even when the query or
    // afterLoad throws.
    final long startTime = System.nanoTime();
    try {
      List<T> list = criteria.list();
      list = CollectionsUtil.filterDuplicates(list);
      // The afterLoad hook runs only for classes implementing WithAfterLoad, and it gets the whole
      // list in one call.
      if (WithAfterLoad.class.isAssignableFrom(cls)) {
        WithAfterLoad.afterLoad(list);
      }
      return list;
    } finally {
      final long endTime = System.nanoTime();
      ServiceMethodCallStatistic.logExecutedSql(endTime - startTime);
    }
  }

  @NotNull
  public ScrollableResults scroll(ScrollMode scrollMode) {
    return criteria.scroll(scrollMode);
  }

  @NotNull
  public Iterator<T> lazyIterator(int fetchSize) {
    // The caller's fetchSize serves as the page size here, unlike lazyList, which takes the size
    // from configuration.
    return PagingResultList.create(cls, criteria, fetchSize);
  }

  @Nullable
  public T uniqueResult() {
    // This loads every matching row and returns the first, or null when there are none. Any rows
    // after the first are ignored.
    List<T> items = list();
    return items.isEmpty() ? null : items.get(0);
  }

  @NotNull
  public T uniqueResultStrict() {
    // Guava's getOnlyElement throws NoSuchElementException on an empty list and
    // IllegalArgumentException on more than one element.
    return Iterables.getOnlyElement(list());
  }

  public Iterator<T> lazyList() {
    // Classes that HibernateUtil reports as having associations are read page by page using the
    // configured select page size. All other classes are scrolled through iterator().
    if (HibernateUtil.isClassWithAssociations(cls)) {
      //noinspection ConstantConditions
      return PagingResultList.create(cls,
              criteria,
              RestoServiceLocator.get(RestoCoreProperties.class).getDbSelectPageSize());
    } else {
      return iterator();
    }
  }

  @Override
  @SuppressWarnings("NullableProblems")
  @NotNull
  public Iterator<T> iterator() {
    return ScrollingResultList.create(criteria);
  }

  public static <T> TypedCriteria<T> forClass(Class<T> cls) {
    return new TypedCriteria<T>(cls);
  }

  public Criteria getCriteria() {
    // The raw Criteria is shared, so anything added through it affects every later fetch from this
    // wrapper.
    return criteria;
  }
}
