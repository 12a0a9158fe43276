package resto.db.splitters;

import java.sql.Connection;

import org.jetbrains.annotations.NotNull;

/**
 * Интерфейс для решений, разделяющих единый запрос на поочерёдную обработку пачек данных.
 * Разные реализации подходят для разного характера данных в таблицах, которые надо разбить на пачки.
 * @param <BatchProcessor> функция обработки пачки
 */
public interface QuerySplitter<BatchProcessor> {
    /**
     * @param connection соединение с базой данных
     * @param processor единая функция обработки отдельного пакета данных
     */
    void splitAndProcess(@NotNull Connection connection, @NotNull BatchProcessor processor);
}
