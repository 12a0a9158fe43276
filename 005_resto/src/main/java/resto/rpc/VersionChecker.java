/*
 * Decides whether a client may talk to this server, based on its version, edition and type
 * headers. Server, integration, delivery and updater clients, and any type containing "custom",
 * skip the check entirely, while a null client type is checked. For the rest, a missing version is
 * rejected and the edition is always enforced. A version mismatch is enforced only when the
 * enable-version-check property is on; otherwise it is logged as a warning and the request
 * proceeds.
 */
package resto.rpc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.ClientTypes;
import resto.RestoProperties;
import resto.Version;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.permissions.IncorrectClientVersionException;
import resto.permissions.IncorrectEditionException;
import resto.permissions.IncorrectServerVersionException;
import resto.server.VersionPart;
import resto.utils.log4j.RestoLogger;
import resto.web.ServerEditions;

public class VersionChecker {
    private final static RestoLogger LOG = RestoLogger.getLogger();

    public static void check(
            @Nullable final String backVersion,
            @Nullable final String clientEdition,
            @Nullable final String clientType) {

        boolean enableVersionCheck = RestoServiceLocator.get(RestoProperties.class).isEnableVersionCheck();

        // Для серверов, интеграций, доставки, апдейтера и кастомных клиентов версию не проверяем
        boolean skipVersionCheck = clientType != null &&
                (ClientTypes.isServer(clientType)
                || ClientTypes.isIntegration(clientType)
                || ClientTypes.isDelivery(clientType)
                || ClientTypes.isUpdater(clientType)
                || clientType.contains("custom"));

        if (!skipVersionCheck) {
            // Thrown before any edition or version parsing, since both need the client's version
            // string.
            if (backVersion == null) {
                throw new IncorrectClientVersionException();
            }
            checkEdition(Version.getCurrentVersion(), backVersion, clientEdition, clientType);
            if (enableVersionCheck) {
                checkVersions(Version.getCurrentVersion(), backVersion);
            } else {
                // Only a RuntimeException is suppressed here; an edition failure above is thrown
                // whatever the property says.
                try {
                    checkVersions(Version.getCurrentVersion(), backVersion);
                } catch (RuntimeException e) {
                    LOG.warn.format("Client version check suppressed (enable-version-check=%s, see TRACE for stacktrace): %s", enableVersionCheck, e);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(String.format("Client version check suppressed (enable-version-check=%s)", enableVersionCheck), e);
                    }
                }
            }
        }
    }

    /**
     * Проверка совместимости редакции клиента с редакцией сервера.
     * Если редакции несовместимы бросаем исключение.
     */
    static void checkEdition(@NotNull final Version serverVersion, @NotNull final String clientVersion,
                             @Nullable final String clientEdition, @Nullable final String clientType) {
        // Only two server editions take part: chain when the current edition is a chain, RMS
        // otherwise.
        final ServerEditions serverEdition = EditionManager.INSTANCE.current().isChain() ? ServerEditions.CHAIN : ServerEditions.RMS;

        // Редакцию проверяем только для бэк-клиентов
        if (!ClientTypes.isBack(clientType)) {
            return;
        }

        if (!serverEdition.isCompatibleWith(clientEdition)) {
            // The client version is parsed only to build the exception, and only in the long
            // description form.
            final Version versionBack = Version.fromLongDescription(clientVersion);
            throw new IncorrectEditionException(versionBack, serverVersion);
        }
    }

    /**
     * Проверка версий клиента и сервера.
     * Если версии не совпадают бросаем исключение.
     */
    static void checkVersions(@NotNull final Version serverVersion,
                              @NotNull final String clientVersionString) {
        final Version clientVersion = Version.fromShortOrLongDescription(clientVersionString);

        // Only the version parts up to the revision take part in the comparison, so versions equal
        // that far pass.
        final int comparisonResult = clientVersion.compareTo(serverVersion, VersionPart.REVISION);

        // A negative result means the client is older than the server and a positive one that it
        // is newer; each case has its own exception type.
        if (comparisonResult < 0) {
            throw new IncorrectClientVersionException(clientVersion, serverVersion);
        }
        if (comparisonResult > 0) {
            throw new IncorrectServerVersionException(clientVersion, serverVersion);
        }
    }
}
