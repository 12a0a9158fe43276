package resto.frontDelivery.converters;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.front.address.City;
import resto.front.address.Street;
import resto.front.address.dao.CityDao;
import resto.front.address.dao.StreetDao;
import resto.frontDelivery.dto.street.StreetDto;

/**
 * Converts streets between DTOs and entities; a street without a city is taken to be in the
 * default city.
 */
public class StreetConverter {

    @NotNull
    private final StreetDao streetDao;

    @NotNull
    private final CityDao cityDao;

    public StreetConverter(@NotNull StreetDao streetDao, @NotNull CityDao cityDao) {
        this.streetDao = streetDao;
        this.cityDao = cityDao;
    }

    @NotNull
    public static StreetDto convert(@NotNull Street street) {
        City city = street.getCity();
        // A street without a city gets the default city's id and an empty city name, so the DTO
        // always carries a city id.
        return city == null
                ? new StreetDto(street.getId(), street.getName(), City.DEFAULT_CITY_ID, "", street.isDeleted())
                : new StreetDto(street.getId(), street.getName(), city.getId(), city.getName(), street.isDeleted());
    }

    /**
     * Stores the street under its id, new or changed; a city that the server does not know yet is
     * stored with the name that the DTO gives it.
     */
    @NotNull
    public Street createOrUpdateStreet(@NotNull StreetDto streetDto) {
        // The city is resolved first, so that a new street and an existing one get the same city.
        City city = getOrCreateCity(streetDto);
        Street street = streetDao.getStreetByIdNullable(streetDto.getStreetId());
        if (street == null) {
            street = new Street(streetDto.getStreetId(), streetDto.getStreetName(), city);
        } else {
            // An existing street takes its name and city from the DTO and loses the ones it had.
            street.setName(streetDto.getStreetName());
            street.setCity(city);
        }
        // The deleted flag is taken from the DTO for new and existing streets alike, so a DTO can
        // bring back a deleted street.
        street.setDeleted(streetDto.isDeleted());
        streetDao.saveOrUpdateStreet(street);
        return street;
    }

    @NotNull
    private City getOrCreateCity(@NotNull StreetDto streetDto) {
        // A DTO without a city id means the default city.
        if (streetDto.getCityId() == null) {
            return cityDao.getDefaultCity();
        }
        City city = HibernateUtil.getById(City.class, streetDto.getCityId());
        if (city == null) {
            // An unknown city is created with the DTO's name, or an empty one. It is saved in the
            // current session before the street refers to it.
            city = new City(streetDto.getCityId(), streetDto.getCityName() == null ? "" : streetDto.getCityName());
            HibernateSession.get().saveOrUpdate(city);
        }
        return city;
    }
}
