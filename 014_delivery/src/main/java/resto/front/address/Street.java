/*
 * Holds one delivery street: a required name, an optional city and two flags, stored with
 * Hibernate field access. The public constructors chain into the id-taking one, so each of them
 * sets id, name and city. The four-argument one also sets the external flag, which has no setter
 * and so stays fixed from construction on.
 */
package resto.front.address;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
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

    /**
     * Required once saved; only the protected no-argument constructor leaves it null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name;

    /**
     * Many-to-one link to the city; null is allowed and is the column default.
     */
    @DefaultNull
    @ManyToOne
    @Nullable
    private City city;

    @DefaultBool(false)
    private boolean deleted;

    /** A street that came from an outside service, not one of the restaurant's own list. */
    @DefaultBool(false)
    private boolean external;

    @ConstructorWithoutArgs
    protected Street() {
        this.name = null;
    }

    public Street(@org.jetbrains.annotations.NotNull String name, @Nullable City city) {
        // Draws a fresh id from Guid.next(), so each call makes a new street.
        this(Guid.next(), name, city);
    }

    public Street(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable City city) {
        super(id);
        this.name = name;
        this.city = city;
    }

    public Street(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable City city,
                  boolean external) {
        this(id, name, city);
        this.external = external;
    }

    /**
     * Fixed at zero for every street.
     */
    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    public void setName(@org.jetbrains.annotations.NotNull String name) {
        this.name = name;
    }

    public void setCity(@Nullable City city) {
        this.city = city;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Only flips the flag; it removes nothing.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** The street's city; null for a street kept without one. */
    @Nullable
    public City getCity() {
        return city;
    }

    public boolean isExternal() {
        return external;
    }
}
