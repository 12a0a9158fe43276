package resto.watchdog.notification;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.watchdog.ProblemSeverity;

/**
 * How often the server notifies of problems, by their severity: at most so many notifications a
 * day, at least so long (milliseconds) between two of them.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class NotificationConfiguration extends PersistedEntity {

    @Updatable
    @NotNull
    private Map<ProblemSeverity, Integer> maximumNotificationsPerDay = new EnumMap<>(ProblemSeverity.class);

    @Updatable
    @NotNull
    private Map<ProblemSeverity, Long> minimumPeriod = new EnumMap<>(ProblemSeverity.class);

    @ConstructorWithoutArgs(publicInSharp = true)
    public NotificationConfiguration() {
        super(Guid.next());
    }

    @NotNull
    public Map<ProblemSeverity, Integer> getMaximumNotificationsPerDay() {
        // Returns the live map, so changing it changes this entity.
        return maximumNotificationsPerDay;
    }

    @NotNull
    public Map<ProblemSeverity, Long> getMinimumPeriod() {
        return minimumPeriod;
    }
}
