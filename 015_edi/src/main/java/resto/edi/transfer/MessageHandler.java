package resto.edi.transfer;

import resto.RestoException;

/**
 * Обработчик сообщения, загруженного из файла. Исключение обработчика помечает файл как
 * ошибочный.
 */
public interface MessageHandler<T> {

    /**
     * An exception leaves processMessageFromFile before the file is moved.
     */
    void handle(T message) throws RestoException;
}
