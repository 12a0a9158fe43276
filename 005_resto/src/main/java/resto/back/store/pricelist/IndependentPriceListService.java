package resto.back.store.pricelist;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * Saves independent price lists (those that do not depend on the supplier).
 */
public final class IndependentPriceListService {

    private IndependentPriceListService() {
    }

    /**
     * Checks the price lists ({@link IncomingPriceListServiceHelper#checkPriceList}); when none has
     * a problem and save is set, saves them. With cutPrevious, the list in force when a new one
     * starts ends at its start. The result holds the problems found (nothing is saved if there are
     * any).
     */
    @NotNull
    public static IncomingPriceListServiceHelper.UpdateResult updatePriceLists(@NotNull Collection<IndependentPriceList> priceLists,
                                                                              boolean save, boolean cutPrevious) {
        IncomingPriceListServiceHelper.UpdateResult result = new IncomingPriceListServiceHelper.UpdateResult();
        // Every list is checked before anything is saved, so a problem in one list keeps all of
        // them from being saved.
        for (IndependentPriceList priceList : priceLists) {
            result.addMessages(IncomingPriceListServiceHelper.checkPriceList(priceList));
        }
        // With save off, this is a check only.
        if (!result.getMessages().isEmpty() || !save) {
            return result;
        }
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // All cuts and saves run inside one runTransacted call.
        em.runTransacted(() -> {
            for (IndependentPriceList priceList : priceLists) {
                if (cutPrevious) {
                    IndependentPriceList previous = RestoServiceLocator.get(IndependentPriceListTable.class)
                            .getByDate(IndependentPriceList.KEY_EMPTY, priceList.getDateFrom());
                    // Skips the list itself when it is saved again, and skips a list starting on
                    // the same date, which would be left with an empty period. Example: the
                    // previous list runs day 1 to day 30 and the new one starts on day 10, so the
                    // previous one becomes day 1 to day 10.
                    if (previous != null && previous != priceList && previous.getDateFrom().before(priceList.getDateFrom())) {
                        previous.setDateTo(priceList.getDateFrom());
                    }
                }
                em.mergeSaveOrUpdate(priceList);
            }
        });
        return result;
    }
}
