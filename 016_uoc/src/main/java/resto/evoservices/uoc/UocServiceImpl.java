/*
 * Forwards the UocService calls to one BaseClientUoc chosen by server type in initialize. Every
 * method dereferences client, so initialize must run before any of them.
 */
package resto.evoservices.uoc;

import resto.config.ServerComponent;
import resto.replication.ServerInstance;
import resto.uoc.ConnectionTestResult;
import resto.uoc.UocService;

public class UocServiceImpl implements UocService, ServerComponent {

    private BaseClientUoc<?> client;

    @Override
    public void registerInUoc() {
        client.registerInUoc();
    }

    @Override
    public ConnectionTestResult checkRegistrationInUoc() {
        return client.checkRegistrationInUoc();
    }

    @Override
    public Runnable getEntitiesUpdateTask() {
        return client.getEntitiesUpdateTask();
    }

    @Override
    public void initialize() {
        // Chain servers use the users-only ChainBuilder export; other servers use RmsBuilder, each
        // with its own operation name.
        if (ServerInstance.isChain())
            client = new BaseClientUoc<>("RegisterChainChanges", new ChainBuilder());
        else
            client = new BaseClientUoc<>("RegisterRmsChanges", new RmsBuilder());
    }
}
