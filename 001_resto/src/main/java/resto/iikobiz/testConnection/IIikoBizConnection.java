package resto.iikobiz.testConnection;

/**
 * The checks of the connection of this server with the cloud service.
 */
public interface IIikoBizConnection {

    /**
     * Each method runs one check of this server's connection with the cloud service and returns
     * its outcome.
     */
    ConnectionTest testCrmId();

    ConnectionTest testHardwareId();

    ConnectionTest testRabbitMqConnection();

    ConnectionTest testIikoBizExchangeIsPossible();

    ConnectionTest testLicenseOrDeliveryTerminal();

    ConnectionTest testConsumersHealth();

    ConnectionTest testExternalMenu();

    ConnectionTest testNomenclatureUpload();

    ConnectionTest testCustomersExchange();

    ConnectionTest testStreetsUpload();

    ConnectionTest testMqChecker();
}
