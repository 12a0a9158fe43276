package resto.edi.service;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;

import resto.DisplayableException;
import resto.RestoException;
import resto.TestServer;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The EDI systems as the back office keeps them through the {@code edi} service: an external
 * system is created, renamed, deleted and restored; the Kontur system cannot be deleted; a Kontur
 * FTP server that cannot be reached is reported to the user.
 */
public class EdiServiceTest {

    private final TestServer server = new TestServer(EdiService.class, EdiSystem.class).loaded(0);
    private final EntityManager em = server.entityManager;

    private interface Call {
        void run() throws Exception;
    }

    private static void refused(Call call) throws Exception {
        try {
            call.run();
            fail("not refused");
        } catch (Exception expected) {
            assertNotNull(expected.toString(), RestoException.getCauseOfType(expected, DisplayableException.class));
        }
    }

    @Test
    public void externalSystemIsCreatedRenamedDeletedAndRestored() {
        RpcClient.inside(server, rpc -> {
            Guid id = Guid.next();
            rpc.call("edi", "createExternalEdiSystem", id, "Supplier API");
            EdiSystem system = em.getStrict(EdiSystem.class, id);
            assertEquals("Supplier API", system.getName());
            assertEquals(EdiSystemType.EXTERNAL_EDI_SYSTEM, system.getSystemType());

            rpc.call("edi", "updateExternalEdiSystem", id, "Supplier API 2", true);
            assertEquals("Supplier API 2", em.getStrict(EdiSystem.class, id).getName());
            assertTrue(em.getStrict(EdiSystem.class, id).isDeleted());

            rpc.call("edi", "deleteOrRestoreEdiSystems", Collections.singletonList(id), false);
            assertFalse(em.getStrict(EdiSystem.class, id).isDeleted());
        });
    }

    @Test
    public void konturSystemIsNotDeletedAndUnreachableFtpServerIsReported() {
        RpcClient.inside(server, rpc -> {
            Guid kontur = PredefinedGuids.EDI_SYSTEM_KONTUR_GUID.getId();
            em.runTransacted(() -> em.save(new EdiSystem(kontur, "Kontur", EdiSystemType.KONTUR_EDI_SYSTEM)));
            refused(() -> rpc.call("edi", "deleteOrRestoreEdiSystems", Collections.singletonList(kontur), true));
            assertFalse(em.getStrict(EdiSystem.class, kontur).isDeleted());

            int closedPort;
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            refused(() -> rpc.call("edi", "testKonturFtpConnection", "127.0.0.1", closedPort, "user", "secret"));
        });
    }
}
