/*
 * Resolves city names from imported rows to City entities, creating and saving any that do not
 * exist yet. All known cities are loaded into a map keyed by upper-cased name on first use, so
 * later lookups ignore letter case. For example, "Springfield" and "SPRINGFIELD" resolve to the
 * same entity. Blank or null names fall back to the default city.
 */
package resto.transfer.csv.delivery;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.db.EntityManager;
import resto.front.address.City;
import resto.front.address.dao.CityDao;

public class CityImporterHelper {

    @NotNull
    private final CityDao cityDao;

    @NotNull
    private final EntityManager entityManager;

    /**
     * Null until the first non-blank lookup; entries added later are cached under their
     * upper-cased name too.
     */
    private Map<String, City> cities = null;

    public CityImporterHelper(@NotNull final CityDao cityDao, @NotNull final EntityManager entityManager) {
        this.cityDao = cityDao;
        this.entityManager = entityManager;
    }

    @NotNull
    public City getCity(@Nullable String cityName) {
        if (StringUtils.hasText(cityName)) {
            if (cities == null) {
                loadCities();
            }
            City city = cities.get(cityName.toUpperCase());
            if (city == null) {
                city = createCity(cityName);
                // Caching the new city here means later rows with the same name reuse it instead
                // of creating a duplicate.
                cities.put(city.getName().toUpperCase(), city);
            }
            return city;
        } else {
            return cityDao.getDefaultCity();
        }
    }

    private City createCity(String name) {
        final City newCity = new City(name);
        // The new city is saved in its own transaction immediately, so it persists even if the
        // surrounding import later fails.
        entityManager.runTransacted(() -> entityManager.mergeSaveOrUpdate(newCity));
        return newCity;
    }

    private void loadCities() {
        final Collection<City> allCities = cityDao.getAllCities(-1);
        cities = new HashMap<>();
        for (City city : allCities) {
            cities.put(city.getName().toUpperCase(), city);
        }
    }
}
