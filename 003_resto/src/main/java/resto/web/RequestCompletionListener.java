package resto.web;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Сигнализирует об окончании обработки очередного запроса.
 */
public interface RequestCompletionListener {
    /**
     * Вызывается после окончания обработки запроса.
     *
     * @param request запрос
     */
    void logCompletion(@NotNull HttpServletRequest request);
}
