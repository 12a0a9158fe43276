/*
 * Ties the repeat-item cache to core properties and writes one debug line per imported batch.
 * logItemsOnce hands the batch to updateCache, which formats it against the cache as it stood
 * before the batch, then stores the hashes and prunes expired ones. Verbosity and the expiry
 * window are read from the properties on each call, so a changed property applies from the next
 * batch on.
 */
package resto.utils.repeat.front;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoCoreProperties;
import resto.utils.log4j.RestoLogger;
import resto.utils.repeat.AbstractRepeatItemHolder;
import resto.utils.repeat.RepeatItemFormatter;
import resto.utils.repeat.RepeatItemResult;

/**
 * See {@link AbstractRepeatItemHolder}
 */
public class AbstractFrontUpdateRepeatHolder<TItem> extends AbstractRepeatItemHolder<TItem> {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    @NotNull
    private final RestoCoreProperties restoProperties;

    /**
     * Constructor initializes necessary inner members
     */
    public AbstractFrontUpdateRepeatHolder(@NotNull RepeatItemFormatter<TItem> formatter, @NotNull RestoCoreProperties restoProperties) {
        super(formatter);
        this.restoProperties = restoProperties;
    }
    /*---------------------------------  Section: implemented methods  ----------------------------------------------*/

    /**
     * Adds new {@code objects} or their hashes info.
     *
     * <p></p>
     * Writes debug messages to log, thread-safe.
     */
    public void logItemsOnce(@NotNull Collection<TItem> newItems) {
        // Items repeated only within this batch are not marked as repeats, since formatting runs
        // before their hashes are stored.
        RepeatItemResult repeatItemResult = updateCache(newItems);
        // Three items, one already cached and two unseen ones with the same hash, log as
        // "Importing 3 objects, including 1 new".
        LOG.debug
                .format("Importing %d objects, including %d new (cache state: %d):%n%s",
                        newItems.size(),
                        repeatItemResult.getNewItemsCount(),
                        repeatItemResult.getCacheCount(),
                        repeatItemResult.getMessageBody());
    }
    /*---------------------------------  Section: overriding methods  -----------------------------------------------*/

    @Override
    public boolean isVerbose() {
        // Verbose lists the header of every repeated item; otherwise only the first, followed by
        // ", ...".
        return restoProperties.isImportFrontDataLogVerbose();
    }

    @Override
    public int getMaxAgeSec() {
        return restoProperties.getImportFrontDataLogMaxAgeSec();
    }
}
