package resto.db;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.RestoRuntimeManager;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * The server life in the db-shrink exclusive mode (db-shrink-exclusive-mode=true, the Spring files
 * under /spring/dbshrink/): the start as in the normal mode, then the shrink of the database to
 * the date of the setting db-shrink-date ({@link DbShrinker}). The servlet runs this start on its
 * own thread and waits for it.
 */
public class DbShrinkRuntimeManager extends RestoRuntimeManager {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final RestoProperties properties;

    public DbShrinkRuntimeManager(@NotNull RestoProperties properties) {
        super(properties);
        this.properties = properties;
    }

    @Override
    public void startupNow(boolean leaveIfActive) {
        super.startupNow(leaveIfActive);
        if (isStarted()) {
            shrinkDatabase();
        }
    }

    /**
     * Shrinks the database to the date of the setting; a failed shrink is logged as an
     * {@link IncompleteDbShrinkException}.
     */
    public void shrinkDatabase() {
        Date date = properties.getDbShrinkDate();
        if (date == null) {
            LOG.error("Database shrink not run: the setting db-shrink-date (yyyy.MM.dd) is not set");
            return;
        }
        LOG.info.format("Database shrink to %s started", DateUtils.TIMESTAMP_FORMAT.format(date));
        try {
            new DbShrinker(date).run();
        } catch (Throwable e) {
            LOG.fatal.format(new IncompleteDbShrinkException(e), "Database shrink to %s failed",
                    DateUtils.TIMESTAMP_FORMAT.format(date));
            return;
        }
        LOG.info.format("Database shrink to %s finished", DateUtils.TIMESTAMP_FORMAT.format(date));
    }
}
