package resto.franchise;

/**
 * Интерфейс для обработки входящих сообщений из центрального сервера
 */
public interface FranchiseIncomingMessageProcessor<TMessage> {

    /**
     * Обработать сообщение из центрального сервера
     *
     * @param message сообщение, которое требуется обработать
     */
    void processMessage(TMessage message);
}
