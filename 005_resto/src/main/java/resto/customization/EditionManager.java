package resto.customization;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.replication.ServerInstance;
import resto.utils.log4j.RestoLogger;
import resto.web.ServerEditions;

/**
 * Knows the edition the server runs as. The edition is named by the server-edition setting (CHAIN
 * or RMS, legacy names accepted); it is read once, on first use, since it cannot change while the
 * server runs.
 */
public class EditionManager implements EditionInfoProvider {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final EditionManager INSTANCE = new EditionManager();

    /**
     * volatile, so a thread that sees a non-null value also sees the fully built edition
     * (double-checked locking).
     */
    private volatile Edition current;

    private EditionManager() {
    }

    public static EditionManager getInstance() {
        return INSTANCE;
    }

    @NotNull
    public Edition current() {
        // Read into a local once, so the usual path does a single volatile read.
        Edition result = current;
        if (result == null) {
            synchronized (this) {
                // Read again under the lock, since another thread may have set it while this one
                // waited.
                result = current;
                if (result == null) {
                    final String editionName = RestoServiceLocator.get(RestoProperties.class).getServerEdition();
                    if (ServerEditions.CHAIN.isCompatibleWith(editionName)) {
                        result = new ChainEdition();
                    } else if (ServerEditions.RMS.isCompatibleWith(editionName)) {
                        result = new DefaultEdition();
                    } else {
                        // An unknown name throws and leaves current unset, so every later call
                        // reads the setting again and throws again.
                        throw RestoException.format("Unknown server edition: server-edition=%s", editionName);
                    }
                    LOG.info.format("Server edition: %s (server-edition=%s)", result, editionName);
                    // Set only after the edition is chosen, so other threads never see a half-done
                    // choice.
                    current = result;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isCurrentEditionChain() {
        return current().isChain();
    }

    @Override
    public boolean isReplicatingRms() {
        // a new database has no server instance until its setup, after the load: it replicates nothing
        ServerInstance instance = ServerInstance.findCurrent();
        return instance != null && instance.isReplicatingRMS();
    }
}
