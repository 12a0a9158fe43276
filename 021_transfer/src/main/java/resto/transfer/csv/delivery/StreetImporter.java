/*
 * Imports streets from CSV rows, creating or updating the cities they name along the way. Each
 * street is keyed by its upper-cased street name paired with its upper-cased city name. Existing
 * streets are loaded from StreetDao and keyed with KEY_FUNCTION, while incoming rows are keyed by
 * getKey. importData runs the superclass import and then merges every resulting street inside one
 * HibernateSession call. During the run it counts streets and collects the ids of the cities it
 * touched, and getAdditionalReportInfo reports both.
 */
package resto.transfer.csv.delivery;

import com.google.common.base.Function;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.address.City;
import resto.front.address.Street;
import resto.front.address.dao.CityDao;
import resto.front.address.dao.StreetDao;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.replication.RevisionHelper;
import resto.transfer.csv.AbstractImporter;
import resto.transfer.csv.DataSource;
import resto.transfer.csv.Field;
import resto.utils.Exceptions;
import resto.utils.Pair;

/**
 * Улицы: сначала создаём или обновляем информацию о найденных городах, потом переходим к улицам
 */
public class StreetImporter extends AbstractImporter<Street, Pair<String, String>, StreetImporter> {

    /**
     * A set, so a city shared by many imported streets is counted once in the report.
     */
    private final Collection<Guid> citiesIdsInCurrentImport = new HashSet<>();
    /**
     * Set to the number of existing streets when they are loaded, then increased by one for each
     * newly created street, so the report shows the total after import.
     */
    private int streetsCount = 0;

    private final CityImporterHelper cityImporterHelper;

    /**
     * Keys a stored street the same way rows are keyed; the city part is null when the street has
     * no city.
     */
    private static final Function<Street, Pair<String, String>> KEY_FUNCTION = street -> {
        String cityName = street.getCity()==null ? null : street.getCity().getName().toUpperCase();
        return Pair.create(street.getName().toUpperCase(), cityName);
    };

    private final StreetDao streetDao;
    private final CityDao cityDao;


    public StreetImporter() {
        this(
                RestoServiceLocator.get(EntityManager.class),
                RestoServiceLocator.get(StreetDao.class),
                RestoServiceLocator.get(CityDao.class)
        );
    }

    /**
     * Takes its dependencies explicitly, while the public constructor pulls them from
     * RestoServiceLocator.
     */
    protected StreetImporter(@NotNull EntityManager entityManager, @NotNull StreetDao streetDao, @NotNull CityDao cityDao) {
        super(
                Street.class,
                Arrays.asList(StreetFormat.values()),
                KEY_FUNCTION,
                LocalizationUtil.getMessage(RestoServerResources.StreetReference),
                LocalizationUtil.getMessage(RestoServerResources.DownloadDirectoryStreets),
                "streets",
                entityManager
        );
        this.streetDao = streetDao;
        this.cityDao = cityDao;
        // The helper shares this importer's CityDao and EntityManager, so the cities it creates or
        // finds belong to the same persistence context as the streets.
        cityImporterHelper = new CityImporterHelper(cityDao, entityManager);
    }


    /** В транзакции сессии делаем merge всех импортированных улиц. */
    @NotNull
    @Override
    public Collection<Street> importData(DataSource dataSource, Map<String, Object> choiceMap) {
        return HibernateSession.execAndUpdateRevision(() -> {
            Collection<Street> streets = super.importData(dataSource, choiceMap);
            for (Street street : streets) {
                // Persistence is explicit here because isAutoEntityManagerPersistence returns
                // false.
                streetDao.mergeStreet(street);
            }
            return streets;
        });
    }

    @Override
    protected Pair<String, String> getKey(Map<Field, String> fieldValues) {
        // A null, empty or whitespace-only city falls back to the default city's name: street
        // "Main", empty city and default "Springfield" give the key ("MAIN", "SPRINGFIELD").
        String cityKey = StringUtils.hasText(fieldValues.get(StreetFormat.CITY)) ? fieldValues.get(StreetFormat.CITY) :
                cityDao.getDefaultCity().getName();
        cityKey = cityKey.toUpperCase();
        // The street column must be present, since its value is upper-cased directly.
        return Pair.create(fieldValues.get(StreetFormat.STREET).toUpperCase(), cityKey);
    }

    @Override
    protected Street createNewEntity(Pair<String, String> key, Map<Field, String> fieldValues) {
        // The raw city value is length-checked and handed to the helper, not the upper-cased key
        // city.
        City city = cityImporterHelper.getCity(validateCity(fieldValues.get(StreetFormat.CITY)));
        streetsCount++;
        Street street = new Street(fieldValues.get(StreetFormat.STREET), city);
        RevisionHelper.updateLocalRevision(street);
        return street;
    }

    @NotNull
    @Override
    protected Iterable<Street> getExistingEntities() {
        // The count of stored streets becomes the starting point for streetsCount.
        Collection<Street> existingStreets = streetDao.getAllStreets(-1);
        streetsCount = existingStreets.size();
        return existingStreets;
    }


    @Override
    protected StreetImporter getAssistant() {
        return this;
    }

    @Override
    public boolean isTransactional() {
        return false; // транзакция открывается в #importData()
    }

    @Override
    public boolean isAutoEntityManagerPersistence() {
        // importData merges the streets itself through StreetDao.
        return false;
    }


    /**
     * Выведем также, сколько городов обработали (создали новые или обновили существующие)
     */
    @Override
    public String getAdditionalReportInfo() {
        return String.format("Загружено городов: %d.<br/>Итого улиц в БД после импорта: %d.",
                citiesIdsInCurrentImport.size(),
                streetsCount);
    }

    @Override
    protected Street getOrCreateEntity(Map<Field, String> fieldValues) {
        // Records the city for streets that were found as well as for newly created ones.
        Street street = super.getOrCreateEntity(fieldValues);
        if (street!=null && street.getCity()!=null) { // null и не должно быть, но без гарантий всё-таки
            citiesIdsInCurrentImport.add(street.getCity().getId());
        }
        return street;
    }


    /**
     * Null passes through unchanged; a 256-character name throws IllegalArgumentException, and 255
     * is accepted.
     */
    private static String validateCity(String s) {
        if (s==null)
            return null;
        if (s.length() > 255)
            throw Exceptions.illegalArgument("Название города не должно быть длиннее 255 символов.");

        return s;
    }


}
