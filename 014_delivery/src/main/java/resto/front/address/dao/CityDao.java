package resto.front.address.dao;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.HibernateUtil;
import resto.front.address.City;

/**
 * Cities in the database, read in the Hibernate session of the current thread.
 */
public class CityDao {

    /** The city of the streets without one; the database setup creates it. */
    @NotNull
    public City getDefaultCity() {
        // Fails rather than returning null when that row is missing.
        return HibernateUtil.fetchByIdStrict(City.class, City.DEFAULT_CITY_ID);
    }

    /** Cities changed after the revision (all of them for -1). */
    @NotNull
    public Collection<City> getAllCities(int revision) {
        return HibernateUtil.getAllByRevision(City.class, revision);
    }
}
