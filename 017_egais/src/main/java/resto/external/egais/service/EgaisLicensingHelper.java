/*
 * Guards for the ЕГАИС УТМ exchange. Each assert method returns silently when the check passes and
 * throws a DisplayableException when it fails. The checks cover the module license, the license
 * for one FsRarId, and the whitelist read from RestoProperties. isDocumentDeletionAllowed tells
 * whether processed documents may be deleted from the УТМ for an FsRarId. For both property sets,
 * a null value means the property applies no restriction, except in developer sandbox mode.
 */
package resto.external.egais.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.licensing.LicenseConnectionRequest;
import resto.licensing.LicenseConnectionResponse;
import resto.licensing.LicenseConnectionResultType;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.localization.generated.RestoServerErrors;

/**
 * Helper для проверок лицензирования модулей, для типизированной ошибки (нелицензированный модуль/невалидный FsRarId)
 */
public class EgaisLicensingHelper {

    /**
     * Проверка лицензии модуля ЕГАИС УТМ
     */
    public static void assertEgaisIsLicensed() {
        if (!LicenseService.isModulePresent(ModuleId.EGAIS_UTM_SUPPORT.getValue())) {
            throw DisplayableException.error(RestoServerErrors.EgaisUtmExchangeNotLicensed);
        }
    }

    /**
     * Проверка лицензии FS_RAR_ID
     */
    public static void assertFsRarIdIsLicensed(@NotNull String fsRarId) {
        // A new connection id is generated for each check, so a successful check can release
        // exactly the connection it requested.
        final Guid connectionId = Guid.next();
        final LicenseConnectionResponse connection = LicenseService.getConnections(
                Arrays.asList(new LicenseConnectionRequest(connectionId, ModuleId.EGAIS_UTM_SUPPORT.getValue(), fsRarId)));

        // On success the connection is released at once, because the caller needs only the outcome
        // and not a held connection.
        if (connection.getType() == LicenseConnectionResultType.SUCCESS) {
            LicenseService.releaseConnections(Collections.singleton(connectionId));
        } else {
            // Any other result type throws with the FsRarId in the message, and the connection id
            // is not released here.
            throw DisplayableException.error(RestoServerErrors.EgaisUtmFsRarIdIsNotLicensed, fsRarId);
        }
    }

    /**
     * Проверка фильтров по FsRarId, для безопасной работы в защищенном режиме
     */
    public static void assertFsRarIdIsEnabled(@NotNull String fsRarId) {
        final Set<String> fsRarIdWhitelist = RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeEnabled();
        final Set<String> fsRarIdDeletable = RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeDeleteDocumentsFromUtm();

        // A null whitelist skips this check. A non-null set, even an empty one, rejects any
        // FsRarId it lacks. Example: with a whitelist of {A}, the id B throws an error naming B
        // and the set.
        if (fsRarIdWhitelist != null && !fsRarIdWhitelist.contains(fsRarId)) {
            throw DisplayableException.message(RestoServerErrors.EgaisUtmFsRarIdIsNotWhiteListed, fsRarId)
                                      .format("Connection is not in egais-exchange-enabled: %s not in %s", fsRarId, fsRarIdWhitelist);
        }

        final boolean isDeveloperSandBox = LicenseService.isDeveloperSandboxMode();
        // In developer sandbox mode both properties must be set; if either is missing the exchange
        // is refused. The message lists the property lines to add for this FsRarId. Outside
        // sandbox mode, missing properties pass.
        if (isDeveloperSandBox && (fsRarIdWhitelist == null || fsRarIdDeletable == null)) {
            throw DisplayableException.message(RestoServerErrors.EgaisUtmExchangeDisabledForDeveloperSandboxMode)
                    .format("Exchange disabled for developer sandbox mode by default. " +
                                    "To enable it please add new resto.properties:%n" +
                                    "egais-exchange-enabled=%s%n" +
                                    "egais-exchange-delete-documents-from-utm=false",
                            fsRarId);
        }
    }

    /**
     * Проверка доступности режима удаления обработанных документов
     * в режиме удаления документов ЕГАИС с УТМ отказываемся загружать только запрещенные документы
     */
    public static boolean isDocumentDeletionAllowed(@NotNull String fsRarId) {
        // Example: with the property unset, every FsRarId returns true. Set to {A}, A returns true
        // and B returns false. An empty set returns false for every id.
        final Set<String> fsRarIdDeletable = RestoServiceLocator.get(RestoProperties.class).getEgaisExchangeDeleteDocumentsFromUtm();
        // при unsecure режиме удаление работает
        return fsRarIdDeletable == null || fsRarIdDeletable.contains(fsRarId);
    }
}
