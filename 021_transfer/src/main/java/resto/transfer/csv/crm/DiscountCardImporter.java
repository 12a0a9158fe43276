/*
 * Imports discount cards from CSV rows, matching each row to an existing card by card number and
 * otherwise creating a new card with that number. The generic base importer drives the process,
 * calling back into this class for the key, new entities, existing entities and itself as the
 * assistant. Card types and price categories are looked up by name or code from caches that are
 * filled once per importer instance on first use. Clearing marks every existing card deleted
 * rather than removing it.
 */
package resto.transfer.csv.crm;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.pricing.ClientPriceCategory;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.front.card.Card;
import resto.front.card.DiscountCard;
import resto.front.card.DiscountCardType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.AbstractImporter;
import resto.transfer.csv.Field;
import resto.utils.log4j.RestoLogger;

public class DiscountCardImporter extends AbstractImporter<DiscountCard, String, DiscountCardImporter> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Filled once at class load with a single parameter key mapped to its localized label, and
     * exposed read-only through getParameters.
     */
    public static final Map<String, String> CATEGORIES = new HashMap<String, String>();

    /**
     * Lazily built index of not-deleted card types by name; null until the first
     * getDiscountCardType call, and never refreshed afterwards.
     */
    private Map<String, DiscountCardType> discountCardTypes;

    private Map<String, ClientPriceCategory> priceCategories;

    static {
        CATEGORIES.put("DISCOUNT_OR_PRICE_CATEGORY",
                LocalizationUtil.getMessage(RestoServerResources.LoadDiscountOrPriceCategory));
    }

    public DiscountCardImporter() {
        this(RestoServiceLocator.get(EntityManager.class));
    }

    protected DiscountCardImporter(@NotNull final EntityManager entityManager) {
        // The key extractor reads an existing card's slip, so it must yield the same string that
        // getKey reads from a row's NUMBER field for existing cards to be matched.
        super(DiscountCard.class,
                Arrays.asList(DiscountCardFormat.values()),
                entity -> entity.getCard().getSlip(),
                LocalizationUtil.getMessage(RestoServerResources.DiscountCards),
                LocalizationUtil.getMessage(RestoServerResources.ImportsRegisteredLoyaltyCards),
                "cards",
                entityManager
        );
    }

    @Override
    protected String getKey(Map<Field, String> fieldValues) {
        return fieldValues.get(DiscountCardFormat.NUMBER);
    }

    @Override
    protected DiscountCard createNewEntity(String key, Map<Field, String> fieldValues) {
        // The row key becomes the card number, and each new card gets a fresh Guid; the other row
        // fields are not read here.
        return new DiscountCard(Guid.next(), new Card(key));
    }

    @NotNull
    @Override
    protected Iterable<DiscountCard> getExistingEntities() {
        return getEntityManager().getAllCopy(DiscountCard.class);
    }

    @Override
    protected DiscountCardImporter getAssistant() {
        // The third type parameter is this class, so the base importer receives this instance and
        // with it the card type and price category lookups.
        return this;
    }

    public DiscountCardType getDiscountCardType(String name) {
        if (discountCardTypes == null) {
            try {
                // Guava's uniqueIndex throws IllegalArgumentException when two entries share a
                // key, so two active types named the same make every lookup fail.
                discountCardTypes = Maps
                        .uniqueIndex(getEntityManager().getAllNotDeletedCopy(DiscountCardType.class), LocalizableNamePersistedEntity.FUNCTION_NAME);
            } catch (IllegalArgumentException iae) {
                throw RestoException.wrap(iae).format("Active discount card types with duplicated names found");
            }
        }
        // The lookup is exact by name, so a row whose name differs from a stored type's name, even
        // in letter case, gets the not-found error.
        DiscountCardType cardType = discountCardTypes.get(name);
        if (cardType == null) {
            throw RestoException.format("Discount card type not found: %s", name);
        }
        return cardType;
    }

    public ClientPriceCategory getPriceCategory(String priceCategoryCode) {
        if (priceCategories == null) {
            try {
                // Built the same way as the card type index, keyed by category code instead of
                // name.
                priceCategories = Maps.uniqueIndex(getEntityManager().getAllNotDeletedCopy(ClientPriceCategory.class),
                        category -> category.getCode());
            } catch (IllegalArgumentException iae) {
                throw RestoException.wrap(iae).format("Price categories with duplicated codes found");
            }
        }
        final ClientPriceCategory priceCategory = priceCategories.get(priceCategoryCode);
        if (priceCategory == null) {
            throw RestoException.format("Price category not found: %s", priceCategoryCode);
        }
        return priceCategory;
    }

    @Override
    public boolean isClearSupported() {
        return true;
    }

    @Override
    public void clearExisting() {
        Iterable<DiscountCard> entities = getExistingEntities();
        for (DiscountCard entity : entities) {
            entity.markDeleted();
        }
        // The entities are iterated again to count them, so the logged number is the size of the
        // same iterable that was marked.
        LOG.info(String.format("Deleted %d active cards (marked as deleted)", Iterables.size(entities)));
    }

    @Override
    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(CATEGORIES);
    }

}
