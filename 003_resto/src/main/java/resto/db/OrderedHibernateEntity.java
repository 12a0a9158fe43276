/*
 * Gives persistent entities a double weight for ordering, set once through the constructor and
 * then only read, plus a comparator that orders entities by that weight.
 */
package resto.db;

import java.util.Comparator;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;

/**
 * Сущность со "весом" для упорядочивания.
 */
@MappedSuperclass
@AccessType("field")
public abstract class OrderedHibernateEntity extends Entity
{
    private double sortWeight;
    
    protected OrderedHibernateEntity()
    { // пустой конструктор для Hibernate
    }
    
    protected OrderedHibernateEntity(Guid id, double sortWeight)
    {
        super(id);

        this.sortWeight = sortWeight;
    }

    public double getSortWeight()
    {
        return sortWeight;
    }

    public static class SortWeightComparator implements Comparator<OrderedHibernateEntity>
    {
        @Override
        public int compare(OrderedHibernateEntity ohe1, OrderedHibernateEntity ohe2)
        {
            // Double.compare sorts in ascending order and is total, so NaN goes after every other
            // weight and -0.0 before 0.0.
            return Double.compare(ohe1.getSortWeight(), ohe2.getSortWeight());
        }
    }
}
