package resto.iikonet.orders;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.address.City;
import resto.front.address.Street;
import resto.front.address.dao.CityDao;
import resto.front.address.dao.StreetDao;
import resto.front.card.DiscountCardType;
import resto.front.marketing.MarketingSource;
import resto.utils.log4j.RestoLogger;

/**
 * The rules of the conversion of the cloud's orders that depend on the data of the server: which
 * sources may add unknown streets, which discounts an order may carry.
 */
public final class OrderRequestConverterService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private OrderRequestConverterService() {
    }

    /**
     * Streets that the server does not know are added for the orders of a known source, that is a
     * marketing source (not deleted) to which the source key is attached.
     */
    public static boolean shouldCreateStreetForSourceKey(@NotNull EntityManager entityManager, @Nullable String sourceKey) {
        if (Strings.isNullOrEmpty(sourceKey)) {
            return false;
        }
        for (MarketingSource marketingSource : entityManager.getAll(MarketingSource.class)) {
            if (!marketingSource.isDeleted() && marketingSource.isMatchSource(sourceKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the street of the address (an outside street) in its city, found by name, or in the
     * default city; null when the address names no street. Runs in a database session.
     */
    @Nullable
    public static Street createStreet(@NotNull Address address, @NotNull CityDao cityDao) {
        final String streetName = StringUtils.trimToNull(address.getStreet());
        if (streetName == null) {
            return null;
        }
        City city = null;
        final String cityName = StringUtils.trimToNull(address.getCity());
        if (cityName != null) {
            for (City existing : cityDao.getAllCities(-1)) {
                if (cityName.equalsIgnoreCase(existing.getName())) {
                    city = existing;
                    break;
                }
            }
        }
        if (city == null) {
            city = cityDao.getDefaultCity();
        }
        final Street street = new Street(Guid.next(), streetName, city, true);
        RestoServiceLocator.get(StreetDao.class).saveOrUpdateStreet(street);
        LOG.info(String.format("JMS: street '%s' of an external order added in the city '%s'", streetName, city.getName()));
        return street;
    }

    /**
     * An order may carry a discount that an operator gives by hand: one that is not deleted and
     * is not given automatically.
     */
    public static boolean canProcessDiscountCardType(@NotNull DiscountCardType discountCardType) {
        return !discountCardType.isDeleted() && !discountCardType.isAutomatic();
    }
}
