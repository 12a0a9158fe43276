package resto.front.address.dao;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.front.address.Street;

/**
 * Streets in the database, read and written in the Hibernate session of the current thread.
 */
public class StreetDao {

    /** The street that addresses without a known street get; the database setup creates it. */
    @NotNull
    public Street getEmptyStreet() {
        // Fails rather than returning null when the predefined row is missing.
        return getStreetById(PredefinedGuids.EMPTY_STREET_ID.getId());
    }

    /** The street with the id; fails when there is none. */
    @NotNull
    public Street getStreetById(@NotNull Guid id) {
        return HibernateUtil.fetchByIdStrict(Street.class, id);
    }

    @Nullable
    public Street getStreetByIdNullable(@NotNull Guid id) {
        return HibernateUtil.getById(Street.class, id);
    }

    /** Streets changed after the revision (all of them for -1). */
    @NotNull
    public Collection<Street> getAllStreets(int revision) {
        return HibernateUtil.getAllByRevision(Street.class, revision);
    }

    public void saveOrUpdateStreet(@NotNull Street street) {
        // Attaches this very object; Hibernate refuses it when another object with the same id is
        // already in the session, where mergeStreet fits.
        HibernateSession.get().saveOrUpdate(street);
    }

    /** Saves the street: its state is copied onto the stored one with its id (a new one is added). */
    public void mergeStreet(@NotNull Street street) {
        // The managed copy that merge returns is dropped: the street passed in stays detached, and
        // later changes to it are not saved.
        HibernateSession.get().merge(street);
    }
}
