package resto.utils.repeat;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NotNull;

import resto.core.EntityUtil;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * This class is responsible for holding list of objects {@code OBJECTS} in memory for some time
 * and determine names which aren't duplicated in it's list.
 * Repetition is determined by value of {@code String} got from some name formatter
 * (it's stable for some object and different - for different objects).
 * Objects aren't just kept, but their hashes are kept to limit maximum memory usage.
 */
public abstract class AbstractRepeatItemHolder<TItem> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Used to synchronize {@link updateCache} and {@link formatMessageBody} methods.
     * <p></p>
     * <b>Warning:</b> don't change value of this variable because of maintenance of other thread safety
     */
    private final RepeatItemHolderLock lock;
    /**
     * Used for format information about some new {@code Object}
     */
    @NotNull
    private final RepeatItemFormatter<TItem> formatter;
    /**
     * For each key (HASH of object) contains previous call time value (in nanoseconds, relative to an arbitrary origin)
     * @see System#nanoTime()
     * <p></p>
     * <b>Note:</b> Inner contents of this {@code Map} is modified only from {@link updateCache} method
     * <p></p>
     * <b>Warning:</b> this {@link oldItemHashes} variable must be protected by {@code lock}
     */
    @GuardedBy("lock")
    private final Map<String, Long> oldItemHashes;
    /**
     * Contains last call to {@link updateCache} date. When next coming date differs, {@link oldItemHashes} have to be cleared
     * <p></p>
     * <b>Warning:</b> this {@code refreshDate} variable must be protected by {@code lock}
     */
    @GuardedBy("lock")
    private LocalDate refreshDate;

    protected AbstractRepeatItemHolder(@NotNull RepeatItemFormatter<TItem> formatter) {
        lock = new RepeatItemHolderLock();
        oldItemHashes = new LinkedHashMap<>();
        refreshDate = LocalDate.now();
        this.formatter = formatter;
    }
    /*---------------------------------  Section: implemented methods  ----------------------------------------------*/

    /**
     * Adds new objects to cache
     *
     * <p></p>
     * Can run in parallel thread safely, but in thread safe context with {@link formatMessageBody} method
     * @return getNewItemsCount, cache size and new objects info (full information in verbose mode, new unified formatted list message addition in silent mode)
     */
    @NotNull
    public RepeatItemResult updateCache(@NotNull Collection<TItem> newItems) {
        // All access to the cache and the refresh date goes through this private monitor. Because
        // Java monitors are reentrant, formatMessageBody below can take the same lock again on the
        // same thread.
        synchronized (lock) {
            LocalDate today = LocalDate.now();
            // The cache lives for one local calendar day at most. The first call on a new date of
            // LocalDate.now() empties it, whatever getMaxAgeSec() says.
            if (!refreshDate.equals(today)) {
                LOG.debug.format("Cache cleared due to new local date: %s, previous %s", today, refreshDate);
                oldItemHashes.clear();
                refreshDate = today;
            }
            // This must run before the puts below. Otherwise every item of this batch would
            // already be in the cache and would be reported as repeated.
            String messageBody = formatMessageBody(System.lineSeparator(), newItems);
            long now = System.nanoTime();
            // amount of new elements, added to Collection which keeps hashes of repeated obj's
            int newItemsCount = 0;

            int oldSize = oldItemHashes.size();
            // Repeat log generation:
            newItems.forEach(x -> {
                // put also refreshes the timestamp of a key that is already known, so an item seen
                // again has its age restarted. Duplicates inside one batch share one key.
                Long l = oldItemHashes.put(formatter.getHash(x), now);
                // saving new item in map
            });
            // This counts the growth in distinct keys, taken before eviction. Example: cache size
            // 10, batch of 5 where 2 are known and 3 are distinct and new, gives 13 - 10 = 3.
            newItemsCount = oldItemHashes.size() - oldSize;

            // removing items older than getMaxAgeSec() from cache:
            // *DateUtils.NANOS_PER_SECOND to convert sec to nanos; now-entry.getValue() - difference between now time and last time the object was seen*
            oldItemHashes.entrySet().removeIf(entry -> now - entry.getValue() > getMaxAgeSec() * DateUtils.NANOS_PER_SECOND);
            // Keys from this batch were just stamped with now, so they are never evicted in this
            // call. The cache size reported here is taken after eviction and may be below oldSize
            // + newItemsCount.
            return new RepeatItemResult(newItemsCount, oldItemHashes.size(), messageBody);
        }
    }

    /**
     * Formats each new item with the formatter; consecutive items already present in the cache
     * are grouped into a single "repeated objects" line.
     *
     * @param lineSeparator - line separator for new message to format
     * @return new items building info (full information in verbose mode, new unified formatted list message addition in silent mode)
     */
    @NotNull
    protected String formatMessageBody(@NotNull String lineSeparator, @NotNull Collection<TItem> newItems) {
        // Reentrant when called from updateCache. It reads the cache only, so it must see the
        // state from before this batch was added.
        synchronized (lock) {
            // if at the moment no repeats were detected repeatCounter==0
            // when first repeat detected, repeatCounter gets 1
            int repeatCounter = 0;
            // Counts per formatter type for the current run of consecutive repeats. Reset when a
            // non-repeated item ends the run.
            Map<String, Integer> repeatCountersPerType = new HashMap<>();
            StringBuilder repeatDisplayItems = new StringBuilder();
            List<String> items = new ArrayList<>(newItems.size());
            // Repeat log generation:
            int index = 0;
            for (TItem item : newItems) {
                // index is the 1-based position of the item within the batch.
                index++;
                boolean repeated = oldItemHashes.containsKey(formatter.getHash(item));
                if (repeated) {
                    // The first repeat of a run always shows its header. In verbose mode every
                    // later repeat is appended too. Otherwise only one ", ..." is added, at the
                    // second repeat. Example: A new, B and C known, D new gives three lines: A in
                    // full, "repeated objects (2 total)" with B's header, then D in full.
                    if (repeatCounter == 0) {
                        repeatDisplayItems.append(formatter.formatHeader(item, index));
                    } else {
                        if (isVerbose()) {
                            repeatDisplayItems.append(", ").append(formatter.formatHeader(item, index));
                        } else if (repeatCounter == 1) {
                            repeatDisplayItems.append(", ...");
                        }
                    }
                    repeatCounter++;
                    repeatCountersPerType.merge(formatter.getType(item), 1, Integer::sum);
                } else {
                    // A non-repeated item closes the pending run before its own full line is
                    // added, so lines keep batch order.
                    if (repeatCounter > 0) {
                        items.add(String.format("repeated objects (%d total): %s: %s", repeatCounter, EntityUtil.formatCounts(repeatCountersPerType), repeatDisplayItems.toString()));
                        repeatCounter=0;
                        repeatCountersPerType.clear();
                    }
                    items.add(formatter.formatFull(item, index));
                }
            }
            // Flushes a run of repeats that reaches the end of the batch.
            if (repeatCounter > 0) {
                items.add(String.format("repeated objects (%d total): %s: %s", repeatCounter, EntityUtil.formatCounts(repeatCountersPerType), repeatDisplayItems.toString()));
            }
            // An empty batch yields an empty string.
            return String.join(lineSeparator, items);
        }
    }

    /**
     * @return {@code true} - if we have to display full list of new objects (with names); {@code false} - new objects names aren't needed, only new objects count
     */
    public abstract boolean isVerbose();

    /**
     * @return maximum {@link oldItemHashes} live time in sec
     */
    public abstract int getMaxAgeSec();

    /**
     * A dedicated private type, so no code outside this class can synchronize on the lock object.
     */
    private static final class RepeatItemHolderLock {
    }
}
