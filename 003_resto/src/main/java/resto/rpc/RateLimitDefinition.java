/*
 * Holds one rate limit rule: a builder for the limiter, the request paths and users it covers, and
 * one of the two strategy constants. Paths and users are copied into sorted sets, so equality and
 * hashing ignore both order and duplicates. Two rules built from differently ordered lists
 * therefore compare equal.
 */
package resto.rpc;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class RateLimitDefinition {

    @NotNull
    private final RateLimitBuilder rateLimitBuilder;

    @NotNull
    private final SortedSet<String> paths;

    @NotNull
    private final SortedSet<String> users;

    @NotNull
    private final RateLimitStrategy strategy;

    public enum RateLimitStrategy {
        COMMON_LIMITER,
        PERSONAL_LIMITER
    }

    protected RateLimitDefinition(@NotNull RateLimitBuilder rateLimitBuilder,
                                  @NotNull List<String> paths,
                                  @NotNull List<String> users,
                                  @NotNull String strategy) {
        this.paths = new TreeSet<>();
        this.users = new TreeSet<>();
        this.rateLimitBuilder = rateLimitBuilder;
        // Copying into a TreeSet sorts and deduplicates, so users ["b", "a", "a"] are stored as
        // ["a", "b"]. A null element in either list makes addAll throw NullPointerException.
        this.paths.addAll(paths);
        this.users.addAll(users);
        // The string must exactly match a constant name such as "PERSONAL_LIMITER". valueOf throws
        // IllegalArgumentException for any other value, including a lowercase spelling.
        this.strategy = RateLimitStrategy.valueOf(strategy);
    }

    @NotNull
    public RateLimitBuilder getRateLimitBuilder() {
        return rateLimitBuilder;
    }

    @NotNull
    public Collection<String> getPaths() {
        return paths;
    }

    @NotNull
    public Collection<String> getUsers() {
        return users;
    }

    @NotNull
    public RateLimitStrategy getStrategy() {
        return strategy;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        RateLimitDefinition that = (RateLimitDefinition) o;
        // Enum constants are singletons, so == is enough for the strategy. The sets compare by
        // content, not by insertion order.
        return rateLimitBuilder.equals(that.rateLimitBuilder)
                && paths.equals(that.paths)
                && users.equals(that.users)
                && (strategy == that.strategy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rateLimitBuilder, paths, users, strategy);
    }
}
