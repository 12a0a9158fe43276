package resto.external.egais.service;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import resto.external.egais.EgaisServer;
import resto.rpc.RpcClient;
import resto.stubs.utm.UtmStandIn;

/**
 * The check of the UTM connection of a department through {@code egais}: the UTM stand-in
 * answers, a UTM that is down is reported to the user.
 */
public class EgaisServiceTest {

    private final EgaisServer egais = new EgaisServer();

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    @Test
    public void utmThatAnswersPassesTheCheckAndOneThatIsDownIsReported() throws Exception {
        // Port 0 lets the system pick a free port.
        UtmStandIn utm = new UtmStandIn(0);
        utm.start();
        int closedPort;
        // The socket is closed when the try ends, so nothing listens on this port afterwards and a
        // connection to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            RpcClient.inside(egais.server, rpc -> {
                rpc.call("egais", "checkUtmConnection", EgaisServer.FSRAR_ID, utm.getUrl(), null, null);
                EgaisServer.refused(() -> rpc.call("egais", "checkUtmConnection", EgaisServer.FSRAR_ID,
                        "http://127.0.0.1:" + closedPort, null, null));
                // A blank URL is refused as well.
                EgaisServer.refused(() -> rpc.call("egais", "checkUtmConnection", EgaisServer.FSRAR_ID, " ", null, null));
            });
        } finally {
            // Stopped in finally, so the UTM is shut down even when an assertion fails.
            utm.stop();
        }
    }
}
