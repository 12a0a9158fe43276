package resto.rpc;

import org.jetbrains.annotations.NotNull;

/**
 * Билдер для создания ограничителей частоты запросов
 */
public interface RateLimitBuilder {
    /**
     * name is passed to the new limiter and appears in its toString().
     */
    RateLimiter build(@NotNull String name);
}
