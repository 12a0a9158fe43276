package resto.db;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.RestoRuntimeManager;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * The server life in the db-shrink exclusive mode (db-shrink-exclusive-mode=true, the Spring files
 * under /spring/dbshrink/): the start as in the normal mode, then the shrink of the database to
 * the date of the setting db-shrink-date ({@link DbShrinker}). The servlet runs this start on its
 * own thread and waits for it; the end of the shrink or its failure is written to the log.
 */
public class DbShrinkRuntimeManager extends RestoRuntimeManager {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final RestoProperties properties;

    public DbShrinkRuntimeManager(@NotNull RestoProperties properties) {
        super(properties);
        this.properties = properties;
    }

    /**
     * Shrinks the database once this call has started the server (each servlet of the start asks
     * for the start).
     */
    @Override
    public void startupNow(boolean leaveIfActive) {
        // The start state is read before the super call, so only the call that actually brings the
        // server up shrinks. A later call on a started server, or a start that fails, does not
        // shrink again.
        boolean startedBefore = isStarted();
        super.startupNow(leaveIfActive);
        if (!startedBefore && isStarted()) {
            try {
                shrinkDatabase();
            } catch (RuntimeException e) {
                // The failure is logged as fatal and not rethrown, so the start call returns and
                // the server stays started.
                LOG.fatal.format(e, "Database shrink failed");
            }
        }
    }

    /**
     * Shrinks the database to the date of the setting db-shrink-date.
     *
     * @throws IncompleteDbShrinkException if the shrink failed once started
     */
    public void shrinkDatabase() {
        Date date = properties.getDbShrinkDate();
        if (date == null) {
            // Without the date nothing is shrunk and no start is logged.
            throw RestoException.format("The setting db-shrink-date (yyyy.MM.dd) is not set");
        }
        String dateText = DateUtils.TIMESTAMP_FORMAT.format(date);
        LOG.info.format("Database shrink to %s started", dateText);
        try {
            new DbShrinker(date).run();
        } catch (Exception e) {
            // Any failure of the shrinker, checked or unchecked, comes out as this one type. The
            // "finished" line is logged only on success.
            throw new IncompleteDbShrinkException(e);
        }
        LOG.info.format("Database shrink to %s finished", dateText);
    }
}
