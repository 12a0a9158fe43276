package resto.back.store.recompute;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.rpc.ServiceMethodCaller;
import resto.validate.ValidationContext;

/**
 * Runs work as one store session: under a validation context whose warnings are on or off as set
 * here (the XML character check and the suppressed warnings are the current context's). The other
 * settings are those of the session for the work it runs, which reads them through
 * {@link #current()}: whether the user's permissions are checked (remote calls enable it), whether
 * negative balances that the work leaves are to be corrected by automatic inventories offered to
 * the user, and whether the store costs are recalculated after it. Also the factory of the
 * sessions.
 */
public class StoreSessionTemplateImpl implements StoreSessionTemplate, StoreSessionTemplateFactory {

    /** The session that the current thread runs work in. */
    private static final ThreadLocal<StoreSessionTemplateImpl> CURRENT = new ThreadLocal<>();

    private boolean enableWarnings;
    private boolean checkPermissions;
    private boolean offerAutomaticInventoriesToCorrectNegativeBalances;
    /**
     * Store costs are recalculated unless turned off; warnings, permission checks and offered
     * inventories are off until set.
     */
    private boolean recalculateStoreCosts = true;

    @Override
    public StoreSessionTemplate create() {
        // Every call gives a fresh session with default settings, whatever this instance has set.
        return new StoreSessionTemplateImpl();
    }

    /**
     * The store session that the current thread runs work in (the innermost one), or null outside
     * of any.
     */
    @Nullable
    public static StoreSessionTemplateImpl current() {
        return CURRENT.get();
    }

    @Override
    public <T> T exec(Callable<T> callable) {
        // The XML character check and the suppressed warnings are taken from the calling context,
        // so only the warning switch is this session's own.
        final ValidationContext current = ServiceMethodCaller.getValidationContext();
        final ValidationContext context = new ValidationContext("StoreSessionTemplate", current.isEnableValidationOfXmlCharacters(), enableWarnings);
        context.addSuppressWarnings(current.getSuppressWarnings());
        // The outer session is kept so that after nested work current() returns it again.
        final StoreSessionTemplateImpl outer = CURRENT.get();
        // Set before the work runs, so current() inside it returns this session.
        CURRENT.set(this);
        try {
            return ServiceMethodCaller.invokeWithException(context, callable);
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        } finally {
            if (outer == null) {
                // At the outermost session the value is removed rather than set to null, so the
                // thread keeps no reference to it once the work ends.
                CURRENT.remove();
            } else {
                CURRENT.set(outer);
            }
        }
    }

    @Override
    public void exec(Runnable runnable) {
        // The Runnable is run as a Callable so that both forms share the session and context
        // handling.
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
        this.checkPermissions = checkPermissions;
        return this;
    }

    @Override
    public StoreSessionTemplate setEnableWarnings(boolean enableWarnings) {
        this.enableWarnings = enableWarnings;
        return this;
    }

    @Override
    public StoreSessionTemplate setOfferAutomaticInventoriesToCorrectNegativeBalances(boolean offerAutomaticInventoriesToCorrectNegativeBalances) {
        this.offerAutomaticInventoriesToCorrectNegativeBalances = offerAutomaticInventoriesToCorrectNegativeBalances;
        return this;
    }

    @Override
    public StoreSessionTemplate setRecalculateStoreCosts(boolean recalculateStoreCosts) {
        this.recalculateStoreCosts = recalculateStoreCosts;
        return this;
    }

    /** Whether the permissions of the session's user are checked. */
    public boolean isCheckPermissions() {
        return checkPermissions;
    }

    /** Whether negative balances are to be corrected by automatic inventories offered to the user. */
    public boolean isOfferAutomaticInventoriesToCorrectNegativeBalances() {
        return offerAutomaticInventoriesToCorrectNegativeBalances;
    }

    /** Whether the store costs are recalculated after the session's work. */
    public boolean isRecalculateStoreCosts() {
        return recalculateStoreCosts;
    }
}
