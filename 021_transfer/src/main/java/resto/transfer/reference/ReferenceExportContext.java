/*
 * Gives exported entities the external keys the reference import uses to find them, taking each
 * key from a reference resolving strategy built for the client. When an entity has no key, the
 * caller's not-found behavior decides: return null, return the local id, or throw a displayable
 * error. The same strategy also answers whether a key exists and supplies the conception.
 */
package resto.transfer.reference;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.config.Conception;
import resto.db.PersistedEntity;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.ClientInfo;
import resto.transfer.EntityExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.menu.ExternalMenu;

/**
 * Export context of the reference integration: the external key of an entity is the one under which
 * the reference import finds it (the article of a product, the code of a user or a department...).
 */
public class ReferenceExportContext extends EntityExportContext {

    /**
     * Built once per context from the client info, and used for every key lookup and for the
     * conception.
     */
    @NotNull
    private final ImportResolvingStrategy resolvingStrategy;

    public ReferenceExportContext(@NotNull ClientInfo clientInfo) {
        // The base context is given the payment type that ExternalMenu supplies.
        super(ExternalMenu.getIikoNetPaymentType());
        this.resolvingStrategy = ReferenceResolvingStrategy.newInstance(clientInfo);
    }

    @Override
    public String getExternalKey(PersistedEntity entity) {
        // Without an explicit behavior, a missing key is an error.
        return getExternalKey(entity, ExportNotFoundBehavior.THROW_EXCEPTION);
    }

    @Override
    public String getExternalKey(@NotNull PersistedEntity entity, @NotNull ExportNotFoundBehavior behavior) {
        // A null, empty or whitespace-only key counts as missing, the same as no key at all.
        String key = resolvingStrategy.getExternalKey(entity);
        if (StringUtils.hasText(key)) {
            return key;
        }
        switch (behavior) {
            case RETURN_NULL:
                return null;
            case RETURN_DEFAULT:
                // Falls back to the entity's local id as text, so an entity with local id 42 is
                // exported under "42".
                return String.valueOf(entity.getLocalId());
            default:
                // THROW_EXCEPTION and any other value end here, with a localized message that
                // names the entity.
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.NotFoundKeyForItem), entity));
        }
    }

    @Override
    public <T extends PersistedEntity> boolean existExternalKey(Class<T> entityClass, String externalKey) {
        // A key exists only if the strategy can resolve it back to an entity of the given class.
        return resolvingStrategy.tryGetEntity(entityClass, externalKey) != null;
    }

    @Override
    public String getMappingDescription(PersistedEntity entity) {
        // This context provides no mapping description or external type for any entity.
        return null;
    }

    @Override
    public String getMappingExternalType(PersistedEntity entity) {
        return null;
    }

    @Override
    public Conception getConception() {
        return resolvingStrategy.getConception();
    }

    @Override
    public boolean isRKeeper() {
        // This context never reports itself as RKeeper.
        return false;
    }
}
