/*
 * Converts discount data between the exchange format and stored entities, in both directions. On
 * import, toInternal turns periods, discount types and discount cards into three ImportCollections
 * in that order, and each collection carries its own merge flag. importDiscounts runs that
 * conversion, then imports each collection and saves, all through one resolving strategy. On
 * export, toExternal reads periods, non-deleted cards and card types from the EntityManager and
 * fills a new instance. The three lists are created once per instance and are only filled in
 * place.
 */
package resto.transfer.discount;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.LocalizableNamePersistedEntity;
import resto.front.card.DiscountCard;
import resto.front.card.DiscountCardType;
import resto.front.order.discount.DiscountPeriod;
import resto.front.order.discount.DiscountType;
import resto.front.order.discount.flyer.FlyerDiscountType;
import resto.transfer.ClientInfo;
import resto.transfer.ExportContext;
import resto.transfer.ImportCollection;
import resto.transfer.ImportResolvingStrategy;
import resto.utils.log4j.RestoLogger;

@DataClass
public class ExternalDiscountInfo {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * A null merge flag means it was not set; the three-argument toInternal fills it from its
     * merge argument before conversion.
     */
    private Boolean mergePeriods;
    private final List<ExternalDiscountPeriod> periods = Lists.newArrayList();

    private Boolean mergeDiscounts;
    private final List<ExternalDiscount> discounts = Lists.newArrayList();

    private Boolean mergeDiscountCards;
    private final List<ExternalDiscountCard> discountCards = Lists.newArrayList();

    /**
     * Fills only the flags that are still null, so a flag given in the data wins over the
     * argument: mergePeriods=true with merge=false stays true. The instance passed in is modified.
     */
    public static List<ImportCollection<? extends LocalizableNamePersistedEntity>> toInternal(ExternalDiscountInfo discountInfo,
                                                                                              ImportResolvingStrategy resolvingStrategy, boolean merge) {
        if (discountInfo == null) return Lists.newArrayList();
        if (discountInfo.mergePeriods == null) discountInfo.mergePeriods = merge;
        if (discountInfo.mergeDiscountCards == null) discountInfo.mergeDiscountCards = merge;
        if (discountInfo.mergeDiscounts == null) discountInfo.mergeDiscounts = merge;

        return toInternal(discountInfo, resolvingStrategy);
    }

    public static List<ImportCollection<? extends LocalizableNamePersistedEntity>> toInternal(ExternalDiscountInfo discountInfo,
                                               ImportResolvingStrategy resolvingStrategy) {
        if (discountInfo == null) return Lists.newArrayList();

        final List<ImportCollection<? extends LocalizableNamePersistedEntity>> collections = Lists.newArrayList();

        List<DiscountPeriod> periodUpdateList = Lists.newArrayList();
        for (ExternalDiscountPeriod item : discountInfo.periods) {
            periodUpdateList.add(ExternalDiscountPeriod.toInternal(item, resolvingStrategy));
        }
        collections.add(new ImportCollection<>(DiscountPeriod.class, periodUpdateList, discountInfo.mergePeriods));

        // Built lazily, only when the first new discount is met, from the discount ids referenced
        // by all cards. If no discount is new, the card list is never scanned here.
        Set<String> tmpDiscountWithCards = null;
        List<DiscountType> typesUpdateList = Lists.newArrayList();
        for (ExternalDiscount item : discountInfo.discounts) {
            if (item.isNew(resolvingStrategy)) {
                if (tmpDiscountWithCards == null) {
                    tmpDiscountWithCards = new HashSet<>();
                    for (ExternalDiscountCard card : discountInfo.discountCards) {
                        tmpDiscountWithCards.add(card.getDiscountId());
                    }
                }
                // A new discount gets its defaults according to whether some card in the same data
                // refers to its id.
                item.setDefaultValues(tmpDiscountWithCards.contains(item.getDiscountId()));
            }
            typesUpdateList.add(ExternalDiscount.toInternal(item, resolvingStrategy, true));
        }

        // In replace mode for a coffee-house client, the existing non-deleted flyer discount types
        // are appended to the list given to the discount-type collection. They then sit beside the
        // imported discounts.
        if (!discountInfo.mergeDiscounts && resolvingStrategy.getClientInfo().isCoffeHouseClient()) {
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            typesUpdateList.addAll(em.getAllNotDeletedCopy(FlyerDiscountType.class));
        }

        // The discount types are added after the periods and before the cards, and importDiscounts
        // imports the collections in this list order.
        collections.add(new ImportCollection<>(DiscountType.class, typesUpdateList, discountInfo.mergeDiscounts));

        List<DiscountCard> cardsUpdateList = new ArrayList<>();
        for (ExternalDiscountCard item : discountInfo.discountCards) {
            cardsUpdateList.add(ExternalDiscountCard.toInternal(item, resolvingStrategy));
        }
        collections.add(new ImportCollection<>(DiscountCard.class, cardsUpdateList, discountInfo.mergeDiscountCards));

        return collections;
    }

    /**
     * Converts, validates entities left uninitialized, imports each collection in order and saves,
     * all with a coffee-house client strategy. A merge flag left null defaults to replace, as in the
     * menu import.
     */
    public static void importDiscounts(ExternalDiscountInfo discountInfo) {
        ImportResolvingStrategy resolvingStrategy = ImportResolvingStrategy.newInstance(ClientInfo.createCoffeHouseClient());
        List<ImportCollection<? extends LocalizableNamePersistedEntity>> imports = toInternal(discountInfo, resolvingStrategy, false);

        resolvingStrategy.validateUninitializedEntities();

        for (ImportCollection<? extends LocalizableNamePersistedEntity> item : imports) {
            item.doImport(resolvingStrategy);
        }

        resolvingStrategy.saveEntities();
    }

    @NotNull
    public static ExternalDiscountInfo toExternal(@NotNull ExportContext mapping) {
        ExternalDiscountInfo discountInfo = new ExternalDiscountInfo();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (DiscountPeriod item : em.getAll(DiscountPeriod.class)) {
            discountInfo.periods.add(ExternalDiscountPeriod.toExternal(item, mapping));
        }

        // Cards are read as non-deleted copies, while periods and card types come from getAll.
        for (DiscountCard item : em.getAllNotDeletedCopy(DiscountCard.class)) {
            discountInfo.discountCards.add(ExternalDiscountCard.toExternal(item, mapping));
        }

        // Discounts are exported from discount card types, and a type for which
        // ExternalDiscount.toExternal returns null is left out.
        for (DiscountCardType item : em.getAll(DiscountCardType.class)) {
            ExternalDiscount ed = ExternalDiscount.toExternal(item, mapping);
            if (ed != null) {
                discountInfo.discounts.add(ed);
            }
        }

        return discountInfo;
    }

    /**
     * Returns the backing list itself, so changes made by the caller show up in later conversions
     * of this instance.
     */
    public List<ExternalDiscountCard> getDiscountCards() {
        return discountCards;
    }

    public List<ExternalDiscount> getDiscounts() {
        return discounts;
    }

    public List<ExternalDiscountPeriod> getPeriods() {
        return periods;
    }
}
