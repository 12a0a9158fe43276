/*
 * Exposes two remote EGAIS operations on UTM connections, neither of which runs in a transaction.
 * checkUtmConnection builds temporary connection settings from the caller's arguments and proves
 * the UTM is reachable by asking it for all outgoing documents. forceRefreshUtmData loads the
 * department, indexes its configured connections by FSRAR id and selects the requested one. It
 * then validates the URL, checks licensing and runs an EgaisUtmProcessor once for that department
 * and connection.
 */
package resto.external.egais.service;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.Err;
import resto.RestoException;
import resto.RestoProperties;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.external.egais.transfer.EgaisConnectionSettings;
import resto.external.egais.transfer.EgaisConnectionsSettings;
import resto.external.egais.transfer.EgaisUtmClient;
import resto.external.egais.transfer.EgaisUtmProcessor;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "egais")
public class EgaisService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Проверяет доступность УТМ с указанными параметрами.
     * Доступность проверяется путём запроса списка исходящих документов УТМ.
     * @param fsRarId рар идентификатор
     * @param url адрес УТМ
     * @param terminalId необязательный параметр
     * @throws resto.DisplayableException в случае ошибки доступности УТМ
     */
    @Op(dontSendEntityUpdates = true)
    @NotTransacted
    public void checkUtmConnection(@Arg("fsRarId") @NotNull String fsRarId, @Arg("url") @NotNull String url,
                                   @Arg("terminalId") @Nullable Guid terminalId, @Arg("terminalName") @Nullable String terminalName) {

        // The settings are built only from the arguments and are never stored, so nothing
        // persisted is read or changed by this check.
        final EgaisConnectionSettings connectionSettings =
                new EgaisConnectionSettings("test-connection", fsRarId, url, terminalId, terminalName, null);

        // A blank or whitespace-only URL fails here, before any client is created.
        if (!StringUtils.hasText(connectionSettings.getUrl())) {
            throw DisplayableException.error(RestoServerErrors.ErrorUtmServerHasEmptyUrl, connectionSettings.getFsRarId());
        }

        final EgaisUtmClient client = new EgaisUtmClient(connectionSettings);

        try {
            // The returned documents are discarded; success means only that the call did not
            // throw.
            client.getAllOutDocuments();
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Ping ok to utm %s", connectionSettings));
            }
        } catch (Exception e) {
            // Every exception, including runtime ones, becomes a displayable error with code
            // CONNECT_EGAIS_UTM. The message carries the FSRAR id, the URL and the original
            // message, and the original exception is kept as the cause.
            throw DisplayableException.message(RestoServerErrors.ErrorToPingEgaisUtmServer,
                    "", fsRarId, url, e.getMessage()).
                    code(Err.CONNECT_EGAIS_UTM).cause(e);
        }

    }

    /**
     * Вызывает внеочередную загрузку данных с УТМ.
     * @param departmentId идентификатор подразделения
     * @param connectionRarId FSRAR_ID УТМ
     */
    @NotTransacted
    @Op(dontSendEntityUpdates = true, waitFlush = true)
    public void forceRefreshUtmData(@Arg("departmentId") @NotNull Guid departmentId, @Arg("connectionRarId") @NotNull String connectionRarId) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final DepartmentEntity department = em.getStrict(DepartmentEntity.class, departmentId);
        // Fails with a message naming the department when it has no EGAIS settings.
        final EgaisConnectionsSettings connections = Util.requireNonNull(
                department.getEgaisConnectionsSettings(),
                String.format("egaisConnectionSettings must not be null for department %s", department));

        final Map<String, EgaisConnectionSettings> connectionsByFsRarId;
        try {
            // uniqueIndex throws IllegalArgumentException on a repeated key. If two connections
            // share an FSRAR id, the whole call fails even when the requested id is a different
            // one.
            connectionsByFsRarId = Maps.uniqueIndex(connections.getConnections(), EgaisConnectionSettings::getFsRarId);
        } catch (IllegalArgumentException e) {
            throw RestoException.wrap(e).format("Failed to find EgaisConnectionSettings for %s: duplicate fsRarId: %s", connectionRarId, connections);
        }

        final EgaisConnectionSettings connection = connectionsByFsRarId.get(connectionRarId);
        if (connection == null) {
            // An id that matches none of the department's connections ends the call here.
            throw RestoException.format("Failed to find EgaisConnectionSettings for %s", connectionRarId);
        }

        // если документы загружаются из файловой системы, то url не обязательный
        if (!StringUtils.hasText(connection.getUrl()) &&
            !RestoServiceLocator.get(RestoProperties.class).isEgaisExchangeLoadDocumentsFromFileSystem()) {
            // A blank URL is allowed only when the property for loading documents from the file
            // system is on.
            throw DisplayableException.error(RestoServerErrors.ErrorUtmServerHasEmptyUrl, connection.getFsRarId());
        }

        // Licensing is checked only after the configuration is validated, and a new processor is
        // created for each call.
        EgaisLicensingHelper.assertEgaisIsLicensed();
        final EgaisUtmProcessor processor = new EgaisUtmProcessor(department, connection);
        processor.execute();
    }

}
