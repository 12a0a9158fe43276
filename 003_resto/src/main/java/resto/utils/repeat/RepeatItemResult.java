/*
 * Immutable result of one cache update: newly added distinct hashes, counted before expired
 * entries are pruned, the cache size after pruning, and the formatted batch text.
 */
package resto.utils.repeat;

import org.jetbrains.annotations.NotNull;

public class RepeatItemResult {
    private final int newItemsCount;
    private final int cacheCount;
    @NotNull
    private final String messageBody;

    public RepeatItemResult(int newItemsCount, int cacheCount, @NotNull String messageBody) {
        this.newItemsCount = newItemsCount;
        this.cacheCount = cacheCount;
        this.messageBody = messageBody;
    }

    public int getNewItemsCount() {
        return newItemsCount;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    @NotNull
    public String getMessageBody() {
        return messageBody;
    }
}
