package resto.back.store.recompute;

import java.util.concurrent.Callable;

import resto.RestoException;
import resto.rpc.ServiceMethodCaller;
import resto.validate.ValidationContext;

/**
 * Runs work as one store session: under a validation context whose warnings are on or off as set
 * here (the XML character check and the suppressed warnings are the current context's). This build
 * holds no store cost recalculation, no automatic inventories and no store document permission
 * checks, so the settings for them change nothing. Also the factory of the sessions.
 */
public class StoreSessionTemplateImpl implements StoreSessionTemplate, StoreSessionTemplateFactory {

    private boolean enableWarnings;

    @Override
    public StoreSessionTemplate create() {
        return new StoreSessionTemplateImpl();
    }

    @Override
    public <T> T exec(Callable<T> callable) {
        final ValidationContext current = ServiceMethodCaller.getValidationContext();
        final ValidationContext context = new ValidationContext("StoreSessionTemplate", current.isEnableValidationOfXmlCharacters(), enableWarnings);
        context.addSuppressWarnings(current.getSuppressWarnings());
        try {
            return ServiceMethodCaller.invokeWithException(context, callable);
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    @Override
    public void exec(Runnable runnable) {
        exec(() -> {
            runnable.run();
            return null;
        });
    }

    @Override
    public StoreSessionTemplate enablePermissions() {
        return setCheckPermissions(true);
    }

    @Override
    public StoreSessionTemplate enableWarnings() {
        return setEnableWarnings(true);
    }

    @Override
    public StoreSessionTemplate disableStoreCostsRecalculating() {
        return setRecalculateStoreCosts(false);
    }

    @Override
    public StoreSessionTemplate setCheckPermissions(boolean checkPermissions) {
        return this;
    }

    @Override
    public StoreSessionTemplate setEnableWarnings(boolean enableWarnings) {
        this.enableWarnings = enableWarnings;
        return this;
    }

    @Override
    public StoreSessionTemplate setOfferAutomaticInventoriesToCorrectNegativeBalances(boolean offerAutomaticInventoriesToCorrectNegativeBalances) {
        return this;
    }

    @Override
    public StoreSessionTemplate setRecalculateStoreCosts(boolean recalculateStoreCosts) {
        return this;
    }
}
