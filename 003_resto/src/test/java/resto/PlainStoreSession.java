package resto;

import java.util.concurrent.Callable;

import resto.back.store.recompute.StoreSessionTemplate;
import resto.back.store.recompute.StoreSessionTemplateFactory;

/**
 * Test double: the store session template has no implementation in the tree; this one runs the
 * work as it is, with no permission checks and no store cost recalculation.
 */
public class PlainStoreSession implements StoreSessionTemplate, StoreSessionTemplateFactory {

    @Override
    public StoreSessionTemplate create() {
        return new PlainStoreSession();
    }

    @Override
    public <T> T exec(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    @Override
    public void exec(Runnable runnable) {
        runnable.run();
    }

    @Override
    public StoreSessionTemplate enablePermissions() {
        return this;
    }

    @Override
    public StoreSessionTemplate enableWarnings() {
        return this;
    }

    @Override
    public StoreSessionTemplate disableStoreCostsRecalculating() {
        return this;
    }

    @Override
    public StoreSessionTemplate setCheckPermissions(boolean checkPermissions) {
        return this;
    }

    @Override
    public StoreSessionTemplate setEnableWarnings(boolean enableWarnings) {
        return this;
    }

    @Override
    public StoreSessionTemplate setOfferAutomaticInventoriesToCorrectNegativeBalances(boolean offer) {
        return this;
    }

    @Override
    public StoreSessionTemplate setRecalculateStoreCosts(boolean recalculateStoreCosts) {
        return this;
    }
}
