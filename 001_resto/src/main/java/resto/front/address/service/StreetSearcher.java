package resto.front.address.service;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.front.address.Street;
import resto.front.address.dao.StreetDao;

/**
 * Finds the street of an address sent from outside: by its id, else by its name (case ignored) in
 * the city of that name (any city when none is given). The server's streets carry no code of an
 * outside street classifier, so that code does not take part. Runs in the Hibernate session of the
 * current thread.
 */
public class StreetSearcher {

    @NotNull
    private final StreetDao streetDao;

    public StreetSearcher(@NotNull StreetDao streetDao) {
        this.streetDao = streetDao;
    }

    /**
     * The street that is not deleted, or null.
     */
    @Nullable
    public Street searchStreet(@Nullable String classifierId, @Nullable Guid streetId, @Nullable String cityName,
                               @Nullable String streetName) {
        // The id wins; an unknown or deleted id falls back to the name search.
        if (streetId != null) {
            final Street street = streetDao.getStreetByIdNullable(streetId);
            if (street != null && !street.isDeleted()) {
                return street;
            }
        }
        // Without a usable name there is nothing to search by, so the result is null.
        final String name = StringUtils.trimToNull(streetName);
        if (name == null) {
            return null;
        }
        final String city = StringUtils.trimToNull(cityName);
        // -1 loads all streets; when several match, the first in the DAO's order wins.
        for (Street street : streetDao.getAllStreets(-1)) {
            // Names are compared trimmed and case-insensitive; e.g. " Main St" equals "main st".
            if (street.isDeleted() || !name.equalsIgnoreCase(StringUtils.trim(street.getName()))) {
                continue;
            }
            // When a city is given, a street without a city never matches.
            if (city == null || (street.getCity() != null && city.equalsIgnoreCase(StringUtils.trim(street.getCity().getName())))) {
                return street;
            }
        }
        return null;
    }
}
