package resto.front.address;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * A street of the delivery addresses (table Street), in a city.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public class Street extends CachedEntity {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name;

    @DefaultNull
    @ManyToOne
    @Nullable
    private City city;

    @ConstructorWithoutArgs
    protected Street() {
        this.name = null;
    }

    public Street(@org.jetbrains.annotations.NotNull String name, @Nullable City city) {
        super(Guid.next());
        this.name = name;
        this.city = city;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    /** The street's city; null for a street kept without one. */
    @Nullable
    public City getCity() {
        return city;
    }
}
