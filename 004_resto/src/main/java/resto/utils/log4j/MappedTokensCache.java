package resto.utils.log4j;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Function;

import com.google.common.cache.CacheBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.Pair;

/**
 * Maps long tokens (request ids, thread names) to the short ones written in the log, and
 * remembers the mappings, so each token is mapped once and the log tells when a mapping is made.
 * <p>
 * The callbacks get (token, short token). A mapping in use is reminded of at most once per
 * {@link #REMIND_INTERVAL_MILLIS}, so that a later log file has it as well; this also keeps a
 * callback that itself logs (and so maps the same token again) from being called again and again.
 * Only the most recently used {@link #MAX_SIZE} mappings are kept.
 */
public class MappedTokensCache {

    /**
     * A mapping that stays in use is reminded of at most once per hour. For example, a mapping
     * made at minute 0 and used at minutes 30 and 61 is reminded of once, at minute 61, and the
     * hour then counts again from minute 61.
     */
    private static final long REMIND_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);

    private static final int MAX_SIZE = 10_000;

    @NotNull
    private final Function<String, String> mapper;

    @Nullable
    private final BiConsumer<String, String> onNewlyMapped;

    @Nullable
    private final BiConsumer<String, String> onAlreadyMapped;

    /**
     * The Guava cache evicts the least recently used entries beyond MAX_SIZE. An evicted token is
     * mapped afresh on its next use, and onNewlyMapped is called for it again.
     */
    @NotNull
    private final ConcurrentMap<String, Mapping> mappings = CacheBuilder.newBuilder()
            .maximumSize(MAX_SIZE)
            .<String, Mapping>build()
            .asMap();

    /**
     * @param mapper          makes the short token of a token
     * @param onNewlyMapped   called when a token gets its short token, may be null
     * @param onAlreadyMapped called to remind of a mapping made earlier, may be null
     */
    public MappedTokensCache(@NotNull Function<String, String> mapper,
                             @Nullable BiConsumer<String, String> onNewlyMapped,
                             @Nullable BiConsumer<String, String> onAlreadyMapped) {
        this.mapper = mapper;
        this.onNewlyMapped = onNewlyMapped;
        this.onAlreadyMapped = onAlreadyMapped;
    }

    /**
     * Returns the short token of the token, mapping it if it has none yet.
     *
     * @return the short token, and true if this call made the mapping
     */
    @NotNull
    public Pair<String, Boolean> compute(@NotNull String token) {
        // The time is taken once, so a new mapping's start and the reminder check use the same
        // instant.
        final long now = System.currentTimeMillis();
        Mapping mapping = mappings.get(token);
        if (mapping == null) {
            // When threads race, the mapper may run more than once for the same token. Only the
            // mapping stored first is used.
            final Mapping newMapping = new Mapping(mapper.apply(token), now);
            mapping = mappings.putIfAbsent(token, newMapping);
            // When another thread stored its mapping first, that mapping is used, and the
            // new-mapping callback is left to that thread.
            if (mapping == null) {
                // The mapping is stored before the callback, so a token mapped again from inside the
                // callback finds it.
                if (onNewlyMapped != null) {
                    onNewlyMapped.accept(token, newMapping.shortToken);
                }
                return Pair.create(newMapping.shortToken, true);
            }
        }
        if (onAlreadyMapped != null) {
            final long lastReported = mapping.lastReportedMillis.get();
            // The compareAndSet lets only one of the threads that see the interval passed send the
            // reminder; the others just return the short token.
            if (now - lastReported >= REMIND_INTERVAL_MILLIS
                    && mapping.lastReportedMillis.compareAndSet(lastReported, now)) {
                onAlreadyMapped.accept(token, mapping.shortToken);
            }
        }
        return Pair.create(mapping.shortToken, false);
    }

    /**
     * A copy of the mappings now kept: token to short token.
     */
    @NotNull
    public Map<String, String> getCurrentMappings() {
        // LinkedHashMap keeps the order in which the cache view iterates.
        final Map<String, String> result = new LinkedHashMap<>();
        mappings.forEach((token, mapping) -> result.put(token, mapping.shortToken));
        return result;
    }

    private static final class Mapping {
        private final String shortToken;
        /** When the mapping was made or last reminded of. */
        private final AtomicLong lastReportedMillis;

        private Mapping(String shortToken, long madeMillis) {
            this.shortToken = shortToken;
            this.lastReportedMillis = new AtomicLong(madeMillis);
        }
    }
}
