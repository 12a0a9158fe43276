package resto.uoc;

/**
 * Registration of this server in UOC and the upload of its changes there.
 */
public interface UocService {

    /** Registers the server in UOC, or plans another try when it can't yet. */
    void registerInUoc();

    /** Asks UOC for the server's settings: whether UOC knows the server and answers. */
    ConnectionTestResult checkRegistrationInUoc();

    /** The task that uploads the server's changes to UOC and plans its next run. */
    Runnable getEntitiesUpdateTask();
}
