/*
 * Gates each incoming franchise message on the server license before the subclass sees it.
 * processMessage asks LicenseService for the module state, and only an OK status reaches
 * processMessageInternal. Any other status is logged and passed to the handleLicenseNotOk hook,
 * which does nothing unless a subclass overrides it. Subclasses receive the connection group
 * through the constructor and read it back through getConnectionGroup.
 */
package resto.franchise;

import resto.licensing.LicenseService;
import resto.licensing.LicenseStatus;
import resto.utils.log4j.RestoLogger;

public abstract class AbstractFranchiseIncomingMessageProcessor<TMessage> implements FranchiseIncomingMessageProcessor<TMessage> {

    public static final RestoLogger LOG = RestoLogger.getLogger(FranchiseReplicationIncomingMessageProcessor.class.getSimpleName());

    private ConnectionGroup connectionGroup;

    protected AbstractFranchiseIncomingMessageProcessor(ConnectionGroup connectionGroup) {
        this.connectionGroup = connectionGroup;
    }

    public ConnectionGroup getConnectionGroup() {
        return connectionGroup;
    }

    @Override
    public void processMessage(TMessage message) {
        // Every message is checked again here, so a license change takes effect from the next
        // message on.
        LicenseStatus licenseStatus = LicenseService.getServerModuleState(true);
        if (licenseStatus != LicenseStatus.OK) {
            LOG.info(String.format("Can't process message from iikoFranchise because server license is %s", licenseStatus));
            handleLicenseNotOk(message);
            // Returning here means processMessageInternal never runs for a message rejected by the
            // license check.
            return;
        }

        processMessageInternal(message);
    }

    /**
     * Выполнить внутреннюю часть обработки сообщения. Выполняется только если лицензия успешно проверена
     * @param message сообщение, которое требуется обработать
     */
    protected abstract void processMessageInternal(TMessage message);

    /**
     * Обработка сообщения в случае неуспешоной проверки лицензии
     */
    protected void handleLicenseNotOk(TMessage message) {

    }
}
