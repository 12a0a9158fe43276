/*
 * Resolves external keys for exported entities through an import resolving strategy created from
 * client info. Missing keys are handled per ExportNotFoundBehavior, and the conception and mapping
 * metadata are reported as absent.
 */
package resto.transfer;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.RestoException;
import resto.config.Conception;
import resto.db.PersistedEntity;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.menu.ExternalMenu;
import resto.utils.log4j.RestoLogger;

public class KUTExportContext extends EntityExportContext {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private ImportResolvingStrategy resolvingStrategy;

    /**
     * Passes ExternalMenu's getIikoNetPaymentType() result to the parent constructor.
     */
    public KUTExportContext(ClientInfo clientInfo) {
        super(ExternalMenu.getIikoNetPaymentType());
        this.resolvingStrategy = ImportResolvingStrategy.newInstance(clientInfo);
    }

    @Override
    public Conception getConception() {
        return null;
    }

    @Override
    public boolean isRKeeper() {
        return false;
    }

    @Override
    public String getExternalKey(PersistedEntity entity) {
        // The single-argument form fails when no key is found.
        return getExternalKey(entity, ExportNotFoundBehavior.THROW_EXCEPTION);
    }

    @Override
    public String getExternalKey(@NotNull PersistedEntity entity, @NotNull ExportNotFoundBehavior notFoundBehavior) {
        // A null or blank key counts as not found. RETURN_DEFAULT then falls back to the entity's
        // local id as a string, for example local id 42 gives "42".
        String src = resolvingStrategy.getExternalKey(entity);
        if (StringUtils.hasText(src)) {
            return src;
        }

        switch (notFoundBehavior) {
            case THROW_EXCEPTION:
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.NotFoundKeyForItem), entity));
            case RETURN_NULL:
                return null;
            case RETURN_DEFAULT:
                return String.valueOf(entity.getLocalId());
            default:
                throw new RestoException(LocalizationUtil.getMessage(RestoServerErrors.UnknownType) + notFoundBehavior);
        }
    }

    @Override
    public <T extends PersistedEntity> boolean existExternalKey(Class<T> cls, String externalKey) {
        // A key exists only when the strategy resolves it to an entity of the given class.
        PersistedEntity tryGetEntity = resolvingStrategy.tryGetEntity(cls, externalKey);
        return tryGetEntity != null;
    }

    @Override
    public String getMappingExternalType(PersistedEntity entity) {
        return null;
    }

    @Override
    public String getMappingDescription(PersistedEntity entity) {
        return null;
    }
}
