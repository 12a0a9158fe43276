package resto.iikobiz;

/**
 * Asks the cloud service whether this server may exchange data with it.
 */
public interface IikoNetCheckExchangeClient {

    /**
     * The cloud service's answer on whether this server may exchange data with it.
     */
    CheckExchange checkExchangeIsPossible();
}
