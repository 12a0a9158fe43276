/*
 * Declares a configurable runner for Callable or Runnable tasks whose settings methods return a
 * StoreSessionTemplate, so settings can be chained before exec. Instances are obtained through
 * create.
 */
package resto.back.store.recompute;

import java.util.concurrent.Callable;

import resto.core.RestoServiceLocator;

public interface StoreSessionTemplate {
    <T> T exec(Callable<T> callable);

    void exec(Runnable runnable);

    StoreSessionTemplate enablePermissions();

    StoreSessionTemplate enableWarnings();

    StoreSessionTemplate disableStoreCostsRecalculating();

    StoreSessionTemplate setCheckPermissions(boolean checkPermissions);

    StoreSessionTemplate setEnableWarnings(boolean enableWarnings);

    StoreSessionTemplate setOfferAutomaticInventoriesToCorrectNegativeBalances(boolean offerAutomaticInventoriesToCorrectNegativeBalances);

    StoreSessionTemplate setRecalculateStoreCosts(boolean recalculateStoreCosts);

    static StoreSessionTemplate create() {
        // Delegates to the StoreSessionTemplateFactory registered with the service locator, so
        // callers never depend on an implementation class.
        return RestoServiceLocator.get(StoreSessionTemplateFactory.class).create();
    }
}
