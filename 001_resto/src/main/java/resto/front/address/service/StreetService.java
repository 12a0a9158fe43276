package resto.front.address.service;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.front.address.Street;
import resto.front.address.dao.StreetDao;

/**
 * The streets of the database, read in the Hibernate session of the current thread.
 */
public final class StreetService {

    private StreetService() {
    }

    /**
     * The streets changed after the revision (all of them for -1).
     */
    @NotNull
    public static Collection<Street> getStreets(int revision) {
        // Runs in the caller's Hibernate session; none is opened here.
        return RestoServiceLocator.get(StreetDao.class).getAllStreets(revision);
    }
}
