/*
 * Pairs a semaphore builder with the request paths it applies to. Paths are kept in a sorted set,
 * so two definitions with equal builders and the same paths, in any order or with repeats, are
 * equal and hash alike.
 */
package resto.rpc;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class SemaphoreDefinition {

    @NotNull
    private final SemaphoreBuilder semaphoreBuilder;

    @NotNull
    private final SortedSet<String> paths;

    protected SemaphoreDefinition(@NotNull SemaphoreBuilder semaphoreBuilder,
                                  @NotNull List<String> paths) {
        this.paths = new TreeSet<>();
        this.semaphoreBuilder = semaphoreBuilder;
        // The TreeSet sorts and deduplicates, so ["/b", "/a", "/a"] becomes ["/a", "/b"]. A null
        // path makes addAll throw NullPointerException.
        this.paths.addAll(paths);
    }

    @NotNull
    public SemaphoreBuilder getSemaphoreBuilder() {
        return semaphoreBuilder;
    }

    @NotNull
    public Collection<String> getPaths() {
        return paths;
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
        SemaphoreDefinition that = (SemaphoreDefinition) o;
        return semaphoreBuilder.equals(that.semaphoreBuilder)
                && paths.equals(that.paths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(semaphoreBuilder, paths);
    }
}
